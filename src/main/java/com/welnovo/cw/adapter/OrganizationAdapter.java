/*
 * Shows TempOrg records in the platform's two-line list item: the department's name on the first
 * line, and its parent's name, wrapped in the upper_department string, on the second.
 */
package com.welnovo.cw.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnovo.cw.R;
import com.welnovo.cw.fragmnet.OrganizationFragment.TempOrg;

import java.util.List;

/**
 * 组织架构: one row per department, its name over its parent department's.
 */
public class OrganizationAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference; getCount fails if it is null.
	 */
	private List<TempOrg> datas;

	public OrganizationAdapter(Context context, List<TempOrg> datas) {
		this.context = context;
		this.datas = datas;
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
		// A recycled row is reused as it is, with no holder, so both lines are looked up on every
		// bind. New rows are inflated without a parent, so they don't get the ListView's layout
		// parameters.
		View view = convertView != null ? convertView
				: View.inflate(context, android.R.layout.simple_list_item_2, null);
		((TextView) view.findViewById(android.R.id.text1)).setText(datas.get(position).name);
		((TextView) view.findViewById(android.R.id.text2))
				.setText(context.getString(R.string.upper_department, datas.get(position).upperName));
		return view;
	}
}
