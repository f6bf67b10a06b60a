/*
 * Requests a verification code for a mobile number: getInstance returns the single helper after
 * calling getClientInstance, and getCode posts only the mobile, with no token, handing the reply
 * to the callback.
 */
package com.welnovo.cw.net;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class GetCodeHelper extends BaseRequestHelper{
	private static GetCodeHelper getCodeHelper = null;

	private GetCodeHelper() {
	};

	public static GetCodeHelper getInstance() {
		getClientInstance();
		if (getCodeHelper == null) {
			getCodeHelper = new GetCodeHelper();
        }
        return getCodeHelper;
	}

	/**
	 * 获取验证码
	 * @param mobile
	 * @param callback
	 */
	public void getCode(String mobile,AsyncHttpResponseHandler callback){
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		client.post("http://ledger.example/Akk/basicUserInfoRest/createCode.json", params, callback);
	}

}
