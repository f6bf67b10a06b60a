/*
 * Stand-in for the spinner-wheel library that StatementsFragment uses (no registry serves it):
 * a small working wheel written from the app's calls.
 */
package antistatic.spinnerwheel.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Pattern;

/**
 * The items of a wheel from an array: each is shown in the item layout's text view. Where the
 * layout has suffix views, the one for the item's kind shows: the month suffix after a number, the
 * quarter-of-year suffix after 年, the quarter suffix after anything else.
 */
public class ArrayWheelAdapter<T> {

	private static final Pattern NUMBER = Pattern.compile("[0-9]+");

	private final Context context;
	private final T[] items;
	private int itemResource;
	private int itemTextResource;
	private int itemMonthResource;
	private int itemQuarterResource;
	private int itemQuarterOfYearResource;
	/** Item views made so far, by index, laid out to the wheel's width. */
	private final SparseArray<View> views = new SparseArray<View>();
	private int viewsWidth = -1;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	public void setItemResource(int itemResource) {
		this.itemResource = itemResource;
	}

	public void setItemTextResource(int itemTextResource) {
		this.itemTextResource = itemTextResource;
	}

	public void setItemMonthResource(int itemMonthResource) {
		this.itemMonthResource = itemMonthResource;
	}

	public void setItemQuarterResource(int itemQuarterResource) {
		this.itemQuarterResource = itemQuarterResource;
	}

	public void setItemQuarterOfYearResourceId(int itemQuarterOfYearResource) {
		this.itemQuarterOfYearResource = itemQuarterOfYearResource;
	}

	public int getItemsCount() {
		return items.length;
	}

	/** The height of one item laid out to the given width. */
	public int getItemHeight(int width) {
		return items.length == 0 ? 0 : getItemView(0, width).getMeasuredHeight();
	}

	/** The view of the item, with the array's text, measured and laid out to the given width. */
	public View getItemView(int index, int width) {
		if (width != viewsWidth) {
			views.clear();
			viewsWidth = width;
		}
		View view = views.get(index);
		if (view == null) {
			view = LayoutInflater.from(context).inflate(itemResource, null);
			String text = String.valueOf(items[index]);
			((TextView) view.findViewById(itemTextResource)).setText(text);
			int kind = NUMBER.matcher(text).matches() ? itemMonthResource
					: text.startsWith("年") ? itemQuarterOfYearResource : itemQuarterResource;
			for (int id : new int[] { itemMonthResource, itemQuarterResource, itemQuarterOfYearResource }) {
				View suffix = id == 0 ? null : view.findViewById(id);
				if (suffix != null) {
					suffix.setVisibility(id == kind ? View.VISIBLE : View.GONE);
				}
			}
			view.measure(View.MeasureSpec.makeMeasureSpec(Math.max(width, 0), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
			views.put(index, view);
		}
		return view;
	}
}
