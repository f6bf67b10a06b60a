/*
 * Shows each InvitationOptionsBean as a CheckBox cell whose text is the role's name and whose tick
 * follows the bean's checked flag.
 */
package com.welnovo.cw.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.welnovo.cw.R;
import com.welnovo.cw.bean.InvitationOptionsBean;

import java.util.ArrayList;

/**
 * 员工角色选项: one cell per role, ticked when the role is checked. The screen toggles the
 * roles on item click and calls notifyDataSetChanged.
 */
public class UDZStaffDetailAdapter extends BaseAdapter {

	private Context context;

	private ArrayList<InvitationOptionsBean> list;

	public UDZStaffDetailAdapter(Context context, ArrayList<InvitationOptionsBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The whole item layout is the CheckBox, so a recycled view is cast and reused directly.
		CheckBox option = (CheckBox) (convertView != null ? convertView
				: View.inflate(context, R.layout.item_staff_option, null));
		option.setText(list.get(position).getName());
		// The box is set from the bean on every bind and writes nothing back. A tick stays only
		// once the screen flips the bean's flag and binds the cells again.
		option.setChecked(list.get(position).isChecked());
		return option;
	}
}
