/*
 * Takes StaffManagerAdapter's data handling and replaces only the row. Entries with no user info
 * show the letter, and the others show a CheckBox with the staff member's name. Ticking a box
 * writes straight to that Datas, so the caller finds the chosen staff by walking getData() for
 * isChecked.
 */
package com.welnovo.cw.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.welnovo.cw.R;
import com.welnovo.cw.response.UDaiZhangStaffManagerResponse;

import java.util.ArrayList;

/**
 * 选择会计: the agency's staff under letter headers, each with a check box kept on its Datas.
 * Entries without user info are the letter headers; the list and the letter lookup are the staff
 * list's (StaffManagerAdapter), only the rows differ.
 */
public class SelectAccountingAdapter extends StaffManagerAdapter {

	private Context context;

	public SelectAccountingAdapter(Context context, int type) {
		// Hands the parent a null list; the rows come from setData.
		super(context, null, type);
		this.context = context;
	}

	/** Keeps the caller's list, with each letter heading it once. */
	public void setData(ArrayList<UDaiZhangStaffManagerResponse.Datas> list) {
		setData(list, null);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final UDaiZhangStaffManagerResponse.Datas bean = getData().get(position);
		View view = convertView != null ? convertView : View.inflate(context, R.layout.item_select_accounting, null);
		TextView initial = (TextView) view.findViewById(R.id.tv_select_accounting_initial);
		CheckBox name = (CheckBox) view.findViewById(R.id.cbx_select_accounting);
		// A row view may be recycled from either kind of entry, so both the initial's and the
		// box's visibility are set on every bind.
		if (bean.getUserBaseInfo() == null) {
			initial.setText(bean.getInitial());
			initial.setVisibility(View.VISIBLE);
			name.setVisibility(View.GONE);
		} else {
			initial.setVisibility(View.GONE);
			name.setVisibility(View.VISIBLE);
			name.setText(bean.getUserBaseInfo().getName());
			// 先解除旧的监听，复用的行才不会改到上一个员工
			name.setOnCheckedChangeListener(null);
			name.setChecked(bean.isChecked());
			// The listener is created on every bind and holds this row's bean, so a recycled box
			// always writes to the staff member shown now.
			name.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					bean.setChecked(isChecked);
				}
			});
		}
		return view;
	}
}
