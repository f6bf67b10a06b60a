/*
 * Stand-in for the pull-to-refresh library, which no registry serves: written from the app's
 * calls. A vertical drag past the edge of the refreshable view calls the listener: down at the top
 * (pull down, reload), up at the end (pull up, next page).
 */
package com.welnovo.cw.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean allowsStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean allowsEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;

	private Mode mode = Mode.PULL_FROM_START;

	private OnRefreshListener2<T> listener;

	private float downY;

	private boolean dragging;

	private boolean refreshing;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the view shows its first row at the top, so a pull down may start. */
	protected abstract boolean isReadyForPullStart();

	/** Whether the view shows its last row, so a pull up may start. */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener = listener;
	}

	/**
	 * This only clears the flag that holds off further refreshes; the library also scrolls its
	 * loading header back out of view.
	 */
	public void onRefreshComplete() {
		refreshing = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - downY;
			if (Math.abs(dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
					&& ((dy > 0 && mode.allowsStart() && isReadyForPullStart())
							|| (dy < 0 && mode.allowsEnd() && isReadyForPullEnd()))) {
				dragging = true;
			}
			break;
		default:
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
			return true;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
			float dy = event.getY() - downY;
			dragging = false;
			// Here any release past the touch slop refreshes; the library refreshes only once the
			// pull has passed the height of its loading header.
			if (event.getActionMasked() == MotionEvent.ACTION_UP && !refreshing && listener != null
					&& Math.abs(dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				if (dy > 0 && mode.allowsStart()) {
					refreshing = true;
					listener.onPullDownToRefresh(this);
				} else if (dy < 0 && mode.allowsEnd()) {
					refreshing = true;
					listener.onPullUpToRefresh(this);
				}
			}
		}
		return true;
	}
}
