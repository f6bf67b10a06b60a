/*
 * Stand-in for the spinner-wheel library that StatementsFragment uses (no registry serves it):
 * a small working wheel written from the app's calls.
 */
package antistatic.spinnerwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

/**
 * A wheel of items from an adapter, top to bottom, the current one in the middle of the five
 * shown. A drag moves the current item (telling the changing listeners); a tap on an item makes it
 * current and tells the clicking listeners. Layouts hold the concrete WheelVerticalView.
 */
public abstract class AbstractWheel extends View {

	/**
	 * This wheel always shows five rows, while the library's wheel lets setVisibleItems change
	 * that count.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private ArrayWheelAdapter<?> viewAdapter;
	private int currentItem;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();
	private final WheelScroller scroller;
	private final Paint centerPaint = new Paint();
	private float touchY;

	public AbstractWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new WheelScroller(ViewConfiguration.get(context).getScaledTouchSlop());
		centerPaint.setColor(0x332B8FD6);
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		viewAdapter = adapter;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Makes the item current (kept inside the adapter's items) and tells the changing listeners. */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		// Here an index out of range is clamped to the first or last item; the library's
		// non-cyclic wheel ignores such an index and keeps its current item.
		index = Math.max(0, Math.min(viewAdapter.getItemsCount() - 1, index));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	private int itemHeight() {
		return viewAdapter == null ? 0 : viewAdapter.getItemHeight(getWidth());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = viewAdapter == null ? 0 : viewAdapter.getItemHeight(width) * VISIBLE_ITEMS;
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || viewAdapter == null) {
			return false;
		}
		touchY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			scroller.start(touchY);
			break;
		case MotionEvent.ACTION_MOVE:
			int steps = scroller.drag(touchY, itemHeight());
			if (steps != 0) {
				setCurrentItem(currentItem + steps);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			if (scroller.isTap() && itemHeight() > 0) {
				int item = currentItem + Math.round((touchY - getHeight() / 2f) / itemHeight());
				if (item >= 0 && item < viewAdapter.getItemsCount()) {
					setCurrentItem(item);
					for (OnWheelClickedListener listener : new ArrayList<OnWheelClickedListener>(clickingListeners)) {
						listener.onItemClicked(this, item);
					}
				}
			}
			scroller.start(touchY);
			invalidate();
			break;
		default:
			scroller.start(touchY);
			invalidate();
			break;
		}
		return true;
	}

	/** Draws the items around the current one, each from the adapter's item view, and a band behind it. */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int size = itemHeight();
		if (size == 0) {
			return;
		}
		float top = (getHeight() - size) / 2f;
		canvas.drawRect(0, top, getWidth(), top + size, centerPaint);
		int around = getHeight() / size / 2 + 1;
		canvas.save();
		canvas.translate(0, top + scroller.offset(touchY) - around * size);
		for (int i = currentItem - around; i <= currentItem + around; i++) {
			if (i >= 0 && i < viewAdapter.getItemsCount()) {
				viewAdapter.getItemView(i, getWidth()).draw(canvas);
			}
			canvas.translate(0, size);
		}
		canvas.restore();
	}
}
