/*
 * Shows one financial statement as a web page whose URL the server returns, and lets the user
 * switch statements, change the date range or have the report emailed. onCreate reads the range
 * and dateType from the intent, then getDate asks StatementsRequestHelper for the URL and
 * initWebview loads it. The fields startTime, endTime, type and dateType are the shared query
 * state. The title drop-down changes type, and the search button round-trips through
 * StatementsSelectTimeActivity with request code 10 to change the range; each change calls getDate
 * again. sendEmail reuses the same state, so the mailed report matches the one on screen.
 */
package com.welnovo.cw.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.welnovo.cw.BaseActivity;
import com.welnovo.cw.R;
import com.welnovo.cw.adapter.AccountTypeAdapter;
import com.welnovo.cw.http.utils.JsonUtils;
import com.welnovo.cw.net.StatementsRequestHelper;
import com.welnovo.cw.response.CommonDatasResponse;
import com.welnovo.cw.utils.CxbDUtils;
import com.welnovo.cw.utils.DateUtil;
import com.welnovo.cw.utils.Sharedpreferences;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class StatementsActivity extends BaseActivity implements View.OnClickListener{

	private Button go_back;
	private TextView title;
	private StatementsRequestHelper helper;
	private WebView mWebview;
	private Context context;
	/**
	 * onCreate replaces these initial values with the intent extras, and getStringExtra yields
	 * null for an absent extra.
	 */
	private String startTime = DateUtil.getFirstDayOfYear();
	private String endTime = DateUtil.getCurrentDate();
	private String accUrl;
	/**
	 * Falls back to 4 both in onCreate and in onActivityResult when no value is passed.
	 */
	private int dateType;
	private Sharedpreferences sharedpreferences;
	private ImageButton right_btn;
	private String token;
	private ImageButton right_btn_l;
	private Drawable titleRight;
	/**
	 * A new popup is built on each showPopWindow call. The second title tap and an item click both
	 * dismiss it through this field.
	 */
	private PopupWindow popWindow;
	/**
	 * The statement kind sent with every request and email, from 1 to 3. It is derived from the
	 * drop-down position.
	 */
	private int type = 1;
	/**
	 * True while the drop-down is closed. Each title tap flips it and swaps the arrow icon to
	 * match.
	 */
	private boolean mIsCashClick = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_disclaimer);
		context = this;
		helper = StatementsRequestHelper.getInstance();
		sharedpreferences = new Sharedpreferences();
		startTime = getIntent().getStringExtra("startTime");
		endTime = getIntent().getStringExtra("endTime");
		dateType = getIntent().getIntExtra("dateType", 4);
		token = sharedpreferences.getUserToken(context);
		initTitle();
		initView();
		getDate(type,dateType);
	}
	
	private void initTitle(){
    	// setCompoundDrawables draws a drawable only within bounds already set, so every arrow
    	// swap in this class sets the bounds from the drawable's minimum size first.
    	titleRight = getResources().getDrawable(R.drawable.arrow_down_titile);
		titleRight.setBounds(0, 0, titleRight.getMinimumWidth(), titleRight.getMinimumHeight());
    	go_back = (Button)findViewById(R.id.go_back);
    	go_back.setOnClickListener(this);
    	title = (TextView)findViewById(R.id.title);
		title.setText(getString(R.string.balance_table));
		title = (TextView) findViewById(R.id.title);
		title.setCompoundDrawables(null, null, titleRight, null);
		title.setOnClickListener(this);
		right_btn_l = (ImageButton) findViewById(R.id.right_btn_l);
		right_btn_l.setOnClickListener(this);
		right_btn_l.setVisibility(View.VISIBLE);
		right_btn_l.setBackgroundResource(R.drawable.icon_mail);
		right_btn = (ImageButton)findViewById(R.id.right_btn);
		right_btn.setVisibility(View.VISIBLE);
		right_btn.setOnClickListener(this);
		right_btn.setBackgroundResource(R.drawable.title_search);
    	
    }
	
	/**
	 * Order matters because onItemClick turns a list position into type as position+1, so the
	 * third entry requests type 3.
	 */
	private static String[] statemntsType={"资产负债表","利润表","现金流量表"};

	private void initView() {
		mWebview = (WebView) findViewById(R.id.wv_disclaimer);
	}
	
	/**
	 * The request is asynchronous, so its callbacks run after onCreate returns. On success the
	 * datas string becomes the page URL. A non-success response shows the server message, and a
	 * transport failure shows a generic toast; in both cases any page already loaded stays in
	 * place.
	 */
	private void getDate(int type,int datetype){
		helper.getStatments(token, startTime, endTime, type, datetype, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				CommonDatasResponse response = new CommonDatasResponse();
				response = JsonUtils.fromJson(responseString, CommonDatasResponse.class);
				if(response.isSuccess()){
					accUrl = response.getDatas();
					// Settings are reapplied and the new URL is loaded on every successful
					// request, so switching the type or the range replaces the page.
					initWebview();
				}else {
					Toast.makeText(context, response.getMessage().toString(),
							Toast.LENGTH_SHORT).show();
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Toast.makeText(context, getString(R.string.response_field), Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebview(){
		mWebview.getSettings().setJavaScriptEnabled(true);
		mWebview.getSettings().setSupportZoom(true);
		mWebview.getSettings().setBuiltInZoomControls(true);
		// A wide viewport combined with overview mode opens wide report pages zoomed out to the
		// screen width, and pinch zoom is enabled above.
		mWebview.getSettings().setUseWideViewPort(true); 
		mWebview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		mWebview.getSettings().setLoadWithOverviewMode(true);
		mWebview.loadUrl(accUrl);
		Log.e("url:", accUrl);
		mWebview.setWebViewClient(new WebViewClient(){
			@Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		         view.loadUrl(accUrl);
		         return true;
		    }
		});
	}

	@Override
	public void onClick(View v) {
    	switch (v.getId()) {
		// The first tap opens the drop-down with an up arrow, and the next tap closes it and
		// restores the down arrow.
		case R.id.title:
			if (mIsCashClick) {
				titleRight = getResources().getDrawable(
						R.drawable.arrow_up_titile);
				titleRight.setBounds(0, 0,
						titleRight.getMinimumWidth(),
						titleRight.getMinimumHeight());
				title.setCompoundDrawables(null, null, titleRight, null);
				showPopWindow(title);
				mIsCashClick = false;
			} else {
				titleRight = getResources().getDrawable(
						R.drawable.arrow_down_titile);
				titleRight.setBounds(0, 0,
						titleRight.getMinimumWidth(),
						titleRight.getMinimumHeight());
				title.setCompoundDrawables(null, null, titleRight, null);
				mIsCashClick = true;
				if (mIsCashClick) {
					popWindow.dismiss();
				}
			}
			break;
		case R.id.go_back:
			finish();
			break;
		case R.id.right_btn_l:
			// When the stored flag is 1, the email dialog is not opened and a toast is shown
			// instead.
			if(sharedpreferences.ReadIsBalance(context)==1){
				Toast.makeText(context, getString(R.string.not_isBalance), Toast.LENGTH_SHORT).show();
				break;
			}
			isSendEmail(); 
			break;
		case R.id.right_btn:
			// The extra setResult=1 makes the picker hand its range back instead of starting a new
			// StatementsActivity. Request code 10 is matched in onActivityResult.
			Intent time_intent = new Intent(context, StatementsSelectTimeActivity.class);
			time_intent.putExtra("setResult", 1);
			startActivityForResult(time_intent, 10);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * The address is pre-filled from the stored user info when it is neither null nor empty.
	 */
	private void isSendEmail() {
		final Dialog dialog = new Dialog(context,
				R.style.Translucent_NoTitle);
		dialog.setContentView(R.layout.dialog_statement_email);
		Window window = dialog.getWindow();

		final EditText edit_email = (EditText) window
				.findViewById(R.id.edit_email);
		ImageView clearText  = (ImageView) window.findViewById(R.id.clear_text);
		TextView cancel = (TextView) window.findViewById(R.id.cancel);
		TextView confirm = (TextView) window.findViewById(R.id.confirm);
		String email = sharedpreferences.getDatas(this).getUserInfo()
				.getEmail();
		if (email != null && !"".equals(email)) {
			edit_email.setText(email);
		}
		
		clearText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				edit_email.setText("");
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.cancel();
			}
		});

		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String email_content = edit_email.getText().toString();
				// An address that CxbDUtils.isEmail rejects keeps the dialog open for correction.
				// The dialog closes only after sendEmail has been started.
				if (CxbDUtils.isEmail(email_content)) {
					sendEmail(email_content);
					dialog.cancel();
				} else {
					Toast.makeText(context,
							getString(R.string.basicinfo_email_err_msg), Toast.LENGTH_SHORT).show();
				}

			}
		});
		// Touches outside the dialog do not close it, so it closes through the cancel or confirm
		// handlers.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	private void sendEmail(String email_content) {
		// The progress dialog is dismissed on every path: success, server error or transport
		// failure.
		showProgressDialog(getString(R.string.loading));
		helper.sendEmail(token, startTime, endTime, type,email_content,
				dateType, new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						CommonDatasResponse response = new CommonDatasResponse();
						response = JsonUtils.fromJson(responseString,
								CommonDatasResponse.class);
						if (response.isSuccess()) {
							dismissProgressDialog();
							Toast.makeText(context, getString(R.string.send_email_success),
									Toast.LENGTH_SHORT).show();
						} else {
							dismissProgressDialog();
							Toast.makeText(context, response.getMessage()
									.toString(), Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Log.e("emailError:", throwable.toString());
						dismissProgressDialog();
						Toast.makeText(context, getString(R.string.response_field),
								Toast.LENGTH_SHORT).show();
					}
				});

	}
	
	// 显示PopupWindow
		private void showPopWindow(View view) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View vPopWindow = inflater.inflate(
					R.layout.dialog_account_type, null, false);
			vPopWindow.setAlpha(80);

			ListView mListView = (ListView) vPopWindow
					.findViewById(R.id.lv_account_type);
			// A full-size popup holding the list. Its background, focus and outside-touch settings
			// are applied below, before showAsDropDown.
			popWindow = new PopupWindow(vPopWindow, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, false);
			AccountTypeAdapter mAdapter = new AccountTypeAdapter(context,
					statemntsType);
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Position 0 maps to type 1, so choosing the second entry sends type 2 and
					// retitles the screen with that entry's name.
					type = position+1;
					title.setText(statemntsType[position]);
					// The page reloads at once, keeping the current date range and dateType.
					getDate(type,dateType);
					titleRight = getResources().getDrawable(
							R.drawable.arrow_down_titile);
					titleRight.setBounds(0, 0,
							titleRight.getMinimumWidth(),
							titleRight.getMinimumHeight());
					title.setCompoundDrawables(null, null, titleRight, null);
					mIsCashClick = true;
					if (mIsCashClick) {
						popWindow.dismiss();
					}
				}
			});

			popWindow.setBackgroundDrawable(new BitmapDrawable());
			popWindow.setTouchable(true);
			popWindow.setFocusable(true);
			popWindow.setOutsideTouchable(true);
			// 设置好参数之后再show
			popWindow.showAsDropDown(view);
		}
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			// Only request 10 from the search button is handled. When the picker closes through
			// go_back, data is null and the current range is kept.
			switch (requestCode) {
			case 10:
				if (data != null) {
					startTime = data.getStringExtra("startTime");
					endTime = data.getStringExtra("endTime");
					dateType = data.getIntExtra("dateType", 4);
					getDate(type, dateType);
				}
				break;
			default:
				break;
			}

			super.onActivityResult(requestCode, resultCode, data);
		}

}
