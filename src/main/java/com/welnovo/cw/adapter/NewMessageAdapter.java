/*
 * Shows the names of the chosen Person entries, one cell each, in list order. setDatas keeps the
 * given list and refreshes; before it is called the list is empty. The item_new_message layout's
 * root must be a TextView, as getView casts it directly.
 */
package com.welnovo.cw.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnovo.cw.R;
import com.welnovo.cw.bean.Person;

import java.util.ArrayList;

/**
 * 短信收件人: one cell per chosen contact, showing the name.
 */
public class NewMessageAdapter extends BaseAdapter {

	private Context context;

	private ArrayList<Person> datas = new ArrayList<Person>();

	public NewMessageAdapter(Context context) {
		this.context = context;
	}

	public void setDatas(ArrayList<Person> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView name = (TextView) (convertView != null ? convertView
				: View.inflate(context, R.layout.item_new_message, null));
		name.setText(datas.get(position).getName());
		return name;
	}
}
