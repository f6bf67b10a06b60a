/*
 * Binds a list of account-book entries into ListView rows, reusing each inflated row through a
 * ViewHolder kept in its tag. setData swaps in a new list and triggers a redraw. getView then
 * fills the code, business name, photo count and creation time for each row. The constructor flag
 * decides once whether rows show a check box. Toggling a box writes the selection straight back
 * into the matching list entry, so callers read selections from the list they passed in.
 */
package com.welnovo.cw.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnovo.cw.R;
import com.welnovo.cw.response.BussinessQueryResponse;
import com.welnovo.cw.utils.DateUtil;

import java.util.ArrayList;

public class AccountBookAdapter extends BaseAdapter
{
	/**
	 * Starts empty, so getCount returns 0 until setData is first called.
	 */
	private ArrayList<BussinessQueryResponse.Lists> list = new ArrayList<>();
	private Context mContext;
	/**
	 * Fixed at construction; no setter changes it later.
	 */
	private boolean isSelected;

	public AccountBookAdapter(Context mContext, boolean isSelected)
	{
		this.mContext = mContext;
		this.isSelected = isSelected;
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	public void setData(ArrayList<BussinessQueryResponse.Lists> list)
	{
		// Keeps the caller's list reference, so selection changes made by the check boxes land in
		// that same list.
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final View view;
		ViewHolder holder;

		if (convertView != null)
		{
			view = convertView;
			holder = (ViewHolder) view.getTag();
		} else
		{
			holder = new ViewHolder();
			view = View.inflate(this.mContext, R.layout.item_account_book, null);
			holder.selected = (CheckBox) view.findViewById(R.id.selected);
			holder.accountBookImage = (ImageView) view.findViewById(R.id.accountBookImage);
			holder.accountNum = (TextView) view.findViewById(R.id.accountNum);
			holder.classlyType = (TextView) view.findViewById(R.id.classlyType);
			holder.photoNum = (TextView) view.findViewById(R.id.photoNum);
			holder.tvTime = (TextView) view.findViewById(R.id.tvTime);

			view.setTag(holder);
		}

		// 只有可勾选的列表显示勾选框
		holder.selected.setVisibility(isSelected ? View.VISIBLE : View.GONE);
		holder.accountNum.setText(this.list.get(position).getCode());
		holder.classlyType.setText(this.list.get(position).getAccountingBusinessName());

		// With a photo count of 3, num is "3" and the text is "3张". The span covers indices 0 to
		// 1, so only the digits take the numColor style and the suffix keeps the default look.
		String num = this.list.get(position).getPhotoCount() + "";
		SpannableString styledText = new SpannableString(num + "张");
		styledText.setSpan(new TextAppearanceSpan(this.mContext, R.style.numColor), 0, num.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.photoNum.setText(styledText, TextView.BufferType.SPANNABLE);

		// createTime holds a number as text; null and empty values skip parsing, which would
		// otherwise throw NumberFormatException.
		if (list.get(position).getCreateTime() != null && !"".equals(list.get(position).getCreateTime()))
		{
			String time = DateUtil.monthAndDateToDate(Long.parseLong(list.get(position).getCreateTime()));

			holder.tvTime.setText(time);
		}
		// The listener is attached before setChecked below, so that call can only fire it with the
		// entry's own saved state and leaves the entry unchanged.
		holder.selected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					list.get(position).setSelected(true);
				} else
				{
					list.get(position).setSelected(false);

				}
			}
		});
		if (list.get(position).isSelected())
		{
			holder.selected.setChecked(true);
		} else
		{
			holder.selected.setChecked(false);

		}

		return view;

	}

	private final class ViewHolder
	{
		private CheckBox selected;
		private ImageView accountBookImage;
		private TextView accountNum;
		private TextView classlyType;
		private TextView photoNum;
		private TextView tvTime;
	}
}
