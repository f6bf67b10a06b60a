/*
 * A dialog offering three invitation targets (employee, accountant and boss) plus a close button.
 * When mode is 2, each choice shares the invitation link through WeChat. In any other mode it
 * opens GetPhoneContactActivity with a role code and the url as extras. Every choice dismisses the
 * dialog afterwards. The class also implements the WeChat event handler callbacks and turns a
 * response's error code into a toast.
 */
package com.welnovo.cw.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.welnovo.cw.R;
import com.welnovo.cw.activity.GetPhoneContactActivity;
import com.welnovo.cw.utils.CxbDUtils;
import com.welnovo.cw.utils.Sharedpreferences;
import com.welnovo.cw.wxapi.ShareShareWeChatUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class InvitationOptionsDialog extends Dialog implements View.OnClickListener, IWXAPIEventHandler{
	/**
	 * Extra keys put on the intent to GetPhoneContactActivity. INVITATION carries 3 for employee,
	 * 2 for accountant and 1 for boss.
	 */
	public static final String INVITATION="invitation";
	public static final String URL="url";
	private Context context;
	//关闭按钮
	private ImageButton close;
	//邀请员工按钮
	private Button invitationEmployee;
	//邀请会计按钮
	private Button invitationAccount;
	//邀请老板按钮
	private Button invitationBoss;
	
	private IWXAPI wxApi;
	private String url;
	/**
	 * A value of 2 selects WeChat sharing in onClick; any other value goes through the phone
	 * contact picker.
	 */
	private int mode;
	private Sharedpreferences shared;
	//微信分享使用的变量
	private String sendUrl="";
	private String userName="";
	public InvitationOptionsDialog(Context context,String url,int mode) {
		super(context,R.style.Translucent_NoTitle );
		this.context=context;
		this.url=url;
		this.mode=mode;
		shared = new Sharedpreferences();
		// The API object is created and registered with the same app id in the constructor, before
		// weChatInvitation can send any share.
		wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, otherwise the platform
		// throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_select_invitation_options);
		initView();
	}
	private void initView(){
		close=(ImageButton)findViewById(R.id.close);
		invitationEmployee=(Button)findViewById(R.id.invitationEmployee);
		invitationAccount=(Button)findViewById(R.id.invitationAccount);
		invitationBoss=(Button)findViewById(R.id.invitationBoss);
		close.setOnClickListener(this);
		invitationEmployee.setOnClickListener(this);
		invitationAccount.setOnClickListener(this);
		invitationBoss.setOnClickListener(this);
	}
	
	//微信邀请好友
	private void weChatInvitation(int flag) {
		// The user name is read from stored data and passed into the shared message; sendUrl is
		// the invitation_url string resource followed by url.
		userName = shared.getDatas(context).getUserInfo().getName();
		// 判断微信是否安装，若没安装，提示用户安装微信。
		if(CxbDUtils.isInstallWx(context, "com.tencent.mm")){
			sendUrl=context.getString(R.string.invitation_url)+url;
			ShareShareWeChatUtils.wechatShareWeb(context, 0, url, userName, sendUrl,wxApi);
		}else{
			Toast.makeText(context, "您手机上没有安装微信，请下载",Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void onClick(View v) {
		// The intent is built on every click, including close, but only the non-WeChat branches
		// start it.
		Intent intent=new Intent(context,GetPhoneContactActivity.class);
		switch(v.getId()){
			case R.id.close:
				dismiss();
				break;
			case R.id.invitationEmployee:
				if(mode==2){
					weChatInvitation(3);//微信邀请员工
				}else{
					intent.putExtra(INVITATION, 3);
					intent.putExtra(URL, url);
					context.startActivity(intent);
				}
				dismiss();
				break;
			case R.id.invitationAccount:
				if(mode==2){
					weChatInvitation(2);//微信邀请会计
				}else{
					intent.putExtra(INVITATION, 2);
					intent.putExtra(URL, url);
					context.startActivity(intent);
				}
				dismiss();
				break;
			case R.id.invitationBoss:
				if(mode==2){
					weChatInvitation(1);//微信邀请老板
				}else{
					intent.putExtra(INVITATION, 1);
					intent.putExtra(URL, url);
					context.startActivity(intent);
				}
				dismiss();
				break;
		}
	}
	
	//=================================================微信部分=========================
	@Override
	public void onReq(BaseReq req) {
		System.out.println("=========onReq=============");
	}
	@Override
	public void onResp(BaseResp resp) {
		Toast.makeText(context, "openid = " + resp.openId,Toast.LENGTH_SHORT).show();
		System.out.println("================onResp=================");
		// 1 为授权登录的响应类型
		if (resp.getType() == 1) {
			Toast.makeText(context, "code = " + ((SendAuth.Resp) resp).code,Toast.LENGTH_SHORT).show();
		}
		String result = "";
		// Success, user cancel and denied authorization each get their own text; any other code
		// falls through to the default.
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
		Toast.makeText(context, result, Toast.LENGTH_LONG).show();
	}
}
