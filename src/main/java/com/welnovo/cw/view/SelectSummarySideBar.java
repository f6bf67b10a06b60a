/*
 * Adds nothing to LetterSideBar: the same labels, drawing and touch handling under its own class
 * name.
 */
package com.welnovo.cw.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 摘要列表右侧的字母索引栏: the letter index of the summary lists (the common summaries stand above "A").
 */
public class SelectSummarySideBar extends LetterSideBar {

	public SelectSummarySideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
