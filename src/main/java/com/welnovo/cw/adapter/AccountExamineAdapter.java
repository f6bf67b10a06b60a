/*
 * Shows a list of expense claims as rows with applicant, date, category and amount, each marked
 * with a finished-review seal. setDatas replaces the list and the isAll flag together and redraws,
 * and getView binds one claim per row through a reused ViewHolder. A row's check box appears only
 * for claims with status 2 when isAll is false. Ticking it sets the claim's checked flag inside
 * the list the caller supplied, which is where the selection can be read back. The same flag picks
 * the row background.
 */
package com.welnovo.cw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnovo.cw.R;
import com.welnovo.cw.response.AccountExamineResponse;
import com.welnovo.cw.utils.DateUtil;
import com.welnovo.cw.utils.MathUtil;

import java.util.ArrayList;

public class AccountExamineAdapter extends BaseAdapter
{
	private LayoutInflater layoutInflater;
	private Context context;
	/**
	 * Empty until setDatas runs, so getCount starts at 0.
	 */
	private ArrayList<AccountExamineResponse.DatasList> datas = new ArrayList<>();
	private SelectedCallBack selectedCallBack;
	private boolean isAll;

	public AccountExamineAdapter(Context context, SelectedCallBack selectedCallBack, boolean isAll)
	{
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.selectedCallBack = selectedCallBack;
		this.isAll = isAll;
	}

	/**
	 * Both values are applied before notifyDataSetChanged, so the redraw uses the new list and the
	 * new check box rule together.
	 */
	public void setDatas(ArrayList<AccountExamineResponse.DatasList> datas, boolean isAll)
	{
		this.datas = datas;
		this.isAll = isAll;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return this.datas.size();
	}

	@Override
	public Object getItem(int position)
	{
		return this.datas.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// Held in a final local so the anonymous listener created below can write to this row's
		// claim.
		final AccountExamineResponse.DatasList billProcessBean = this.datas.get(position);
		ViewHolder viewHolder;
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = this.layoutInflater.inflate(R.layout.list_item_staff_bill, null);
			viewHolder.rlParentVessel = (RelativeLayout) convertView.findViewById(R.id.staff_bill_parent_vessel);
			viewHolder.tvPerson = (TextView) convertView.findViewById(R.id.staff_bill_left_top_txt);
			viewHolder.tvDate = (TextView) convertView.findViewById(R.id.staff_bill_right_top_txt);
			viewHolder.tvCategory = (TextView) convertView.findViewById(R.id.staff_bill_left_bottom_txt);
			viewHolder.tvMoney = (TextView) convertView.findViewById(R.id.staff_bill_right_bottom_txt);
			viewHolder.ivSeal = (ImageView) convertView.findViewById(R.id.staff_bill_seal);
			viewHolder.cbSelector = (CheckBox) convertView.findViewById(R.id.staff_bill_left_cb);
			convertView.setTag(viewHolder);
		} else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 设置申请人
		viewHolder.tvPerson.setText(billProcessBean.getUserName());
		// 设置申请日期
		try
		{
			// createTime is text holding a number. If parsing or formatting throws, the trace is
			// printed and binding carries on with the remaining fields.
			viewHolder.tvDate.setText(DateUtil.TimeToDate(Long.parseLong(billProcessBean.getCreateTime())));
		} catch (NumberFormatException e)
		{
			e.printStackTrace();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// 设置报账类别
		viewHolder.tvCategory.setText("类别：" + billProcessBean.getAccountingBusiness().getName());
		// 设置报账金额
		viewHolder.tvMoney.setText("金额：" + MathUtil.round(billProcessBean.getMoney(), 2));// 保留两位小数
		// 设置CheckBox
		if (billProcessBean.getStatus() == 2 && !this.isAll)
		{
			viewHolder.cbSelector.setVisibility(View.VISIBLE);
		} else
		{
			viewHolder.cbSelector.setVisibility(View.GONE);
		}
		// 设置单条背景颜色
		if (billProcessBean.isChecked())
		{
			// Toggling the box sets isChecked, so the background only changes on the next redraw.
			viewHolder.rlParentVessel.setBackgroundResource(R.drawable.selected_bg_gray);
		} else
		{
			viewHolder.rlParentVessel.setBackgroundResource(R.drawable.unselected_bg_black);
		}
		// 设置CB是否已被选中(先摘下上一行的监听器，免得改到上一行)
		viewHolder.cbSelector.setOnCheckedChangeListener(null);
		// setChecked runs while no listener is attached, so restoring the claim's saved state here
		// cannot write back into any claim.
		viewHolder.cbSelector.setChecked(billProcessBean.isChecked());
		// 为CB添加选择状态监听器
		viewHolder.cbSelector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					billProcessBean.setChecked(true);
				} else
				{
					billProcessBean.setChecked(false);
				}
			}
		});
		// 显示已完成印章
		viewHolder.ivSeal.setVisibility(View.VISIBLE);
		// Every row gets the same finished seal, whatever the claim's status.
		viewHolder.ivSeal.setImageResource(R.drawable.seal_examine_finsh);
		return convertView;
	}

	class ViewHolder
	{
		private RelativeLayout rlParentVessel;
		private TextView tvPerson;
		private TextView tvDate;
		private TextView tvCategory;
		private TextView tvMoney;
		private ImageView ivSeal;
		private CheckBox cbSelector;
	}

	public interface SelectedCallBack
	{
		public void doSelect(int pos, boolean isSelected);
	}
}
