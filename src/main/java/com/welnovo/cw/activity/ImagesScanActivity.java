/*
 * Queries the media store for image paths, newest first, and groups them by parent folder. The
 * file names and path of the largest folder go to MyAdapter, which handles the picking up to
 * photoCount. The application's selected-image list is reset on entry, so "done" returns an empty
 * Intent and the caller reads the choice from CwApplication.
 */
package com.welnovo.cw.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.welnovo.cw.BaseActivity;
import com.welnovo.cw.CwApplication;
import com.welnovo.cw.R;
import com.welnovo.cw.adapter.MyAdapter;
import com.welnovo.cw.bean.UnderlyingDocumentPhotoBean;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册选图: a grid of the device's images, from the folder that holds the most of them. Up to the
 * count left beside "photoCount" may be picked; the choice is left in CwApplication's selected
 * images, and "done" returns to the caller.
 */
public class ImagesScanActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_images_scan);
		((CwApplication) getApplication()).setSelectedImages(new ArrayList<UnderlyingDocumentPhotoBean>());
		((TextView) findViewById(R.id.title)).setText(R.string.choose_from_gallery);
		findViewById(R.id.go_back).setOnClickListener(this);
		((Button) findViewById(R.id.images_scan_done)).setOnClickListener(this);

		// photoCount arrives as a String extra; a missing or non-numeric value throws here.
		int photoCount = Integer.parseInt(getIntent().getStringExtra("photoCount"));
		// 按文件夹归类设备上的图片，显示图片最多的文件夹
		Map<String, List<String>> folders = new LinkedHashMap<String, List<String>>();
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		// The empty path and list stay in place when no image is found, so the grid is shown
		// empty.
		String dirPath = "";
		List<String> names = new ArrayList<String>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				File file = new File(cursor.getString(0));
				List<String> files = folders.get(file.getParent());
				if (files == null) {
					files = new ArrayList<String>();
					folders.put(file.getParent(), files);
				}
				files.add(file.getName());
				// The comparison is strictly greater, so on a tie the folder that first reached
				// that count stays chosen. For example, with folders A and B at 3 images each,
				// whichever reached 3 first is kept.
				if (files.size() > names.size()) {
					dirPath = file.getParent();
					names = files;
				}
			}
			cursor.close();
		}
		GridView grid = (GridView) findViewById(R.id.images_scan_grid);
		grid.setAdapter(new MyAdapter(this, names, R.layout.item_images_scan, dirPath, photoCount));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.images_scan_done:
			// The Intent carries no data because the picked images are held by CwApplication.
			setResult(RESULT_OK, new Intent());
			finish();
			break;
		case R.id.go_back:
			finish();
			break;
		}
	}
}
