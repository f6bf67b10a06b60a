/*
 * Shows a home feed whose first entry is a placeholder drawn as the heading, with the records
 * below. getItemViewType tells the list which rows are which, so header and record views are never
 * recycled into each other. mType picks the heading text and whether each record shows its
 * organisation name.
 */
package com.welnovo.cw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnovo.cw.R;
import com.welnovo.cw.bean.HomeDataBean;

import java.util.List;

/**
 * 首页动态列表: the first entry (an empty bean) is the heading of the feed, the others are records.
 * type 0 is an account set's own feed; type 1 (代账, an agency's admin) spans its customers too,
 * so each record also names its account set.
 */
public class HomeAdapter extends BaseAdapter {
	private static final int HEADER = 0;
	private static final int RECORD = 1;

	private Context mContext;
	private List<HomeDataBean> mHomeDatas;
	private int mType;

	public HomeAdapter(Context context, List<HomeDataBean> homeDatas, int type) {
		this.mContext = context;
		this.mHomeDatas = homeDatas;
		this.mType = type;
	}

	public void setHomeDatas(List<HomeDataBean> homeDatas) {
		this.mHomeDatas = homeDatas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mHomeDatas.size();
	}

	@Override
	public HomeDataBean getItem(int position) {
		return mHomeDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two types, so the list keeps header and record views in separate recycle pools.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Only position 0 is a header, so the list must begin with the placeholder or its first
		// record is drawn as the heading.
		return position == 0 ? HEADER : RECORD;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// getCount() > 1 means at least one record follows the placeholder; with the placeholder
		// alone, the empty note is shown.
		if (position == 0) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_home_header, parent, false);
			}
			((TextView) convertView.findViewById(R.id.tv_home_header_title))
					.setText(mType == 1 ? R.string.home_feed_udz : R.string.home_feed);
			// 暂无动态
			convertView.findViewById(R.id.tv_home_header_empty)
					.setVisibility(getCount() > 1 ? View.GONE : View.VISIBLE);
			return convertView;
		}
		// The holder caches the four TextViews on the row's tag, so a recycled row skips the
		// findViewById calls.
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_home, parent, false);
			holder = new ViewHolder();
			holder.content = (TextView) convertView.findViewById(R.id.tv_home_content);
			holder.user = (TextView) convertView.findViewById(R.id.tv_home_user);
			holder.time = (TextView) convertView.findViewById(R.id.tv_home_time);
			holder.org = (TextView) convertView.findViewById(R.id.tv_home_org);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HomeDataBean bean = mHomeDatas.get(position);
		holder.content.setText(bean.getContent());
		holder.user.setText(bean.getUserName());
		holder.time.setText(bean.getCreateTime());
		holder.org.setText(bean.getOrgName());
		// Visibility is set on every bind, since a recycled row may come from either mode's
		// earlier binding.
		holder.org.setVisibility(mType == 1 ? View.VISIBLE : View.GONE);
		return convertView;
	}

	private static class ViewHolder {
		TextView content;
		TextView user;
		TextView time;
		TextView org;
	}
}
