/*
 * Shows a full-width bottom popup with a grid and a close button that dismisses it; the grid's
 * adapter and item-click listener come from the caller. Lifting a finger on the menu view above
 * the top of the digestclassifypop_layout region also dismisses it, so the area above the panel
 * works as a cancel zone.
 */
package com.welnovo.cw.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.welnovo.cw.R;

/**
 * 摘要分类的弹出框
 * 
 */
public class DigestClassifyPopupWindow extends PopupWindow {
	private View mMenuView;
	private GridView mGridView;
	private ImageButton mCloseBtn;
	@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
	public DigestClassifyPopupWindow(Activity context,SimpleAdapter adapter,AdapterView.OnItemClickListener listener){
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				mMenuView = inflater.inflate(R.layout.home_bottom_menu, null);
				mGridView=(GridView)mMenuView.findViewById(R.id.home_bottom_menu_gv);
				mGridView.setAdapter(adapter);
				mGridView.setOnItemClickListener(listener);
				mCloseBtn=(ImageButton)mMenuView.findViewById(R.id.home_bottom_menu_close_btn);
				mCloseBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
				setContentView(mMenuView);
				setWidth(LayoutParams.MATCH_PARENT);
				setHeight(LayoutParams.WRAP_CONTENT);
				setFocusable(true);
				setAnimationStyle(R.style.pop_bottom_menu_anim);
				setBackgroundDrawable(new ColorDrawable(0xffffffff));

				// Returning true consumes every touch, because the later ACTION_UP only arrives if
				// ACTION_DOWN was consumed. y is relative to mMenuView, so if the inner layout's
				// top is at 300 px, a release at y=120 dismisses and one at y=450 is ignored.
				mMenuView.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {

						int height = mMenuView.findViewById(R.id.digestclassifypop_layout).getTop();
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
