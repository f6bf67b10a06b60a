/*
 * Lists plain strings, one per row, in a layout with a single TextView; a null list shows as an
 * empty list.
 */
package com.welnovo.cw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnovo.cw.R;

import java.util.ArrayList;

/**
 * 文字列表适配器: 每行一条原因(驳回原因、事由、反馈)
 */
public class RejectReasonsItemAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<String> mReasons;

	public RejectReasonsItemAdapter(Context context, ArrayList<String> reasons) {
		mInflater = LayoutInflater.from(context);
		mReasons = reasons;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the ListView asks getView and getItem for no
		// positions.
		return mReasons == null ? 0 : mReasons.size();
	}

	@Override
	public Object getItem(int position) {
		return mReasons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a new row is inflated; a recycled row already holds tv_reject_reason and only gets
		// its text replaced.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_reject_reason, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_reject_reason)).setText(mReasons.get(position));
		return convertView;
	}
}
