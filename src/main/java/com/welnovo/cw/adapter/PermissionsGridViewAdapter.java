/*
 * Feeds a grid from an array of drawable resource ids. Each cell is a single TextView with the
 * picture above its text, and the text is the permission_names entry at the same index.
 */
package com.welnovo.cw.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnovo.cw.R;

/**
 * 权限管理: one cell per kind of permission, its picture over its name (the names in the order of
 * the pictures).
 */
public class PermissionsGridViewAdapter extends BaseAdapter {

	private Context context;
	private int[] pictures;

	public PermissionsGridViewAdapter(Context context, int[] pictures) {
		this.context = context;
		this.pictures = pictures;
	}

	@Override
	public int getCount() {
		return pictures.length;
	}

	@Override
	public Object getItem(int position) {
		return pictures[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView cell = (TextView) (convertView != null ? convertView
				: View.inflate(context, R.layout.item_permission, null));
		// Passing 0 for left, right and bottom clears any drawable on those sides, so only the top
		// one stays.
		cell.setCompoundDrawablesWithIntrinsicBounds(0, pictures[position], 0, 0);
		// Indexed by position, so permission_names needs at least as many entries as pictures; the
		// array is read from resources on each bind.
		cell.setText(context.getResources().getStringArray(R.array.permission_names)[position]);
		return cell;
	}
}
