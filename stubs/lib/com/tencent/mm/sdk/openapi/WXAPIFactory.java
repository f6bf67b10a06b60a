/*
 * Stand-in for the WeChat SDK (see modelbase.BaseReq). WeChat itself is not here: the link it
 * makes registers the app's id, hands no request on (sendReq answers false) and receives nothing
 * back (handleIntent answers false).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class WXAPIFactory {

	private WXAPIFactory() {
	}

	/**
	 * The context and appId go unused here; the SDK's link keeps both.
	 */
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {

			@Override
			public boolean registerApp(String id) {
				return id != null;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				return false;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				return false;
			}
		};
	}
}
