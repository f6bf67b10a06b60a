/*
 * Lists summaries in the order given, showing an item's initial as a heading above the first item
 * of each run of equal initials. setDates swaps the list and refreshes it, and
 * getPositionForSection lets an index jump to the start of a section.
 */
package com.welnovo.cw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnovo.cw.R;
import com.welnovo.cw.bean.AllListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 摘要列表: the summaries in their order, each section (常用, A, B, ..., #) headed by its initial.
 */
public class AccountSelectSummaryAdapter extends BaseAdapter {

	private final LayoutInflater inflater;

	/**
	 * Starts empty so getCount is 0 before setDates is called.
	 */
	private List<AllListItem> summaries = new ArrayList<AllListItem>();

	public AccountSelectSummaryAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setDates(List<AllListItem> summaries) {
		this.summaries = summaries;
		notifyDataSetChanged();
	}

	/** The first position of the section whose initial starts with that character, or -1. */
	public int getPositionForSection(int section) {
		// Linear scan comparing only the first character of each initial with the section as a
		// character code; e.g. section 'B' (66) returns the first item whose initial starts with
		// "B".
		for (int i = 0; i < summaries.size(); i++) {
			String initial = summaries.get(i).getInitial();
			if (initial != null && initial.length() > 0 && initial.charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getCount() {
		return summaries.size();
	}

	@Override
	public AllListItem getItem(int position) {
		return summaries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_select_summary, parent, false);
		}
		TextView catalog = (TextView) convertView.findViewById(R.id.tv_summary_catalog);
		TextView name = (TextView) convertView.findViewById(R.id.tv_summary_name);
		AllListItem item = summaries.get(position);
		// A null initial is shown as an empty heading.
		String initial = item.getInitial() == null ? "" : item.getInitial();
		// 每组第一项显示首字母
		if (position == 0 || !initial.equals(summaries.get(position - 1).getInitial())) {
			catalog.setVisibility(View.VISIBLE);
			catalog.setText(initial);
		} else {
			// GONE rather than INVISIBLE, so a recycled row that had a heading takes no space for
			// it.
			catalog.setVisibility(View.GONE);
		}
		name.setText(item.getName());
		return convertView;
	}
}
