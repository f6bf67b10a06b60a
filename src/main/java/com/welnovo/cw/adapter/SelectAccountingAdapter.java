package com.welnovo.cw.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.welnovo.cw.R;
import com.welnovo.cw.response.UDaiZhangStaffManagerResponse;

import java.util.ArrayList;

/**
 * 选择会计: the agency's staff under letter headers, each with a check box kept on its Datas.
 * Entries without user info are the letter headers.
 */
public class SelectAccountingAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<UDaiZhangStaffManagerResponse.Datas> datas = new ArrayList<UDaiZhangStaffManagerResponse.Datas>();

	public SelectAccountingAdapter(Context context, int type) {
		this.context = context;
	}

	/**
	 * Keeps the caller's list, with each letter heading it once (a header repeating the last
	 * header's letter is removed).
	 */
	public void setData(ArrayList<UDaiZhangStaffManagerResponse.Datas> list) {
		String code = null;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getUserBaseInfo() == null) {
				if (list.get(i).getInitial().equals(code)) {
					list.remove(i);
					i--;
				} else {
					code = list.get(i).getInitial();
				}
			}
		}
		this.datas = list;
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
		final UDaiZhangStaffManagerResponse.Datas bean = datas.get(position);
		View view = convertView != null ? convertView : View.inflate(context, R.layout.item_select_accounting, null);
		TextView initial = (TextView) view.findViewById(R.id.tv_select_accounting_initial);
		CheckBox name = (CheckBox) view.findViewById(R.id.cbx_select_accounting);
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
			name.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					bean.setChecked(isChecked);
				}
			});
		}
		return view;
	}

	/** The first entry of the letter (its character code), or -1. */
	public int getPositionForSection(int section) {
		for (int i = 0; i < datas.size(); i++) {
			if (datas.get(i).getInitial().toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}
}
