/*
 * Shows the user's invitation QR code and lets them share an invitation link to a WeChat chat or
 * to WeChat Moments. onCreate wires the back button and the two share buttons, then initData reads
 * the token and user name from Sharedpreferences and asks ContactRequestHelper for the code while
 * a progress dialog is shown. A successful response stores the image address and the link target
 * and loads the image. The link target is the state the response callback and onClick share: share
 * clicks are refused until it is set, and otherwise it goes with the user's name and wxApi to
 * ShareShareWeChatUtils.
 */
package com.welnovo.cw.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welnovo.cw.BaseActivity;
import com.welnovo.cw.R;
import com.welnovo.cw.http.utils.JsonUtils;
import com.welnovo.cw.net.ContactRequestHelper;
import com.welnovo.cw.response.RqCodeResponse;
import com.welnovo.cw.utils.CxbDUtils;
import com.welnovo.cw.utils.Sharedpreferences;
import com.welnovo.cw.wxapi.ShareShareWeChatUtils;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.http.Header;

public class InvitationActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout mLLRightMenu;
	private Button go_back;
	private TextView title;
	private ImageButton mInvite;
	private ImageView mIvQRCode;
	private Context mContext;
	private String mToken;
	private Sharedpreferences shared;
	private ContactRequestHelper helper;
	/**
	 * mUrl holds the QR image address and inviteUrl the link target from the same response;
	 * inviteUrl stays null until a fetch succeeds, and onClick treats that null as "not ready".
	 */
	private String mUrl, inviteUrl, name;
	private Button mBtnFriends, mBtnCicle;
	private IWXAPI wxApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitation);
		initTitle();
		initView();
		initData();
		initWeChat();
	}

	private void initWeChat() {
		// The same id is passed to create and to register, and the resulting wxApi is handed to
		// every share call in onClick.
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
	}

	private void initTitle() {
		go_back = (Button) findViewById(R.id.go_back);
		title = (TextView) findViewById(R.id.title);

		go_back.setOnClickListener(this);
		title.setText(getString(R.string.invite_code));
	}

	private void initData() {
		// mContext is first assigned here, so the toasts in the callbacks and in onClick rely on
		// initData having run in onCreate.
		mContext = InvitationActivity.this;
		shared = new Sharedpreferences();
		mToken = shared.getUserToken(mContext);
		// The stored user name is passed unchanged to both share calls.
		name = shared.getDatas(mContext).getUserInfo().getName();
		helper = ContactRequestHelper.getInstance();
		showProgressDialog(getString(R.string.loading));
		// Type 2 requests this screen's code, while InvitationOptionsActivity asks with type 1.
		helper.getRoCode(mToken, 2, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				RqCodeResponse response = JsonUtils.fromJson(responseString,
						RqCodeResponse.class);
				// Only this branch sets inviteUrl, and both share buttons read it, so until this
				// succeeds they share nothing and say the code was not fetched.
				if (true == response.isSuccess()) {
					mUrl = response.getDatas().getImageUrl();
					inviteUrl = response.getDatas().getLinkTarget();
					ImageLoader.getInstance()
							.displayImage(mUrl, mIvQRCode);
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
				dismissProgressDialog();
				Toast.makeText(mContext, "邀请码获取失败", Toast.LENGTH_SHORT).show();

			}
		});
	}

	private void initView() {
		mIvQRCode = (ImageView) findViewById(R.id.mIvQRCode);

		mBtnFriends = (Button) findViewById(R.id.btn_share_friends);
		mBtnCicle = (Button) findViewById(R.id.btn_share_circle);

		mBtnFriends.setOnClickListener(this);
		mBtnCicle.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String sendUrl = null;
		// The back button is exempt from the readiness check so the screen can still be left after
		// a failed fetch.
		if (inviteUrl == null && v.getId() != R.id.go_back) {
			Toast.makeText(mContext, "邀请码获取失败", Toast.LENGTH_SHORT).show();
			return;
		}
		switch (v.getId()) {
		case R.id.btn_share_friends:
			// The check uses WeChat's package name; when WeChat is missing, only a toast is shown
			// and nothing is shared.
			if (CxbDUtils.isInstallWx(mContext, "com.tencent.mm")) {
				// sendUrl is the invitation_url string resource followed by the link target, so a
				// prefix P and a target T give PT; the bare target is passed as well.
				sendUrl = getString(R.string.invitation_url) + inviteUrl;
				ShareShareWeChatUtils.wechatShareWeb(mContext,
						SendMessageToWX.Req.WXSceneSession, inviteUrl, name,
						sendUrl, wxApi);
			} else {
				Toast.makeText(mContext, "您手机上没有安装微信，请下载",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_share_circle:
			if (CxbDUtils.isInstallWx(mContext, "com.tencent.mm")) {
				sendUrl = getString(R.string.invitation_url) + inviteUrl;
				// This is the same call as the friends case except for the timeline scene, which
				// posts to Moments instead of a chat.
				ShareShareWeChatUtils.wechatShareWeb(mContext,
						SendMessageToWX.Req.WXSceneTimeline, inviteUrl, name,
						sendUrl, wxApi);
			} else {
				Toast.makeText(mContext, "您手机上没有安装微信，请下载",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.go_back:
			finish();
			break;
		default:
			break;
		}

	}
}
