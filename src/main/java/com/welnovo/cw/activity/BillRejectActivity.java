/*
 * Lets the user pick a rejection reason from the common remarks loaded through StaffRequestHelper,
 * or type one, and hands it back to the caller. Both paths finish with result code 100 and the
 * text in the "reason" extra. The remarks are reloaded on every onResume, which builds a new
 * adapter each time. initData reads the token in onCreate, so it is set before onResume fetches.
 */
package com.welnovo.cw.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welnovo.cw.BaseActivity;
import com.welnovo.cw.R;
import com.welnovo.cw.adapter.RejectReasonsItemAdapter;
import com.welnovo.cw.http.utils.JsonUtils;
import com.welnovo.cw.net.StaffRequestHelper;
import com.welnovo.cw.response.BillCommenRejectResponse;
import com.welnovo.cw.utils.Sharedpreferences;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 类描述：驳回原因页面
 * <p>========================
 */
public class BillRejectActivity extends BaseActivity {
	private Button mBtnGoBack;							// 返回按钮
	private TextView mTvTitle;							// 标题
	private ListView mListView;							// 原因列表
	private EditText mEdtSearch;						// 输入框
	private Context mContext;							// 上下文
	private Sharedpreferences mSharedpreferences;		// 保持账户类
	private RejectReasonsItemAdapter mAdapter;
	private StaffRequestHelper mHelper;
	// 数据
	private int mBillId;								// 凭证id
	/**
	 * Reasons from the last load. Item clicks index into this list, and the adapter is built over
	 * the same list.
	 */
	private ArrayList<String> mRejectReasons = new ArrayList<String>();
	private int mRejectCode = 4;
	private String mUserToken = "";						// 用户token 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill_reject);
		mContext = this;
		initData();
		initView();
	}

	/**
	 * 初始化数据
	 */
	private void initData(){
		mHelper = StaffRequestHelper.getInstance();
		mSharedpreferences = new Sharedpreferences();
		mUserToken = mSharedpreferences.getUserToken(mContext);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getCommonRemarks();
	}
	
	/**
	 * 获取常用备注(驳回原因)
	 */
	private void getCommonRemarks(){
		// A failed response keeps the previous list and adapter. A network failure shows a generic
		// toast.
		mHelper.getCommonRemarks(mUserToken, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] header, String result) {
				BillCommenRejectResponse response = JsonUtils.fromJson(result, BillCommenRejectResponse.class);
				if(response.isSuccess()){
					// Because the adapter is built over this list, a tapped row's position matches
					// its index here.
					mRejectReasons = response.getDatas();
					mAdapter = new RejectReasonsItemAdapter(mContext, mRejectReasons);
					mListView.setAdapter(mAdapter);
				}else{
					Toast.makeText(mContext, response.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] header, String result,
					Throwable error) {
				Toast.makeText(mContext, getString(R.string.response_field), Toast.LENGTH_SHORT).show();
				
			}
		});
		
	}
	
	/**
	 * 初始化视图
	 */
	private void initView(){
		initTitle();
		mEdtSearch = (EditText) findViewById(R.id.edt_bill_search);
		mListView = (ListView) findViewById(R.id.lv_common_reasons);
		mListView.setOnItemClickListener(new clickListener());
		// 输入的原因在键盘完成时返回，与点选的原因相同
		mEdtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The text is trimmed first. An empty entry returns false, so the keyboard action
				// is not consumed and the screen stays open.
				String reason = v.getText().toString().trim();
				if (reason.length() == 0) {
					return false;
				}
				setResult(100, new Intent().putExtra("reason", reason));
				finish();
				return true;
			}
		});
	}
	
	/**
	 * 初始化标题栏
	 */
	private void initTitle(){
		mBtnGoBack = (Button) findViewById(R.id.go_back);
		mBtnGoBack.setOnClickListener(new clickListener());
		mTvTitle = (TextView) findViewById(R.id.title);
		mTvTitle.setText(getString(R.string.bill_examination));
	}
	
	
	/**
	 * 自定义监听器
	 */
	class clickListener implements View.OnClickListener,AdapterView.OnItemClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			// 返回上战界面
			case R.id.go_back:
				finish();
				break;
			default:
				break;
			}
		}
		
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position,
				long arg3) {
			// The plain ListView has no header row, so position indexes mRejectReasons directly.
			String reason = mRejectReasons.get(position);
			Intent intent = new Intent();
			intent.putExtra("reason", reason);
			setResult(100, intent);
			finish();
		}
	}
	
}
