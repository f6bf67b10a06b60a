/*
 * Wraps a link, a title and a description into a WeChat webpage message and sends it through an
 * IWXAPI that the caller has registered. The return value only reports whether the request was
 * handed over, not whether sharing succeeded.
 */
package com.welnovo.cw.wxapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

/**
 * 微信分享工具类
 */
public class ShareShareWeChatUtils {

	/**
	 * 分享网页到微信
	 *
	 * @param context     上下文
	 * @param scene       SendMessageToWX.Req.WXSceneSession (好友) 或 WXSceneTimeline (朋友圈)
	 * @param url         网页链接
	 * @param title       标题
	 * @param description 描述
	 * @param wxApi       已注册的微信接口
	 * @return 是否已交给微信
	 */
	public static boolean wechatShareWeb(Context context, int scene, String url, String title, String description,
			IWXAPI wxApi) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction only has to tell requests apart, so the current time in milliseconds
		// gives each call its own.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = scene;
		return wxApi.sendReq(req);
	}
}
