/*
 * Shows contacts under letter headers, where a header is an entry with a null name. setData drops
 * repeated headers from the caller's list and keeps that list, getView draws a header or a contact
 * row, and getPositionForSection finds where a letter starts. With type SELECT each contact row
 * has a check box whose state is stored on its Datas, which getData later returns without the
 * headers.
 */
package com.welnovo.cw.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.welnovo.cw.R;
import com.welnovo.cw.response.ContactListResponse;

import java.util.ArrayList;

/**
 * 通讯录: the organisation's contacts under letter headers (entries without a name). With type
 * {@link #SELECT} each contact has a check box kept on its Datas.
 */
public class ContactAdapter extends BaseAdapter {

	/**
	 * Type value that shows the check boxes; any other type hides them.
	 */
	public static final int SELECT = 4;

	private Context context;
	private int type;
	private ArrayList<ContactListResponse.Datas> datas = new ArrayList<ContactListResponse.Datas>();

	public ContactAdapter(Context context, int type) {
		this.context = context;
		this.type = type;
	}

	/**
	 * Keeps the caller's list, with each letter heading it once (a header repeating the last
	 * header's letter is removed), so the caller's positions stay those shown.
	 */
	public void setData(ArrayList<ContactListResponse.Datas> list) {
		// Initial of the last header kept; a header with the same initial is dropped. Every
		// header's initial must be non-null, as equals is called on it.
		String code = null;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getName() == null) {
				// e.g. [A header, Ann, A header, Amy] becomes [A header, Ann, Amy]; i-- makes the
				// entry that shifted into i be checked next.
				if (list.get(i).getInitial().equals(code)) {
					list.remove(i);
					i--;
				} else {
					code = list.get(i).getInitial();
				}
			}
		}
		// The caller's list itself is kept and has been changed in place, so its positions match
		// those shown.
		this.datas = list;
		notifyDataSetChanged();
	}

	/** The contacts shown, without the letter headers, in a list of their own. */
	public ArrayList<ContactListResponse.Datas> getData() {
		// A new list each call, but it holds the same beans, so their checked state is the one set
		// in getView.
		ArrayList<ContactListResponse.Datas> contacts = new ArrayList<ContactListResponse.Datas>();
		for (ContactListResponse.Datas bean : datas) {
			if (bean.getName() != null) {
				contacts.add(bean);
			}
		}
		return contacts;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public ContactListResponse.Datas getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ContactListResponse.Datas bean = datas.get(position);
		View view = convertView != null ? convertView : View.inflate(context, R.layout.item_contact, null);
		TextView initial = (TextView) view.findViewById(R.id.tv_contact_initial);
		View row = view.findViewById(R.id.ll_contact);
		// A header row shows only its letter and returns before the check box is bound.
		if (bean.getName() == null) {
			initial.setText(bean.getInitial());
			initial.setVisibility(View.VISIBLE);
			row.setVisibility(View.GONE);
			return view;
		}
		initial.setVisibility(View.GONE);
		row.setVisibility(View.VISIBLE);
		((TextView) view.findViewById(R.id.tv_contact_name)).setText(bean.getName());
		((TextView) view.findViewById(R.id.tv_contact_mobile)).setText(bean.getMobile());
		CheckBox check = (CheckBox) view.findViewById(R.id.cbx_contact);
		check.setVisibility(type == SELECT ? View.VISIBLE : View.GONE);
		// 先解除旧的监听，复用的行才不会改到上一个联系人
		check.setOnCheckedChangeListener(null);
		check.setChecked(bean.isChecked());
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The state lives on the bean, so it survives row recycling and is read back
				// through getData.
				bean.setChecked(isChecked);
			}
		});
		return view;
	}

	/** The first entry of the letter (its character code), or -1. */
	public int getPositionForSection(int section) {
		for (int i = 0; i < datas.size(); i++) {
			// Upper-cases the first character of the initial; headers come before their contacts,
			// so the header's position is the one found. Every entry needs a non-empty initial
			// here.
			if (datas.get(i).getInitial().toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}
}
