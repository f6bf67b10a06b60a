/*
 * Stand-in for the WeChat SDK (see BaseReq): the answer WeChat hands back to the app.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	/** Result codes of errCode. */
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;

	public String openId;

	public abstract int getType();
}
