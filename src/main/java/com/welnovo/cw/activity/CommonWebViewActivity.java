/*
 * Shows a web page whose address is first fetched from the server. A non-empty "type" extra from
 * the intent selects a settings request; otherwise a non-empty "code" selects a formula-help
 * request that also sends "token". When the parsed response reports success, its data becomes mUrl
 * and initWebView binds and loads the WebView; a failed or unsuccessful response only shows a
 * load-error toast. The title bar shows the intent's "title", and its back button finishes the
 * activity.
 */
package com.welnovo.cw.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.welnovo.cw.BaseActivity;
import com.welnovo.cw.R;
import com.welnovo.cw.http.utils.JsonUtils;
import com.welnovo.cw.net.AccountVoucherRequestHelper;
import com.welnovo.cw.net.SettingsRequestHelper;
import com.welnovo.cw.response.BaseStringResponse;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class CommonWebViewActivity extends BaseActivity{
	
	private static final String TAG = CommonWebViewActivity.class.getSimpleName();
	private WebView mWebView;
	private Button mBtnBack;
	private TextView mTvTitle;
	private Context mContext;
	private SettingsRequestHelper mSettingsRequestHelper;
	/**
	 * Set only from the data of a successful response, and loaded again when the configuration
	 * changes.
	 */
	private String mUrl;
	private AccountVoucherRequestHelper mAccountVoucherRequestHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_disclaimer);
		mContext = this;
		mSettingsRequestHelper = SettingsRequestHelper.getInstance();
		mAccountVoucherRequestHelper = AccountVoucherRequestHelper.getInstance();
		initView();
	}

	/**
	 * 获取各项设置中各项信息
	 */
	private void initView() {
		initTitle();
		String type = getIntent().getStringExtra("type");
		Log.e(TAG,"type --> "+type);
		String code = getIntent().getStringExtra("code");
		String token = getIntent().getStringExtra("token");
		// "type" takes precedence: when both extras are set, "code" and "token" are ignored. When
		// neither is set, no request is made and the WebView is never bound.
		if(!TextUtils.isEmpty(type)){
			mSettingsRequestHelper.getSatelliteInformation(type, new
					TextHttpResponseHandler() {

						@Override
						public void onSuccess(int arg0, Header[] arg1, String arg2) {
							BaseStringResponse response = JsonUtils.fromJson(arg2, BaseStringResponse.class);
							// isSuccess decides between loading the page and showing the toast;
							// the response data string is used directly as the page address.
							if(response.isSuccess()){
								mUrl = response.getData();
								initWebView();
							}else{
								Toast.makeText(mContext, mContext.getResources().getString(R.string.load_error), Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(int arg0, Header[] arg1, String arg2,
								Throwable arg3) {
							Toast.makeText(mContext, mContext.getResources().getString(R.string.load_error), Toast.LENGTH_SHORT).show();
						}
			});
		}else if(!TextUtils.isEmpty(code)){
			mAccountVoucherRequestHelper.getFormulaHelpUrl(token,code, new TextHttpResponseHandler() {

				@Override
				public void onSuccess(int arg0, Header[] arg1, String arg2) {
					BaseStringResponse response = JsonUtils.fromJson(arg2, BaseStringResponse.class);
					if(response.isSuccess()){
						mUrl = response.getData();
						initWebView();
					}else{
						Toast.makeText(mContext, mContext.getResources().getString(R.string.load_error), Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, String arg2,
						Throwable arg3) {
					Toast.makeText(mContext, mContext.getResources().getString(R.string.load_error), Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	/**
	 * 初始化webview
	 */
	private void initWebView() {
		mWebView = (WebView)findViewById(R.id.wv_disclaimer);
		mWebView.loadUrl(mUrl);
		mWebView.getSettings().setJavaScriptEnabled(true);  
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		// Loading the clicked address in the same view and returning true keeps every followed
		// link inside this WebView rather than passing it to another app.
		mWebView.setWebViewClient(new WebViewClient() {  
            @Override  
            public boolean shouldOverrideUrlLoading(WebView view, String url) {  
                view.loadUrl(url);  
                return true;  
            }  
        });
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reloads the stored address when the configuration changes; mWebView is bound only after
		// a successful response has called initWebView.
		mWebView.loadUrl(mUrl);
	}
	
	private void initTitle() {
		mBtnBack = (Button) findViewById(R.id.go_back);
		mTvTitle = (TextView) findViewById(R.id.title);
		mBtnBack.setVisibility(View.VISIBLE);
		// Button监听
		mBtnBack.setOnClickListener(new clickListener());
		mTvTitle.setText(getIntent().getStringExtra("title"));
	}

	/**
	 * Handles only the back button; a click from any other view id matches no case and does
	 * nothing.
	 */
	class clickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.go_back: // 返回
				finish();
				break;
			}
		}
	}

}
