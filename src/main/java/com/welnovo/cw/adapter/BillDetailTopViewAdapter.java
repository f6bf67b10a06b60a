/*
 * Renders a sequence of BillProcessBean approval steps. Each step shows the approver's avatar,
 * loaded through ImageLoader with CxbDUtils.options, along with the approver's name and a status
 * text. A progress image links each step to the next and is hidden on the last step, and it uses
 * the selected drawable only for approved steps (status 2). A down marker shows only on the step
 * at selectIndex, which setSelectIndex changes without refreshing the list.
 */
package com.welnovo.cw.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnovo.cw.R;
import com.welnovo.cw.bean.BillProcessBean;
import com.welnovo.cw.utils.CxbDUtils;
import com.welnovo.cw.utils.DateUtil;
import com.welnovo.cw.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class BillDetailTopViewAdapter extends BaseAdapter {
    
    private Context context;
    /**
     * Public and stored by reference. It must be non-null, because getCount reads its size.
     */
    public ArrayList<BillProcessBean> list ;
    private String expenseStatus;
    private String monthAndDateToDate;
    private int progess;
    /**
     * Defaults to the first step, so that step's marker shows before any call to setSelectIndex.
     */
    private int selectIndex = 0;
    
    public BillDetailTopViewAdapter(Context context,ArrayList<BillProcessBean> list){
    this.context = context;
    this.list = list;
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public  View getView(int position, View convertView, ViewGroup parent) {
        View view=null;
        ViewHolder viewHolder = null;
        if (convertView != null) {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        } else {
            view = View.inflate(
                    this.context,
                    R.layout.list_bil_detail_top,
                    null);
            viewHolder = new ViewHolder();
            viewHolder.approvalHeader = (CircleImageView) view
                    .findViewById(R.id.approval_header);
            viewHolder.approvalTime = (TextView) view
                    .findViewById(R.id.approval_time);
            viewHolder.approvalName = (TextView) view
                    .findViewById(R.id.approval_name);
            viewHolder.approvalProgress = (ImageView) view
                    .findViewById(R.id.approval_progress);
            viewHolder.viewDown = (ImageView) view
                    .findViewById(R.id.view_down);
            view.setTag(viewHolder);
        }
        ImageLoader.getInstance().displayImage(list.get(position).getUserFaceImgUrl(), viewHolder.approvalHeader, CxbDUtils.options);
        viewHolder.approvalName.setText(list.get(position).getUserName());
        // The last step has no following step, so its connector is hidden. Every other row sets
        // the connector visible again, which matters when a recycled view was last used for the
        // final step.
        if(position == list.size()-1){
            viewHolder.approvalProgress.setVisibility(View.GONE);
        }else{
            viewHolder.approvalProgress.setVisibility(View.VISIBLE); 
        }
        
        if (selectIndex == position) {
            viewHolder.viewDown.setVisibility(View.VISIBLE);
        } else{
            viewHolder.viewDown.setVisibility(View.GONE);
        }
        
        // The status picks the caption: 0 gives 无状态, 1 gives 待审批 and 3 gives 已驳回. Status 2 shows
        // the operation time instead.
        progess = list.get(position).getStatus();
         
         switch (progess) {
         case 0:
             expenseStatus = "无状态";
             break;
         case 1:
             expenseStatus = "待审批";
             break;
         case 2:
        		// operationTime must be a numeric string that fits in a long, and it is formatted
        		// by DateUtil.monthAndDateToDate. A non-numeric value makes parseLong throw
        		// NumberFormatException.
        		monthAndDateToDate = DateUtil.monthAndDateToDate(Long.parseLong(list.get(position).getOperationTime()));
				expenseStatus = monthAndDateToDate;
             break;

         case 3:
             expenseStatus = "已驳回";
             break;
         default:
             break;

         }
        viewHolder.approvalTime.setText(expenseStatus);
        if (progess ==2) {
            //审批通过时使用选中样式的进度条
            viewHolder.approvalProgress.setBackgroundResource(R.drawable.progress_bar_bg_selected);
        }else{
            viewHolder.approvalProgress.setBackgroundResource(R.drawable.progress_bar_bg);
        }
        return view;
    }
    /**
     * Only stores the index. The marker moves when rows are next bound, for example after
     * notifyDataSetChanged.
     */
    public void setSelectIndex(int i) {
        selectIndex = i;
    }
    
    public final class ViewHolder {
        private CircleImageView approvalHeader;
        private TextView approvalTime;
        private TextView approvalName;
        private ImageView approvalProgress;
        private ImageView viewDown;
    }
}
