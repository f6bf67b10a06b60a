/*
 * Shows each string of the given array as one row of list_item_account_type, reusing rows through
 * a ViewHolder kept in the view tag.
 */
package com.welnovo.cw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnovo.cw.R;

/**
 * @Description: 会计科目listView的adapter
 */
public class AccountTypeAdapter extends BaseAdapter {

  private Context mContext;
  /**
   * Stored as given. getCount reads its length, so it must be non-null.
   */
  private String[] mAccountType;

  public AccountTypeAdapter(Context context, String[] accountName) {
    mContext = context;
    mAccountType = accountName;
  }

  @Override
  public int getCount() {
    return mAccountType.length;
  }

  @Override
  public Object getItem(int position) {
    return mAccountType[position];
  }

  @Override
  public long getItemId(int potision) {
    return potision;
  }

  @Override
  public View getView(int potision, View convertView, ViewGroup parent) {
    ViewHolder viewHolder;
    if (convertView == null) {
      // Inflating with the parent and attachToRoot false keeps the layout's own parameters and
      // leaves attaching the row to the list.
      convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_account_type, parent, false);
      viewHolder = new ViewHolder();
      viewHolder.tvAccountName = (TextView) convertView.findViewById(R.id.tv_account_name);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }

    viewHolder.tvAccountName.setText(mAccountType[potision]);
    return convertView;
  }


  private class ViewHolder {
    private TextView tvAccountName;
  }
}
