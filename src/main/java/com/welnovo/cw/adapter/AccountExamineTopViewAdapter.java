/*
 * Renders the approval chain of one expense as a list of approver cells. Each cell has an avatar,
 * a name, a status text and a progress segment leading to the next approver. getView maps each
 * approver's numeric status to a label, showing a formatted operation time for status 2, and
 * colours the progress segment only for status 2. setSelectIndex moves a down-arrow marker to one
 * cell, which shows up when the rows are next bound by getView.
 */
package com.welnovo.cw.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnovo.cw.R;
import com.welnovo.cw.response.AccountExpenseResponse;
import com.welnovo.cw.utils.CxbDUtils;
import com.welnovo.cw.utils.DateUtil;
import com.welnovo.cw.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AccountExamineTopViewAdapter extends BaseAdapter
{

	/**
	 * Public and held by reference from the constructor, so the adapter shows whatever this list
	 * holds when it next binds rows.
	 */
	public ArrayList<AccountExpenseResponse.ApprovalProcesses> list;
	private Context context;
	/**
	 * progess, expenseStatus and monthAndDateToDate are fields shared by every getView call rather
	 * than values kept per row.
	 */
	private int progess;
	private String expenseStatus;//审核状态
	private String monthAndDateToDate;
	/**
	 * Defaults to 0, so the first approver carries the arrow before any call to setSelectIndex.
	 */
	private int selectIndex=0;

	/**
	 * 构造函数.
	 * @param context
	 * @param listAll
	 */
	public AccountExamineTopViewAdapter(Context context, ArrayList<AccountExpenseResponse.ApprovalProcesses> listAll)
	{
		this.context=context;
		this.list=listAll;
	}
	@Override
	public int getCount()
	{
		return this.list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view;
		ViewHolder holder;
		if (convertView != null)
		{
			view = convertView;
			holder = (ViewHolder) view.getTag();
		} else
		{
			view = View.inflate(this.context, R.layout.list_bil_detail_top, null);
			holder = new ViewHolder();
			holder.approvalHeader=(CircleImageView) view.findViewById(R.id.approval_header);//审批人头像
			holder.approvalTime=(TextView) view.findViewById(R.id.approval_time);//审批时间
			holder.approvalName=(TextView) view.findViewById(R.id.approval_name);//审批人昵称
			holder.approvalProgress=(ImageView) view.findViewById(R.id.approval_progress);//进度条
			holder.viewDown=(ImageView) view.findViewById(R.id.view_down);//向下的图标
			view.setTag(holder);
		}
		
		// With four approvers, positions 0 to 2 show the segment and position 3 hides it, since no
		// approver follows the last.
		if (position==list.size()-1)//最后一张去掉进度条
		{
			holder.approvalProgress.setVisibility(View.GONE);
		}else
		{
			holder.approvalProgress.setVisibility(View.VISIBLE);
		}
		
		if (selectIndex==position)//设置选中效果
		{
			holder.viewDown.setVisibility(View.VISIBLE);
		}else {
			holder.viewDown.setVisibility(View.GONE);
		}
		//对进度显示的控制
		progess = this.list.get(position).getStatus();
		switch (progess)
		{
		case 0:
			expenseStatus="无状态";
			break;

		case 1:
			expenseStatus="待审批";
			break;

		case 2:
			// For status 2, operationTime is text holding a number. It is parsed to a long and
			// shown through DateUtil in place of a status label.
			monthAndDateToDate = DateUtil.monthAndDateToDate(Long.parseLong((this.list.get(position).getOperationTime())));
			expenseStatus=monthAndDateToDate;
			break;

		case 3:
			expenseStatus="已驳回";
			break;

		default:
			break;
		}
		holder.approvalTime.setText(expenseStatus);//审批时间
		//设置进度条的背景
		if (progess==2)
		{
			holder.approvalProgress.setBackgroundResource(R.drawable.progress_bar_bg_selected);//设置选中背景
		}else 
		{
			holder.approvalProgress.setBackgroundResource(R.drawable.progress_bar_bg);//设置未选中背景
		}
		//设置审批人头像
		ImageLoader.getInstance().displayImage(this.list.get(position).getUserFaceImgUrl(), holder.approvalHeader,CxbDUtils.options);
		//设置审批人昵称
		holder.approvalName.setText(this.list.get(position).getUserName());
		return view;
	}

	public final class ViewHolder
	{
		private CircleImageView approvalHeader;//审核头像
		private TextView approvalTime;//审批时间
		private TextView approvalName;//审批人名称
		private ImageView approvalProgress;//进度条
		private ImageView viewDown;//下箭头
	}
	/**
	 * Only stores the index; the arrow moves once the list redraws, for example after
	 * notifyDataSetChanged.
	 */
	public void setSelectIndex(int Index){
		this.selectIndex=Index;
	}
}
