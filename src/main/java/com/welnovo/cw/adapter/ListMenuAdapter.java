/*
 * Shows an array of strings as a menu, one row per entry in array order, with the position as the
 * item id. The item layout's root must be a TextView, as getView casts the new or recycled view
 * directly.
 */
package com.welnovo.cw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnovo.cw.R;

/**
 * 列表菜单的适配器: one text row per menu item.
 */
public class ListMenuAdapter extends BaseAdapter {
	private Context mContext;
	private String[] mItems;

	public ListMenuAdapter(Context context, String[] items) {
		mContext = context;
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.length;
	}

	@Override
	public Object getItem(int position) {
		return mItems[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(mContext).inflate(R.layout.item_listmenu, parent, false));
		view.setText(mItems[position]);
		return view;
	}
}
