/*
 * Full-screen pager of zoomable images loaded from the "urls" string-array extra, opening at the
 * index in the "p" extra. A label shows "current/total" and is updated on every page change, and
 * the back label finishes the screen.
 */
package com.welnovo.cw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnovo.cw.BaseActivity;
import com.welnovo.cw.R;
import com.welnovo.cw.view.ZoomImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class HomePicPreviewActivity extends BaseActivity {
	
	private Intent mIntent;
	private TextView mTvGoBack;
	private TextView mTvPicCount;
	private int mPosition;
	private String[] mUrls;
	private ViewPager mViewPager;
	private ImageView[] mImageViews;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState );
		setContentView(R.layout.activity_homepicpreview);
		mIntent = getIntent();
		initViews();
		initDatas();
		initEvents();
	}



	private void initViews() {
		mTvGoBack = (TextView) findViewById(R.id.homepicpreview_goback_btn);
		mTvPicCount = (TextView) findViewById(R.id.homepicpreview_pic_count_label);
		mViewPager = (ViewPager) findViewById(R.id.homepicpreview_vp);
	}

	private void initDatas() {
		// Defaults to -1 when "p" is missing; the label then reads "0/n", and ViewPager clamps the
		// start page to 0. With p 2 and five urls, the label reads "3/5".
		mPosition = mIntent.getIntExtra("p", -1);
		
		
		mUrls = mIntent.getStringArrayExtra("urls");
		mTvPicCount.setText(mPosition+1+"/"+mUrls.length);
		
		// One slot per url keeps each created view so destroyItem can remove it; getCount returns
		// its length, which equals the number of urls.
		mImageViews = new ImageView[mUrls.length];
		mViewPager.setAdapter(new PagerAdapter() {
			
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ZoomImageView imageview = new ZoomImageView(getApplicationContext());
				// ImageLoader fills the view asynchronously, so the page may appear empty until
				// the image arrives.
				ImageLoader.getInstance().displayImage(mUrls[position], imageview);
				container.addView(imageview);
				mImageViews[position] = imageview;
				return imageview;
			}
			
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(mImageViews[position]);
			}
			
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// instantiateItem returns the view itself as the page key, so the match is plain
				// identity.
				return arg0 == arg1;
			}
			
			@Override
			public int getCount() {
				return mImageViews.length;
			}
		});
		
		mViewPager.setCurrentItem(mPosition);
		
	}
	
	private void initEvents() {
		mTvGoBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// position is zero-based, so the label adds 1.
				mPosition = position;
				mTvPicCount.setText(mPosition+1+"/"+mUrls.length);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	
}
