/*
 * Copies the real photos from the passed list into mPhotos and shows them in a ViewPager whose
 * adapter reads mPhotos directly. The "n/total" label is kept in step on every page change and
 * every deletion. A delete removes the photo from mPhotos and notifies the adapter. finish is
 * overridden so every way of leaving, the back key included, returns the remaining list when
 * deleting is allowed.
 */
package com.welnovo.cw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnovo.cw.BaseActivity;
import com.welnovo.cw.R;
import com.welnovo.cw.bean.UnderlyingDocumentPhotoBean;
import com.welnovo.cw.view.ZoomImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 照片预览: pages through the photos of "pics" from "picp" on; the "add" tile of a photo grid is
 * left out. Where deleting is allowed ("isCanDel", the default), the photos kept go back to the
 * caller in "datas".
 */
public class PicPreviewActivity extends BaseActivity {

	private TextView mTvPicCount;
	private ViewPager mViewPager;
	/**
	 * Only the photos kept from "pics"; pager positions, the count label and the returned list all
	 * refer to this list.
	 */
	private List<UnderlyingDocumentPhotoBean> mPhotos = new ArrayList<UnderlyingDocumentPhotoBean>();
	private boolean mCanDel;

	@SuppressWarnings({ "unchecked", "deprecation" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homepicpreview);
		Intent intent = getIntent();
		mCanDel = intent.getBooleanExtra("isCanDel", true);
		List<UnderlyingDocumentPhotoBean> pics = (List<UnderlyingDocumentPhotoBean>) intent.getSerializableExtra("pics");
		for (UnderlyingDocumentPhotoBean pic : pics) {
			// A resource id of 0 marks a real photo, and tiles backed by a drawable resource are
			// dropped, so pager positions count only the kept photos.
			if (pic.getResourceId() == 0) {
				mPhotos.add(pic);
			}
		}
		mTvPicCount = (TextView) findViewById(R.id.homepicpreview_pic_count_label);
		mViewPager = (ViewPager) findViewById(R.id.homepicpreview_vp);
		mViewPager.setAdapter(new PagerAdapter() {
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ZoomImageView imageview = new ZoomImageView(getApplicationContext());
				UnderlyingDocumentPhotoBean photo = mPhotos.get(position);
				String uri = TextUtils.isEmpty(photo.getLocalPath()) ? photo.getPhotoUrl() : "file://" + photo.getLocalPath();
				ImageLoader.getInstance().displayImage(uri, imageview);
				container.addView(imageview);
				return imageview;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public int getItemPosition(Object object) {
				// POSITION_NONE makes notifyDataSetChanged rebuild every page, so a deleted
				// photo's view does not stay shown at its old position.
				return POSITION_NONE;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return mPhotos.size();
			}
		});
		// The page is set before the change listener is attached, which is why showCount is also
		// called once by hand below.
		mViewPager.setCurrentItem(intent.getIntExtra("picp", 0));
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showCount();
			}
		});
		showCount();

		findViewById(R.id.homepicpreview_goback_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		View delete = findViewById(R.id.homepicpreview_delete_btn);
		delete.setVisibility(mCanDel ? View.VISIBLE : View.GONE);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 删除当前照片，删完了就返回
				mPhotos.remove(mViewPager.getCurrentItem());
				mViewPager.getAdapter().notifyDataSetChanged();
				// Deleting the last photo closes the screen, which then returns an empty list.
				if (mPhotos.isEmpty()) {
					finish();
				} else {
					showCount();
				}
			}
		});
	}

	private void showCount() {
		// The index is 0-based, so page 0 of 3 shows "1/3".
		mTvPicCount.setText(mViewPager.getCurrentItem() + 1 + "/" + mPhotos.size());
	}

	@Override
	public void finish() {
		// When deleting is not allowed no result is set, so the caller receives RESULT_CANCELED.
		if (mCanDel) {
			Intent data = new Intent();
			data.putExtra("datas", (Serializable) mPhotos);
			setResult(RESULT_OK, data);
		}
		super.finish();
	}
}
