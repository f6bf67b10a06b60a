/*
 * Ties one inflated list row to a cache of its child views. get() either inflates a new row and
 * tags it with a new holder, or returns the holder already tagged on a recycled row; getView()
 * finds a child once and serves it from the cache after that. The setters go through getView() and
 * return this, so calls can be chained.
 */
package com.welnovo.cw.utils;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 通用的ViewHolder: keeps a row's views by id, so a recycled row finds them again without a lookup.
 */
public class ViewHolder {
	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// The tag is how get() finds this holder again when the adapter is handed the row back as
		// convertView.
		mConvertView.setTag(this);
	}

	/** The row's holder: the recycled view's, or a new row's. */
	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId);
		}
		// Relies on every recycled row having been made by this class; context and layoutId play
		// no part on this path.
		return (ViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return mConvertView;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (T) view;
	}

	public ViewHolder setImageResource(int viewId, int drawableId) {
		ImageView view = getView(viewId);
		view.setImageResource(drawableId);
		return this;
	}

	/** Shows the image file at the given path on the device. */
	public ViewHolder setImageByUrl(int viewId, String path) {
		ImageLoader.getInstance().displayImage("file://" + path, (ImageView) getView(viewId));
		return this;
	}
}
