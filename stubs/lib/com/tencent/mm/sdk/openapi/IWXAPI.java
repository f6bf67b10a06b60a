/*
 * Stand-in for the WeChat SDK (see modelbase.BaseReq): the app's link to WeChat.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	/** Hands a request to WeChat; false when it could not be handed on. */
	boolean sendReq(BaseReq req);

	/** Dispatches what WeChat sent in the intent to the handler; false when it holds nothing. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
