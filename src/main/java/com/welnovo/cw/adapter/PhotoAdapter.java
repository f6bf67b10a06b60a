/*
 * Fills a photo grid from a list of UnderlyingDocumentPhotoBean. For each tile it picks a bundled
 * image, a local file, or a URL that Universal Image Loader fetches. setData swaps the list and
 * redraws the grid.
 */
package com.welnovo.cw.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welnovo.cw.R;
import com.welnovo.cw.bean.UnderlyingDocumentPhotoBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 原始凭证照片的网格: each tile shows the placeholder's image, a local file not yet uploaded, or an
 * uploaded photo by its URL.
 */
public class PhotoAdapter extends BaseAdapter {
	private Context mContext;
	private List<UnderlyingDocumentPhotoBean> mPhotos;

	/**
	 * @param showAll the callers show every photo of the list (true); kept for their calls
	 */
	public PhotoAdapter(Context context, List<UnderlyingDocumentPhotoBean> photos, boolean showAll) {
		mContext = context;
		mPhotos = photos;
	}

	/**
	 * Replaces the list reference and asks the grid to bind every tile again.
	 */
	public void setData(List<UnderlyingDocumentPhotoBean> photos) {
		mPhotos = photos;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mPhotos.size();
	}

	@Override
	public Object getItem(int position) {
		return mPhotos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view = (ImageView) (convertView != null ? convertView : LayoutInflater.from(mContext).inflate(R.layout.item_photo, parent, false));
		UnderlyingDocumentPhotoBean photo = mPhotos.get(position);
		// A recycled ImageView may still have a load pending for its previous photo. Cancelling it
		// first keeps that late image from landing on this tile.
		ImageLoader.getInstance().cancelDisplayTask(view);
		// The checks run in order: a non-zero resource id wins over a local path, and a local path
		// wins over the URL.
		if (photo.getResourceId() != 0) {
			view.setImageResource(photo.getResourceId());
		} else if (!TextUtils.isEmpty(photo.getLocalPath())) {
			ImageLoader.getInstance().displayImage("file://" + photo.getLocalPath(), view);
		} else {
			ImageLoader.getInstance().displayImage(photo.getPhotoUrl(), view);
		}
		return view;
	}
}
