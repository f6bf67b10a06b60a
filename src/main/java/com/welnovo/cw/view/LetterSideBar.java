/*
 * Draws 27 labels spaced evenly down the view and turns touches into a chosen label. onTouchEvent
 * maps the finger's y to an index and, only when the index changes, updates the optional preview
 * TextView and calls the optional listener; lifting or cancelling clears the choice and hides the
 * preview. choose is the only state kept between events, so moving within one label reports it
 * once.
 */
package com.welnovo.cw.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 字母索引栏: the letters A–Z and "#" in a column; touching one shows it in the given TextView and
 * tells the listener, which scrolls the list to that section.
 */
public class LetterSideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	public static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener listener;

	private TextView textView;

	/**
	 * -1 means no label is held, so the first touch of a gesture always counts as a change.
	 */
	private int choose = -1;

	private final Paint paint = new Paint();

	public LetterSideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setColor(Color.DKGRAY);
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Integer division, so leftover pixels gather at the bottom: a height of 540 gives 20 per
		// label and a text size of 16, never below 10.
		int singleHeight = getHeight() / LETTERS.length;
		paint.setTextSize(Math.max(10, singleHeight * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) {
			float x = getWidth() / 2f - paint.measureText(LETTERS[i]) / 2f;
			// The baseline sits at the bottom of each slot, so label i is drawn within roughly
			// slot i.
			canvas.drawText(LETTERS[i], x, singleHeight * (i + 1), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With a height of 540, y = 45 gives 45 / 540 × 27 = 2.25, index 2, label "C"; indices
		// outside 0 to 26 are ignored below.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			choose = -1;
			if (textView != null) {
				textView.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			if (index != choose && index >= 0 && index < LETTERS.length) {
				choose = index;
				if (textView != null) {
					textView.setText(LETTERS[index]);
					textView.setVisibility(View.VISIBLE);
				}
				if (listener != null) {
					listener.onTouchingLetterChanged(LETTERS[index]);
				}
			}
			break;
		}
		// Always consuming the event keeps the rest of the gesture coming to this view.
		return true;
	}
}
