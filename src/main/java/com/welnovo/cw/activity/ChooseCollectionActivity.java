/*
 * Shows the collection units as a list and returns the tapped one to the caller as "collection".
 * Rows with an empty id act as group headers and cannot be chosen. The static collections method
 * reads the unit list from collection.txt only while the application's list is empty, and then
 * keeps it there. This lets other screens such as the voucher editor preload the list and share
 * it.
 */
package com.welnovo.cw.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.welnovo.cw.BaseActivity;
import com.welnovo.cw.CwApplication;
import com.welnovo.cw.R;
import com.welnovo.cw.adapter.CollectionAdapter;
import com.welnovo.cw.bean.CollectionBean;
import com.welnovo.cw.http.utils.JsonUtilsLocal;
import com.welnovo.cw.utils.CxbDUtils;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 选择收支项目: the collection units (cash-flow lines under their headers); the one chosen goes back as
 * "collection".
 */
public class ChooseCollectionActivity extends BaseActivity implements OnClickListener {

	/**
	 * The same list object held by the application, so list positions match the adapter's rows.
	 */
	private List<CollectionBean> mCollections;

	/** The collection units of collection.txt, read once into the application. */
	public static List<CollectionBean> collections(Activity activity) {
		CwApplication application = (CwApplication) activity.getApplication();
		// Empty means not yet read. A file that yields an empty list would be read again on every
		// call.
		if (application.getCollections().isEmpty()) {
			String json = CxbDUtils.getJson("collection.txt", activity);
			List<CollectionBean> list = JsonUtilsLocal.fromJson(json, new TypeToken<List<CollectionBean>>() {
			}.getType());
			application.setCollections(list);
		}
		return application.getCollections();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_collection);
		Button goBack = (Button) findViewById(R.id.go_back);
		goBack.setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText(R.string.choose_collection);
		// Filled here if no earlier screen has loaded it.
		mCollections = collections(this);
		ListView list = (ListView) findViewById(R.id.collection_list);
		list.setAdapter(new CollectionAdapter(this, mCollections));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CollectionBean collection = mCollections.get(position);
				// 分组标题不可选
				if (!TextUtils.isEmpty(collection.getId())) {
					// Only a unit with an id is returned. A header tap leaves the screen open.
					setResult(RESULT_OK, new Intent().putExtra("collection", collection));
					finish();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.go_back) {
			finish();
		}
	}
}
