/*
 * A bottom popup with increase, counteract and cancel options for the collection direction.
 * Increase and counteract both call the caller's listener l, which can tell them apart by view id.
 * The popup stays open unless l dismisses it. Cancel, or a release above the top of the popup
 * layout, closes it.
 */
package com.welnovo.cw.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnovo.cw.R;

/**
 * 收付方向的底部弹出框
 * 提供“增加”、“冲减”和“取消”选项
 * 
 */
public class OperateCollectionDirectionPopupWindow extends PopupWindow {
	private View mMenuView;
	private TextView mIncrease,mCounteract,mCancel;
	public OperateCollectionDirectionPopupWindow(Activity context,View.OnClickListener l){
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				mMenuView = inflater.inflate(R.layout.av_bottom_collection_direction_menu, null);
				mIncrease=(TextView)mMenuView.findViewById(R.id.av_bottom_collection_direction_menu_increase);
				mCounteract=(TextView)mMenuView.findViewById(R.id.av_bottom_collection_direction_menu_counteract);
				mCancel=(TextView)mMenuView.findViewById(R.id.av_bottom_collection_direction_menu_cancel);
				mCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
				mIncrease.setOnClickListener(l);
				mCounteract.setOnClickListener(l);
				setContentView(mMenuView);
				setWidth(LayoutParams.MATCH_PARENT);
				setHeight(LayoutParams.WRAP_CONTENT);
				setFocusable(true);
				setAnimationStyle(R.style.pop_bottom_menu_anim);
				setBackgroundDrawable(new ColorDrawable(0x0bcdcdcd));
				// Every touch is consumed so that ACTION_UP arrives. y is in mMenuView
				// coordinates, so with the layout's top at 200 px, a release at y=80 dismisses and
				// a release inside the panel does not.
				mMenuView.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						int height = mMenuView.findViewById(R.id.accountvoucher_bottom_collection_direction_menu_pop_layout).getTop();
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
}
