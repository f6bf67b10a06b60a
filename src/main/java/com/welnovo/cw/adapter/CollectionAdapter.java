/*
 * Lists CollectionBean names and styles each row by whether its bean has an id.
 */
package com.welnovo.cw.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnovo.cw.R;
import com.welnovo.cw.bean.CollectionBean;

import java.util.List;

public class CollectionAdapter extends BaseAdapter {
  private static final String TAG           = CollectionAdapter.class.getSimpleName();

  private LayoutInflater      layoutInflater;
  private Context             context;
  private List<CollectionBean> collections;

  /**
   * Keeps the given list as it is. getCount reads it directly, so it must be non-null.
   */
  public CollectionAdapter(Context context, List<CollectionBean> collections) {
    this.context = context;
    this.collections = collections;
    layoutInflater = LayoutInflater.from(context);
  }

  @Override
  public int getCount() {
    return collections.size();
  }

  @Override
  public Object getItem(int position) {
    return collections.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder viewHolder = null;
    
    if (convertView == null) {
      viewHolder = new ViewHolder();
      // Inflating with a null parent means the list supplies default layout parameters instead of
      // the layout root's own.
      convertView = layoutInflater.inflate(R.layout.collection_list_item, null);
      viewHolder.tvCollectionName = (TextView) convertView.findViewById(R.id.collection_list_item_name);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }
    
    CollectionBean collectionBean = collections.get(position);
    // A bean with a null or empty id gets a light grey background and its bare name. A bean with
    // an id gets the item_check_select drawable and its name after eight spaces, so it stands
    // indented against the grey rows.
    if(TextUtils.isEmpty(collectionBean.getId())){
      viewHolder.tvCollectionName.setBackgroundColor(context.getResources().getColor(R.color.super_light_grey));
      viewHolder.tvCollectionName.setText(collectionBean.getName());
    }else{
      viewHolder.tvCollectionName.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.item_check_select));
      viewHolder.tvCollectionName.setText("        " + collectionBean.getName());
    }
    
    return convertView;
  }

  class ViewHolder {
    private TextView tvCollectionName = null;
  }
}
