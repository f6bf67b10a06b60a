/*
 * Posts the requests that list, save and delete the organisation's reasons (事由) through the
 * inherited client, and passes each answer to the caller's text handler. getInstance creates the
 * single helper and first makes sure the client exists. AddReason is the one method that changes
 * the client's headers.
 */
package com.welnovo.cw.net;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

/**
 * 事由管理: 查询、保存、删除本单位的事由
 */
public class ReasonRequestHelper extends BaseRequestHelper {
	private static ReasonRequestHelper reasonRequestHelper = null;

	private ReasonRequestHelper() {
	}

	public static ReasonRequestHelper getInstance() {
		getClientInstance();
		if (reasonRequestHelper == null) {
			reasonRequestHelper = new ReasonRequestHelper();
		}
		return reasonRequestHelper;
	}

	/**
	 * 查询事由列表
	 * 
	 * @param token
	 * @param helper
	 */
	public void selectReason(String token, TextHttpResponseHandler helper) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		client.post(SELECT_REASON, params, helper);
	}

	/**
	 * 保存事由，id为空时新增
	 * 
	 * @param token
	 * @param content
	 * @param id
	 * @param helper
	 */
	public void AddReason(String token, String content, String id, TextHttpResponseHandler helper) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("content", content);
		// Both null and "" leave the id out, so the server creates a new reason. For example, id
		// "12" updates reason 12.
		if (id != null && !"".equals(id)) {
			params.put("id", id);
		}
		// The header is added to the client itself, not to this one request, so it stays for later
		// posts made through that client. uploadIcon removes it before its multipart upload.
		client.addHeader("Content-Type",
				"application/x-www-form-urlencoded;charset=UTF-8");
		client.post(ADD_REASON, params, helper);
	}

	/**
	 * 删除事由
	 * 
	 * @param token
	 * @param id
	 * @param helper
	 */
	public void deleteReason(String token, String id, TextHttpResponseHandler helper) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("id", id);
		client.post(DELETE_REASON, params, helper);
	}
}
