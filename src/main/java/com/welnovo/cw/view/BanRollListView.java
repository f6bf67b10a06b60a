/*
 * Gives the list an AT_MOST height spec so large that it reports the summed height of all its rows
 * instead of scrolling.
 */
package com.welnovo.cw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 禁止滚动的ListView: takes the full height of its rows, so it can sit inside a ScrollView or a
 * popup that wraps its content.
 */
public class BanRollListView extends ListView {

	public BanRollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size that fits beside the two mode bits of a
		// MeasureSpec.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
