/*
 * Offers ways to invite a member: a link sent by SMS or WeChat and shown in a dialog, opening an
 * account directly on UDZHandToHandStaffActivity, and a QR code image loaded on entry. onCreate
 * stores itself in the static getInstance so the hand-to-hand screen can finish it. It then reads
 * the token and user name, registers the app with the WeChat SDK and requests the QR code. SMS and
 * WeChat clicks set mode and request a registration URL for that mode; a reply with result code 0
 * opens UDZInvitationOptionsDialog with the URL and mode. WeChat results that arrive as a new
 * intent pass through onNewIntent to onResp, which toasts the outcome.
 */
package com.welnovo.cw.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welnovo.cw.BaseActivity;
import com.welnovo.cw.R;
import com.welnovo.cw.http.utils.JsonUtils;
import com.welnovo.cw.net.ContactRequestHelper;
import com.welnovo.cw.response.RqCodeResponse;
import com.welnovo.cw.response.StringResponse;
import com.welnovo.cw.utils.Sharedpreferences;
import com.welnovo.cw.view.UDZInvitationOptionsDialog;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.http.Header;

/**
 * U店长邀请方式页面
 * 
 */
public class UDZInvitationOptionsActivity extends BaseActivity implements
		OnClickListener, IWXAPIEventHandler {

	/**
	 * Points at the instance most recently created; UDZHandToHandStaffActivity calls finish() on
	 * it after a successful save.
	 */
	public static UDZInvitationOptionsActivity getInstance = null;
	private Button goBack;
	private TextView title;
	private Context mContext;
	private Sharedpreferences shared;
	private ContactRequestHelper helper;
	private String roCode;
	private String token;
	private String userName = "";
	private ImageView weChat, message, handInHand, dimension;
	private String sendUrl = "";
	/**
	 * Link target taken from the QR code reply, stored next to the image URL.
	 */
	private String inviteUrl;
	/**
	 * Set by each SMS or WeChat click (1 or 2) and read by getUrl when it builds the request.
	 */
	private int mode = 1;// 默认是短信
	/**
	 * Holds the URL from the latest successful registration-URL reply.
	 */
	private String url;
	private IWXAPI wxApi;

	// 微信AppID
	public static final String APP_KEY = "YOUR_WECHAT_APP_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		getInstance = this;
		setContentView(R.layout.activity_invitation_options);

		initData();
		initWeChat();
		initTitle();
		initView();
	}

	private void initData() {
		helper = ContactRequestHelper.getInstance();
		shared = new Sharedpreferences();
		token = shared.getUserToken(mContext);
		userName = shared.getDatas(mContext).getUserInfo().getName();
	}

	// 微信分享功能
	private void initWeChat() {
		// wxApi must exist before any new intent arrives, since onNewIntent passes that intent to
		// it.
		wxApi = WXAPIFactory.createWXAPI(this, APP_KEY);
		wxApi.registerApp(APP_KEY);
	}

	private void initTitle() {
		goBack = (Button) findViewById(R.id.go_back);
		goBack.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.invite_member));
	}

	private void initView() {
		weChat = (ImageView) findViewById(R.id.weChat);
		message = (ImageView) findViewById(R.id.message);// 短信
		handInHand = (ImageView) findViewById(R.id.handInHand);
		dimension = (ImageView) findViewById(R.id.dimension);// U店长二维码

		weChat.setOnClickListener(this);
		message.setOnClickListener(this);
		handInHand.setOnClickListener(this);
		// The QR request starts once the views are bound, because its success callback loads the
		// image into dimension.
		getRoCode();
	}

	/**
	 * 获取U店长二维码
	 */
	private void getRoCode() {
		helper.getRoCode(token, 1, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				RqCodeResponse response = new RqCodeResponse();
				response = JsonUtils.fromJson(responseString,
						RqCodeResponse.class);
				if (response.isSuccess()) {
					roCode = response.getDatas().getImageUrl();
					inviteUrl = response.getDatas().getLinkTarget();
					ImageLoader.getInstance().displayImage(roCode, dimension);
					dismissProgressDialog();
				} else {
					dismissProgressDialog();
					Toast.makeText(mContext, "邀请码获取失败", Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Toast.makeText(mContext, getString(R.string.ro_code_failed),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.weChat:// 微信邀请
			// The mode is set before getUrl because getUrl copies the field when the request
			// starts.
			mode = 2;
			getUrl();
			break;
		case R.id.message:// 短信邀请
			mode = 1;
			getUrl();
			break;
		case R.id.handInHand:// 手递手开户
			// Started without extras, so the staff screen's "id" stays null.
			intent = new Intent(mContext, UDZHandToHandStaffActivity.class);
			startActivity(intent);
			break;
		case R.id.go_back:
			finish();
			break;
		default:
			break;
		}
	}

	/** 获取U店长短信邀请、微信邀请的URL */
	private void getUrl() {
		// The mode of this click, kept for its own response's dialog.
		final int mode = this.mode;
		helper.getRegisterURL(token, mode, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				StringResponse response = new StringResponse();
				response = JsonUtils.fromJson(responseString,
						StringResponse.class);
				// Only result code 0 opens the dialog; the isSuccess check below shows the
				// server's message separately.
				switch (response.getResultCode()) {
				case 0:
					url = response.getDatas();
					UDZInvitationOptionsDialog dialog = new UDZInvitationOptionsDialog(
							mContext, url, mode);
					dialog.show();
					// The dialog can then be closed only through its own controls, not by tapping
					// outside it.
					dialog.setCanceledOnTouchOutside(false);
					break;

				default:
					break;
				}
				if (!response.isSuccess()) {

					Toast.makeText(mContext, response.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {

				Toast.makeText(mContext,
						getString(R.string.response_field), Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	/** 微信邀请分享 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent() calls return this one rather than
		// the launch intent.
		setIntent(intent);
		// The SDK reads the intent and calls back onReq or onResp on this activity.
		wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		System.out.println("=========onReq=============");
	}

	@Override
	public void onResp(BaseResp resp) {
		Toast.makeText(this, "openid = " + resp.openId, Toast.LENGTH_SHORT)
				.show();
		System.out.println("================onResp=================");
		if (resp.getType() == 1) {
			Toast.makeText(this, "code = " + ((SendAuth.Resp) resp).code,
					Toast.LENGTH_SHORT).show();
		}
		String result = "";
		// Maps the SDK error code to a short label; any code other than the three handled gets the
		// default label.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = "成功";
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = "取消";
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = "拒绝";
			break;
		default:
			result = "。。。。";
			break;
		}
		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
	}

	/**
	 * Builds a string from type followed by the current time in milliseconds, or the time alone
	 * when type is null; "img" at 1000 ms gives "img1000".
	 */
	private String buildTraction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
}
