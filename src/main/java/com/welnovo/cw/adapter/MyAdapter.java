/*
 * Shows the images of one folder in a grid and lets the user tick some of them. The ticked full
 * paths are kept in a static list that all instances share. Each tap toggles a picture's mark and
 * dim overlay, then rebuilds the application's selected-image list from the static list.
 */
package com.welnovo.cw.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.welnovo.cw.CwApplication;
import com.welnovo.cw.R;
import com.welnovo.cw.bean.UnderlyingDocumentPhotoBean;
import com.welnovo.cw.utils.ViewHolder;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MyAdapter extends CommonAdapter<String>
{
	/**
	 * 用户选择的图片，存储为图片的完整路径
	 */
	public static List<String> mSelectedImages;
	private static final String TAG = MyAdapter.class.getSimpleName();

	/**
	 * 文件夹路径
	 */
	private String mDirPath;
	private CwApplication mCustomApplication;
	/**
	 * Number of photos already held; the selection limit is 8 minus this count.
	 */
	private int mPhotoCount;

	public MyAdapter(Context context, List<String> mDatas, int itemLayoutId,
			String dirPath, int photoCount)
	{
		super(context, mDatas, itemLayoutId);
		this.mDirPath = dirPath;
		mPhotoCount = photoCount;
		mCustomApplication = (CwApplication) (((Activity) context)
				.getApplication());
		// Each new adapter replaces the shared list with an empty one, so selections made through
		// an earlier instance are dropped.
		mSelectedImages = new LinkedList<String>();
	}

	@Override
	public void convert(final ViewHolder helper, final String item)
	{
		// 设置no_pic
		helper.setImageResource(R.id.id_item_image, R.drawable.pictures_no);
		// 设置no_selected
		helper.setImageResource(R.id.id_item_select,
				R.drawable.picture_unselected);
		// 设置图片
		helper.setImageByUrl(R.id.id_item_image, mDirPath + "/" + item);

		final ImageView mImageView = helper.getView(R.id.id_item_image);
		final ImageView mSelect = helper.getView(R.id.id_item_select);

		// Clears any dim left over from an earlier item on this view; the selected state is
		// reapplied at the end of convert.
		mImageView.setColorFilter(null);
		// 设置ImageView的点击事件
		mImageView.setOnClickListener(new View.OnClickListener()
		{
			// 选择，则将图片变暗，反之则反之
			@Override
			public void onClick(View v)
			{
				// 已经选择过该图片
				if (mSelectedImages.contains(mDirPath + "/" + item))
				{
					mSelectedImages.remove(mDirPath + "/" + item);
					mSelect.setImageResource(R.drawable.picture_unselected);
					mImageView.setColorFilter(null);
				} else
				{
					// 判断是否已经超出最大限制
					if (mSelectedImages.size() == 8-mPhotoCount)
					{
						Toast.makeText(mContext,R.string.accountvoucher_max_count, Toast.LENGTH_SHORT).show();
						return;
					}
					mSelectedImages.add(mDirPath + "/" + item);
					mSelect.setImageResource(R.drawable.pictures_selected);
					mImageView.setColorFilter(Color.parseColor("#77000000"));
				}
				// The bean list is rebuilt from scratch after each accepted tap, replacing the
				// application's previous list.
				List<UnderlyingDocumentPhotoBean> selectedImages = new ArrayList<UnderlyingDocumentPhotoBean>();
				for (String str : mSelectedImages)
				{
					selectedImages.add(new UnderlyingDocumentPhotoBean(str));
				}
				mCustomApplication.setSelectedImages(selectedImages);
				Log.e(TAG, "mCustomApplication.getSelectedImages().size() --> "+mCustomApplication.getSelectedImages().size());
			}
		});

		/**
		 * 已经选择过的图片，显示出选择过的效果
		 */
		if (mSelectedImages.contains(mDirPath + "/" + item))
		{
			mSelect.setImageResource(R.drawable.pictures_selected);
			mImageView.setColorFilter(Color.parseColor("#77000000"));//这样设置的话不会重新load图片
		}

	}

}
