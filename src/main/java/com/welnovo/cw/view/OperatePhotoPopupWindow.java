/*
 * Builds a full-width menu popup from its layout. The camera and gallery items share the caller's
 * one click listener, which therefore receives both and has to tell them apart by the clicked
 * view; cancel only dismisses the popup.
 */
package com.welnovo.cw.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.welnovo.cw.R;

/**
 * 添加照片的底部菜单: take a photo or pick from the gallery (both handed to the caller's listener),
 * or cancel.
 */
public class OperatePhotoPopupWindow extends PopupWindow {

	public OperatePhotoPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		View view = View.inflate(context, R.layout.pop_operate_photo, null);
		view.findViewById(R.id.av_bottom_photo_menu_camera).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.av_bottom_photo_menu_gallery).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.av_bottom_photo_menu_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		// Being focusable and having a background drawable lets a touch outside or the back key
		// dismiss the popup; the colour is fully transparent, so the layout's own look shows.
		setFocusable(true);
		setAnimationStyle(R.style.pop_bottom_menu_anim);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		setOutsideTouchable(true);
	}
}
