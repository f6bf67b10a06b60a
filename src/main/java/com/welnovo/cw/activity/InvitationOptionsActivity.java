/*
 * Member invitation screen offering three ways to invite: WeChat, message and hand-to-hand.
 * onCreate stores the instance in the static getInstance, reads the token and user name, registers
 * the WeChat API, wires the title and the three image buttons, and initView then requests the QR
 * code with type 1 and shows it in the dimension view. The WeChat and message clicks set mode to 2
 * or 1 and ask the server for a register URL for that mode; result code 0 opens an
 * InvitationOptionsDialog with that URL and mode. As an IWXAPIEventHandler, the activity passes
 * new intents to wxApi, which reports back through onReq and onResp, and onResp shows the outcome
 * as toasts.
 */
package com.welnovo.cw.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.welnovo.cw.view.InvitationOptionsDialog;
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
 * 会员邀请界面
 *
 */
public class InvitationOptionsActivity extends BaseActivity implements
		View.OnClickListener, IWXAPIEventHandler {

	private Context mContext;
	/**
	 * Assigned to the current instance in onCreate, so code outside this class can reach the live
	 * screen.
	 */
	public static InvitationOptionsActivity getInstance = null;
	private IWXAPI wxApi;
	private Button goBack;
	private TextView title;
	private String token;
	private ContactRequestHelper helper;
	private String roCode;
	private Sharedpreferences shared;
	private ImageView dimension;
	private String url;
	private String inviteUrl;
	private String userName = "";
	private String sendUrl = "";
	private ImageView weChat;
	private ImageView message;
	private ImageView handInHand;
	/**
	 * This is the mode sent with getRegisterURL and passed to the dialog: 1 for the message button
	 * and 2 for WeChat. It starts at 1.
	 */
	private int mode = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		getInstance = this;
		setContentView(R.layout.activity_invitation_options);
		// initData must run before initView, because initView starts getRoCode, which reads helper
		// and token.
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

	private void initWeChat() {
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
	}

	/**
	 * 初始化标题头
	 */
	private void initTitle() {
		goBack = (Button) findViewById(R.id.go_back);
		goBack.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.invite_member));
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		weChat = (ImageView) findViewById(R.id.weChat);
		message = (ImageView) findViewById(R.id.message);
		handInHand = (ImageView) findViewById(R.id.handInHand);
		dimension = (ImageView) findViewById(R.id.dimension);
		weChat.setOnClickListener(this);
		message.setOnClickListener(this);
		handInHand.setOnClickListener(this);
		getRoCode();
	}

	/**
	 * 获取二维码
	 */
	private void getRoCode() {
		// Type 1 selects the member invitation code. On success the image address goes to roCode
		// and is loaded into the dimension view.
		helper.getRoCode(token, 1, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				RqCodeResponse response = new RqCodeResponse();
				response = JsonUtils.fromJson(responseString,
						RqCodeResponse.class);
				if (true == response.isSuccess()) {
					roCode = response.getDatas().getImageUrl();
					inviteUrl = response.getDatas().getLinkTarget();
					ImageLoader.getInstance()
							.displayImage(roCode, dimension);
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
				// A network failure shows the ro_code_failed string resource, while a server
				// refusal in onSuccess shows fixed text instead.
				Toast.makeText(mContext,
						getString(R.string.ro_code_failed),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.weChat:
			// getUrl keeps the mode of its own click, so each response's dialog gets the mode its
			// link was asked for, whatever is clicked before it arrives.
			mode = 2;
			getUrl();
			break;
		case R.id.message:
			mode = 1;
			getUrl();
			break;
		case R.id.handInHand:
			intent = new Intent(mContext, HandToHandContactActivity.class);
			startActivity(intent);
			break;
		case R.id.go_back:
			finish();
			break;
		default:
			break;
		}
	}
	private void getUrl() {
		// The local shadows the field, so the handler below reads this copy and not the field.
		final int mode = this.mode;
		helper.getRegisterURL(token,mode, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				StringResponse response = JsonUtils.fromJson(responseString,
						StringResponse.class);
				// Only result code 0 opens the dialog with the returned URL; any other code goes
				// straight on to the isSuccess check below.
				switch (response.getResultCode()) {
				case 0:
					url = response.getDatas();
					InvitationOptionsDialog dialog = new InvitationOptionsDialog(mContext,url, mode);
					dialog.show();
					// Touches outside the dialog no longer close it, so the user must leave
					// through the dialog's own controls.
					dialog.setCanceledOnTouchOutside(false);
					break;

				default:
					break;

				}
				// Any response whose isSuccess is false shows the server's own message; how that
				// flag relates to result code 0 is up to StringResponse.
				if(!response.isSuccess()){
					Toast.makeText(mContext, response.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Toast.makeText(mContext,
						getString(R.string.response_field), Toast.LENGTH_SHORT).show();
			}
		});
		
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// wxApi parses the intent and, if it holds a WeChat callback, calls onReq or onResp on
		// this activity.
		wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		System.out.println("=========onReq=============");
	}

	@Override
	public void onResp(BaseResp resp) {
		// Every response first shows its openId, and up to two more toasts follow: the auth code
		// and the result word.
		Toast.makeText(this, "openid = " + resp.openId, Toast.LENGTH_SHORT)
				.show();

		System.out.println("================onResp=================");

		// 1: response to a SendAuth request
		if (resp.getType() == 1) {
			Toast.makeText(this, "code = " + ((SendAuth.Resp) resp).code,
					Toast.LENGTH_SHORT).show();
		}

		String result;

		// OK, user cancel and auth denied each map to their own word, and every other error code
		// shows placeholder text.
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
	 * Returns the current time in milliseconds, prefixed by type when type is not null; for
	 * example, type "web" at 1000 ms gives "web1000", and a null type gives "1000".
	 */
	private String buildTraction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

}
