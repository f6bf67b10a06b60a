/*
 * Runs a GestureDetector on every touch alongside ListView's own handling. The detector's
 * callbacks report taps and horizontal flings to the listeners set on the list, while onTouchEvent
 * returns ListView's own result, so scrolling and item clicks behave as before. With no delete
 * listener set, flings are ignored.
 */
package com.welnovo.cw.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 可滑动删除的ListView: a sideways slide to the left over a row that the listener allows to be
 * deleted reports that row to onDelete, a slide to the right reports onBack, and a tap reports
 * onSingleTapUp. Item clicks and scrolling work as in a plain ListView.
 */
public class DelSlideListView extends ListView {

	private OnDeleteListioner mOnDeleteListioner;

	private ListViewonSingleTapUpListenner mSingleTapUpListenner;

	private final GestureDetector mDetector;

	public DelSlideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (mSingleTapUpListenner != null) {
					mSingleTapUpListenner.onSingleTapUp();
				}
				// The detector's answer is not used by onTouchEvent, so returning false changes
				// nothing for the list.
				return false;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// 横向滑动才算删除/返回
				if (e1 == null || mOnDeleteListioner == null || Math.abs(velocityX) <= Math.abs(velocityY)) {
					return false;
				}
				// The row is taken where the fling started, not where it ended.
				int position = pointToPosition((int) e1.getX(), (int) e1.getY());
				// A fling counts as sideways only when its horizontal speed is larger: velocityX
				// -1200 with velocityY 300 is a left fling, and 300 with -1200 is ignored. A left
				// fling over no row or over a row the listener refuses does nothing, and a right
				// fling calls onBack with no row at all.
				if (velocityX < 0 && position != INVALID_POSITION && mOnDeleteListioner.isCandelete(position)) {
					mOnDeleteListioner.onDelete(position);
				} else if (velocityX > 0) {
					mOnDeleteListioner.onBack();
				}
				return false;
			}
		});
	}

	public void setDeleteListioner(OnDeleteListioner listener) {
		mOnDeleteListioner = listener;
	}

	public void setSingleTapUpListenner(ListViewonSingleTapUpListenner listener) {
		mSingleTapUpListenner = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mDetector.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}
}
