/*
 * A plain FrameLayout; with only a Context constructor it can be made in code but not inflated
 * from XML.
 */
package com.welnovo.cw.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * 悬浮窗口: the container of the trial login/register bar, added to the window manager.
 */
public class FloatView extends FrameLayout {

	public FloatView(Context context) {
		super(context);
	}
}
