/*
 * Feeds every touch to a pinch detector and a double-tap detector, and both of them go through
 * zoomTo, which clamps the scale and applies it as the view's own scale around the touch point.
 * The whole view is scaled, not the image matrix inside it. mScale is the only state kept, and it
 * decides whether the parent may still intercept touches.
 */
package com.welnovo.cw.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片: pinch to zoom (1 to 4 times) around the fingers, double tap to zoom in or back.
 * While zoomed in, the pager around it does not turn the page.
 */
public class ZoomImageView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private float mScale = 1f;

	private final ScaleGestureDetector mScaleDetector;

	private final GestureDetector mTapDetector;

	public ZoomImageView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomTo(mScale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Any zoom above 1 returns to 1; at 1 the view zooms to 2 around the tap.
				zoomTo(mScale > 1f ? 1f : 2f, e.getX(), e.getY());
				return true;
			}
		});
	}

	private void zoomTo(float scale, float x, float y) {
		// Clamps to 1 through 4: 3 × 1.5 = 4.5 becomes 4, and 0.8 becomes 1.
		mScale = Math.max(1f, Math.min(scale, MAX_SCALE));
		setPivotX(x);
		setPivotY(y);
		setScaleX(mScale);
		setScaleY(mScale);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mTapDetector.onTouchEvent(event);
		if (getParent() != null) {
			// While zoomed in, or while more than one finger is down, the parent is told not to
			// intercept the gesture.
			getParent().requestDisallowInterceptTouchEvent(mScale > 1f || event.getPointerCount() > 1);
		}
		return true;
	}
}
