/*
 * Stand-in for the sliding-menu library, which no registry serves: written from the app's calls.
 * A content view (above) lies over a menu view (behind). Showing the menu moves the content to the
 * right, leaving the behind offset of it on screen; a tap on that part, or a swipe back, shows the
 * content again. The menu opens at once, without a slide, so the fade degree and the behind scroll
 * scale (which act during a slide) are accepted and have nothing to act on.
 */
package com.welnovo.cw.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	/** Touch modes of the content: a swipe from its left margin only, or anywhere on it. */
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private final FrameLayout behind;

	private final FrameLayout above;

	private boolean menuShowing;

	private int behindOffset;

	private int shadowWidth;

	private Drawable shadow;

	private int touchModeAbove = TOUCHMODE_MARGIN;

	private float downX;

	private float downY;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		behind.setVisibility(View.GONE);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setWillNotDraw(false);
	}

	public void setContent(View view) {
		above.removeAllViews();
		above.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** The menu is always on the left: the app asks for that mode (0) alone. */
	public void setMode(int mode) {
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(Drawable d) {
		shadow = d;
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		if (menuShowing) {
			showMenu();
		}
	}

	public void setFadeDegree(float degree) {
	}

	public void setBehindScrollScale(float scale) {
	}

	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	public void showMenu() {
		menuShowing = true;
		behind.setVisibility(View.VISIBLE);
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		above.setTranslationX(Math.max(0, width - behindOffset));
		invalidate();
	}

	public void showContent() {
		menuShowing = false;
		above.setTranslationX(0);
		behind.setVisibility(View.GONE);
		invalidate();
	}

	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (menuShowing) {
			showMenu();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (menuShowing && shadow != null && shadowWidth > 0) {
			int left = (int) above.getTranslationX();
			shadow.setBounds(left - shadowWidth, 0, left, getHeight());
			shadow.draw(canvas);
		}
	}

	/** With the menu shown, a touch on the uncovered content is taken; otherwise a swipe that may open it. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			return menuShowing && ev.getX() >= above.getTranslationX();
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			float dx = ev.getX() - downX;
			// Here the margin is the left tenth of the width; the library's margin is a strip 48dp
			// wide.
			boolean fromMargin = touchModeAbove == TOUCHMODE_FULLSCREEN || downX < getWidth() / 10f;
			return !menuShowing && fromMargin && dx > ViewConfiguration.get(getContext()).getScaledTouchSlop()
					&& Math.abs(dx) > Math.abs(ev.getY() - downY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			float dx = ev.getX() - downX;
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (menuShowing && (dx < -slop || Math.abs(dx) <= slop)) {
				showContent();
			} else if (!menuShowing && dx > slop) {
				showMenu();
			}
		}
		return true;
	}
}
