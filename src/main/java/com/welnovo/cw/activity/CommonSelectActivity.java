/*
 * Shows a list screen with a confirm button. onCreate inflates the layout, binds the list and the
 * button, and registers this activity as the button's click listener. It then keeps the context
 * and creates a preferences helper. Each time the screen resumes, it asks for data for the type
 * held in mType.
 */
package com.welnovo.cw.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.welnovo.cw.R;
import com.welnovo.cw.net.AdminRequestHelper;
import com.welnovo.cw.utils.Sharedpreferences;

/**
 * 通用的选择列表页面
 */
public class CommonSelectActivity extends Activity implements View.OnClickListener{
	private ListView mListView;
	private Button mBtnOK;
	private AdminRequestHelper mAdminHelper;
	private Sharedpreferences mSharedpreferences;
	private Context mContext;
	private int mType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_common_select);
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, not just after creation, so the request repeats
		// after each pause.
		getDataFromServer(mType);
	}
	
	private void getDataFromServer(int type){
		switch(type){
			case 0:
				break;
		}
	}

	private void initData() {
		mContext = this;
		mSharedpreferences = new Sharedpreferences();
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.lv_items);
		mBtnOK = (Button) findViewById(R.id.btn_ok);
		mBtnOK.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		}
		
	}

}
