/*
 * Builds a full-width filter popup from pop_examine_filter and exposes its date, amount,
 * classification, department, project, person and reason widgets as public fields. The constructor
 * binds every widget through initViews before installing the view as content, so callers can fill
 * in values and attach listeners right after construction. Lifting a finger above the parent
 * layout's top dismisses the popup. What the filter button does is left entirely to the caller.
 */
package com.welnovo.cw.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnovo.cw.R;

/**
 * 一个自定义的弹出框
 */
public class ExamineFilterPopupWindow extends PopupWindow{
	private Activity mActivity;
	private Context mContext;
	public View mMenuView;
	public LinearLayout mLlPerson;
	
	
	public LinearLayout mLlProject;
	
	
	public LinearLayout mLlDepartment;
	
	
	public LinearLayout mLlClassify;
	
	
	public TextView mTvStartTime;
	
	
	public TextView mTvEndTime;
	
	public TextView mTvDepartment;
	
	public TextView mTvProject;
	
	public TextView mTvPerson;
	
	public EditText mEtMaxMoney;
	
	public EditText mEtMinMoney;
	
	public TextView mTvClassify;
	
	public Button mBtnFilter;
	//添加理由字段
	public LinearLayout ll_reson;
	public TextView mTvReason;
	public View view_bottom;
	/**
	 * The activity supplies both the inflater and the window context; mActivity and mContext refer
	 * to the same object.
	 */
	public ExamineFilterPopupWindow(Activity activity) {
		super(activity);
		mActivity = activity;
		mContext = mActivity;
		LayoutInflater inflater = 
				(LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.pop_examine_filter, null);
		initViews(mMenuView);
		setContentView(mMenuView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		// Every touch is consumed so that ACTION_UP arrives here. A release above the top of
		// pop_examine_filter_parent_layout, measured in mMenuView coordinates, closes the window.
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = mMenuView.findViewById(R.id.pop_examine_filter_parent_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
	}

	/**
	 * Looks up each public widget by id in the inflated view. A field stays null if its id is
	 * missing from the layout, and that only shows up when a caller uses the field.
	 */
	private void initViews(View view){
		this.mTvStartTime = (TextView) view.findViewById(R.id.tv_examinefilter_start_time);
		this.mTvEndTime = (TextView) view.findViewById(R.id.tv_examinefilter_end_time);
		this.mEtMaxMoney = (EditText) view.findViewById(R.id.et_examinefilter_max_money);
		this.mEtMinMoney = (EditText) view.findViewById(R.id.et_examinefilter_min_money);
		this.mLlClassify = (LinearLayout) view.findViewById(R.id.ll_examinefilter_classify);
		this.mLlDepartment = (LinearLayout) view.findViewById(R.id.ll_examinefilter_department);
		this.mLlProject = (LinearLayout) view.findViewById(R.id.ll_examinefilter_project);
		this.mLlPerson = (LinearLayout) view.findViewById(R.id.ll_examinefilter_person);
		
		this.mTvClassify = (TextView) view.findViewById(R.id.tv_examinefilter_classify);
		this.mTvDepartment = (TextView) view.findViewById(R.id.tv_examinefilter_department);
		this.mTvProject = (TextView) view.findViewById(R.id.tv_examinefilter_project);
		this.mTvPerson = (TextView) view.findViewById(R.id.tv_examinefilter_person);
		
		this.ll_reson = (LinearLayout) view.findViewById(R.id.ll_reson);
		this.mTvReason = (TextView) view.findViewById(R.id.tv_reason);
		this.view_bottom = view.findViewById(R.id.view_bottom);
		
		this.mBtnFilter = (Button) view.findViewById(R.id.btn_examinefilter_filter);
	}
}
