/*
 * Lists organizations with their name, the names of their assigned accountants and a used/total
 * photo count, each row with a selection checkbox. setData replaces the list and the organization
 * status together and then redraws. A status of 2 or 3 hides every checkbox. Checkbox changes are
 * written into each item's checked flag, and getView reads that flag back, so selection survives
 * view recycling and callers can read it through getData.
 */
package com.welnovo.cw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.welnovo.cw.R;
import com.welnovo.cw.bean.UDZOrganizationListBean;
import com.welnovo.cw.response.ContactListResponse;
import com.welnovo.cw.utils.CxbDUtils;

import java.util.ArrayList;

public class UDZOrganizationItemAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Empty until setData is called, so getCount returns 0 before then.
	 */
	private ArrayList<UDZOrganizationListBean.ListData> mOrganizationLists = new ArrayList<UDZOrganizationListBean.ListData>();
	private int mOrganizationStatus;
	
	public UDZOrganizationItemAdapter(Context context) {
		this.mContext = context;
	}
	
	public void setData(ArrayList<UDZOrganizationListBean.ListData> lists,int organizationStatus)
	{
		// The caller's list is kept by reference, so later changes to it show after the next
		// redraw.
		this.mOrganizationLists = lists;
		this.mOrganizationStatus = organizationStatus;
		notifyDataSetChanged();
	}
	
	public ArrayList<UDZOrganizationListBean.ListData> getData(){
		return mOrganizationLists;
	}
	
    @Override
    public int getCount() {
    	return mOrganizationLists.size();
        }

        @Override
        public Object getItem(int position) {
            return mOrganizationLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
        	ViewHolder viewHolder;
            if (convertView == null) {
            	viewHolder = new ViewHolder();
            	convertView = LayoutInflater.from(mContext).inflate(R.layout.udz_list_organization_item, null);
            	viewHolder.tvOrganizationName = (TextView) convertView.findViewById(R.id.tv_account_name);
            	viewHolder.tvOrganizationStatus = (TextView) convertView.findViewById(R.id.tv_account_status);
            	viewHolder.tvAccountant = (TextView) convertView.findViewById(R.id.tv_accountant);
            	viewHolder.cbxSelect = (CheckBox) convertView.findViewById(R.id.cbx_select);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            
            // Codes 2 and 3 match the labels 已终止 (terminated) and 已暂停 (paused) in
            // getOrganizationStatus, and rows under those statuses cannot be selected.
            if (mOrganizationStatus == 2 || mOrganizationStatus == 3) {
                viewHolder.cbxSelect.setVisibility(View.GONE);
			}else
				viewHolder.cbxSelect.setVisibility(View.VISIBLE);
            
            
            
			viewHolder.tvOrganizationName.setText(mOrganizationLists.get(position).getOrganizationByDemander().getOrgName());
			viewHolder.tvAccountant.setText(getAccountant(position));
			
			// Each count defaults to "0" when the photo record or its field is null, giving text
			// such as 0/0张 or 3/10张, which is then passed to CxbDUtils.setNumColor.
			String useNum = "0";
			String totalNum = "0";
			if (mOrganizationLists.get(position).getOrganizationByDemander().getOrganizationPhoto() != null) {
				if (mOrganizationLists.get(position).getOrganizationByDemander().getOrganizationPhoto().getPhotoUseNum() != null) {
					useNum = mOrganizationLists.get(position).getOrganizationByDemander().getOrganizationPhoto().getPhotoUseNum();
				}
				if (mOrganizationLists.get(position).getOrganizationByDemander().getOrganizationPhoto().getPhotoTotal() != null) {
					totalNum = mOrganizationLists.get(position).getOrganizationByDemander().getOrganizationPhoto().getPhotoTotal();
				}
			}
			viewHolder.tvOrganizationStatus.setText(CxbDUtils.setNumColor((useNum + "/" + totalNum + "张")));

			// Attached before setChecked below, so that call re-fires the listener with the item's
			// own value and leaves the flag unchanged.
			viewHolder.cbxSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					if (isChecked)
					{
						mOrganizationLists.get(position).setChecked(true);
					}
					else
						mOrganizationLists.get(position).setChecked(false);
				}
			});

			if (mOrganizationLists.get(position).isChecked())
			{
				viewHolder.cbxSelect.setChecked(true);
			}else
				viewHolder.cbxSelect.setChecked(false);
			
			return convertView;
        }
        
        /**
         * Joins the non-empty accountant names with a full-width comma and skips entries without
         * user info, so names A and B give A，B. Returns an empty string when there are no service
         * supplier details.
         */
        private String getAccountant(int posstion){
        	String accountantName = "";
        	StringBuilder builder = new StringBuilder();
        	if (mOrganizationLists.get(posstion).getServiceSupplierDetails() != null && mOrganizationLists.get(posstion).getServiceSupplierDetails().size() > 0) {
				for (int i = 0; i < mOrganizationLists.get(posstion).getServiceSupplierDetails().size(); i++) {
					ContactListResponse.UserBaseInfo accountant = mOrganizationLists.get(posstion).getServiceSupplierDetails().get(i).getUserBaseInfo();
					if (accountant != null && accountant.getName() != null && !"".equals(accountant.getName())) {
						if (builder.length() > 0) {
							builder.append("，");
						}
						builder.append(accountant.getName());
					}
				}
				accountantName = builder.toString();
			}
        	return accountantName;
        }
        
        private String getOrganizationStatus(int organizationStatus){
        	// Maps 0 to 未开始 (not started), 1 to 服务中 (in service), 2 to 已终止 and 3 to 已暂停. Any other
        	// code falls back to 服务中.
        	String status = "服务中";
        	
        	switch (organizationStatus) {
			case 0:
				status = "未开始";
				break;
			case 1:
				status = "服务中";
				break;
			case 2:
				status = "已终止";
				break;
			case 3:
				status = "已暂停";
				break;
			default:
				break;
			}
        	return status;
        }
        
        class ViewHolder{
        	TextView tvOrganizationName,tvOrganizationStatus,tvAccountant;
        	CheckBox cbxSelect;
        }
}
