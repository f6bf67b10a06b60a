/*
 * Lists the user's organisations, each with an enter button; the one whose isCurrentUse is "1"
 * gets the in-use label and a disabled button, and any other calls OnEnterClickCallBack.onEnter
 * with its row position. setmCompanies swaps the list and refreshes it.
 */
package com.welnovo.cw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnovo.cw.R;
import com.welnovo.cw.bean.BasicUserInfoBean;

import java.util.ArrayList;

/**
 * 切换公司列表: each account set with an "enter" button; the one in use is marked instead.
 */
public class CompanyAdapter extends BaseAdapter {

	/** 进入 (switch to) the account set at that position. */
	public interface OnEnterClickCallBack {
		void onEnter(int pos);
	}

	private Context mContext;
	private ArrayList<BasicUserInfoBean.Organization> mCompanies;
	private OnEnterClickCallBack mCallBack;

	public CompanyAdapter(Context context, ArrayList<BasicUserInfoBean.Organization> companies,
			OnEnterClickCallBack callBack) {
		this.mContext = context;
		this.mCompanies = companies;
		this.mCallBack = callBack;
	}

	public void setmCompanies(ArrayList<BasicUserInfoBean.Organization> companies) {
		this.mCompanies = companies;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be set before the organisations arrive.
		return mCompanies == null ? 0 : mCompanies.size();
	}

	@Override
	public Object getItem(int position) {
		return mCompanies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_company, parent, false);
		}
		BasicUserInfoBean.Organization company = mCompanies.get(position);
		((TextView) convertView.findViewById(R.id.tv_company_name)).setText(company.getOrgName());
		TextView enter = (TextView) convertView.findViewById(R.id.tv_company_enter);
		// Only the exact string "1" marks the current organisation; null or any other value gives
		// an enter button.
		boolean inUse = "1".equals(company.getIsCurrentUse());
		enter.setText(inUse ? R.string.zt_in_use : R.string.zt_enter);
		enter.setEnabled(!inUse);
		// The listener is set or cleared on every bind, because a recycled row must not keep the
		// listener and position of the row it showed before.
		enter.setOnClickListener(inUse ? null : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the position at bind time; the callback looks the organisation up in its
				// own list.
				mCallBack.onEnter(position);
			}
		});
		// setOnClickListener leaves the view clickable, even with no listener.
		enter.setClickable(!inUse);
		return convertView;
	}
}
