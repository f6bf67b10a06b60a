/*
 * Lists and submits user feedback: getInstance returns the cached helper after calling
 * getClientInstance, showOpinion posts a token and a page index, and addOpinion posts the token
 * with the feedback content.
 */
package com.welnovo.cw.net;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

public class OpinionManagerHelper extends BaseRequestHelper {
	private static OpinionManagerHelper opinionManagerHelper = null;

	private OpinionManagerHelper() {
	};

	public static OpinionManagerHelper getInstance() {
		getClientInstance();
		if (opinionManagerHelper == null) {
			opinionManagerHelper = new OpinionManagerHelper();
        }
        return opinionManagerHelper;
	}

	/**
	 * 查看建议列表
	 * 
	 * @param token
	 * @param page
	 * @param helper
	 */
	public void showOpinion(String token, int page, TextHttpResponseHandler helper) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		// The page argument is sent under the key pageIndex.
		params.put("pageIndex", page);
		client.post("http://ledger.example/Akk/basicUserInfoRest/getUserFeedback.json", params, helper);
	}

	/**
	 * 添加建议内容
	 * 
	 * @param token
	 * @param content
	 * @param helper
	 */
	public void addOpinion(String token, String content,
			TextHttpResponseHandler helper) {
		RequestParams parmas = new RequestParams();
		parmas.put("token", token);
		parmas.put("content", content);
		// Only addOpinion sets the form-urlencoded UTF-8 Content-Type header on client before
		// posting; showOpinion posts without setting it.
		client.addHeader("Content-Type",
				"application/x-www-form-urlencoded;charset=UTF-8");
		client.post("http://ledger.example/Akk/basicUserInfoRest/updateUserFeedback.json", parmas, helper);
	}

}
