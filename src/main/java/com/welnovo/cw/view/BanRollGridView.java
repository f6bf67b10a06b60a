/*
 * Gives the grid an AT_MOST height of Integer.MAX_VALUE >> 2, so it lays out every row at full
 * height instead of scrolling.
 */
package com.welnovo.cw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 禁止滚动的GridView: takes the full height of its rows, so it can sit inside a ScrollView.
 */
public class BanRollGridView extends GridView {

	public BanRollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The shift keeps the size within the 30 bits a MeasureSpec has for it; the top two bits
		// hold the mode.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
