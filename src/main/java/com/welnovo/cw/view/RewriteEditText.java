/*
 * Replaces the EditText's drawing with the stored content once setTextContent has given one: each
 * character is centred in its own column, and the columns fill the width from the right. With
 * empty content the normal EditText drawing runs. The typed text is separate from content, and
 * only setTextContent changes what is painted.
 */
package com.welnovo.cw.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 金额栏: an amount in fen (digits only, "1250" for 12.50) drawn one digit a column, right-aligned, in the
 * eleven columns of a voucher's amount grid (亿千百十万千百十元角分). The typed text itself is not shown while
 * there is a content.
 */
public class RewriteEditText extends EditText {

	private static final int COLUMNS = 11;

	private String content = "";

	private int contentWidth;

	private int contentHeight;

	public RewriteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows the amount in fen across the given width and height (the measured size of the field). */
	public void setTextContent(String content, int width, int height) {
		this.content = content == null ? "" : content.trim();
		this.contentWidth = width;
		this.contentHeight = height;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (content.length() == 0) {
			super.onDraw(canvas);
			return;
		}
		// A width or height of 0 or less falls back to the view's own size.
		int w = contentWidth > 0 ? contentWidth : getWidth();
		int h = contentHeight > 0 ? contentHeight : getHeight();
		// Content longer than 11 characters widens the grid rather than being cut off: 12 digits
		// give 12 narrower cells.
		int cells = Math.max(COLUMNS, content.length());
		float cell = w / (float) cells;
		Paint paint = new Paint(getPaint());
		paint.setColor(getCurrentTextColor());
		// The text size is capped at 1.5 cell widths, so digits shrink as cells narrow.
		paint.setTextSize(Math.min(getTextSize(), cell * 1.5f));
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Centres the glyphs vertically: ascent is negative, so subtracting the mean of ascent and
		// descent moves the baseline below the middle.
		float baseline = getScrollY() + h / 2f - (fm.ascent + fm.descent) / 2f;
		for (int i = 0; i < content.length(); i++) {
			String digit = content.substring(i, i + 1);
			// Right-aligns the digits: "1250" in 11 cells lands in columns 7 to 10.
			int column = cells - content.length() + i;
			// the canvas is moved by the field's scroll: the columns are counted from its visible left edge
			canvas.drawText(digit, getScrollX() + cell * column + (cell - paint.measureText(digit)) / 2f, baseline, paint);
		}
	}
}
