/*
 * Binds a list of opening-balance subjects to rows of a ListView. getView inflates a row only when
 * none is recycled, keeps its four TextViews in a ViewHolder stored as the row's tag, and fills
 * them from the item at that position. The list is held by reference, so the caller's later
 * changes appear after notifyDataSetChanged.
 */
package com.welnovo.cw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnovo.cw.R;
import com.welnovo.cw.response.OpiningBalanceResponse;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 期初余额列表: one row per subject of the flattened tree, indented by level, with its direction and
 * opening balance.
 */
public class OpeningBalanceAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Held, not copied; getCount and getView read it on every call, so it must not be null.
	 */
	private ArrayList<OpiningBalanceResponse.LiabilitiesList> mList;

	public OpeningBalanceAdapter(Context context, ArrayList<OpiningBalanceResponse.LiabilitiesList> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its ViewHolder in its tag, so findViewById runs only for
		// newly inflated rows.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_opening_balance, parent, false);
			holder = new ViewHolder();
			holder.code = (TextView) convertView.findViewById(R.id.tv_subject_code);
			holder.name = (TextView) convertView.findViewById(R.id.tv_subject_name);
			holder.direction = (TextView) convertView.findViewById(R.id.tv_subject_type);
			holder.balance = (TextView) convertView.findViewById(R.id.tv_balance);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OpiningBalanceResponse.LiabilitiesList item = mList.get(position);
		holder.code.setText(item.getOldCode());
		// Indents 24 px for each level below the first: level 1 gets 0 and level 3 gets 48.
		holder.name.setPadding((item.getLevel() - 1) * 24, 0, 0, 0);
		holder.name.setText(item.getName());
		// Only the string "2" shows as credit; any other value, null included, shows as debit.
		holder.direction.setText("2".equals(item.getDirection()) ? R.string.credit : R.string.debit);
		// Two decimals with Locale.CHINA, so the separator is a dot whatever the device locale;
		// 1234.5 shows as "1234.50".
		holder.balance.setText(String.format(Locale.CHINA, "%.2f", item.getBalance()));
		return convertView;
	}

	private class ViewHolder {
		private TextView code, name, direction, balance;
	}
}
