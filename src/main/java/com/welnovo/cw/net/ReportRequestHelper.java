/*
 * Reads and removes entries from the account summary list: after getInstance returns the cached
 * helper and calls getClientInstance, selectSummary posts the token with classify and type, and
 * deleteSummary posts the token with ids to the update endpoint.
 */
package com.welnovo.cw.net;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

public class ReportRequestHelper extends BaseRequestHelper {

	public static ReportRequestHelper reportRequestHelper = null;

	private ReportRequestHelper() {
	};

	public static ReportRequestHelper getInstance() {
		getClientInstance();
		if (reportRequestHelper == null) {
			reportRequestHelper = new ReportRequestHelper();
		}
		return reportRequestHelper;
	}

	/**
	 * 查询摘要
	 * 
	 * @param token
	 * @param classify
	 * @param type
	 * @param callBack
	 */
	public void selectSummary(String token, int classify, int type, TextHttpResponseHandler callBack) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		// classify and type are both sent as ints, with no range check here.
		params.put("classify", classify);
		params.put("type", type);

		client.post("http://ledger.example/Akk/accountVoucherRest/getAccBs.json", params, callBack);

	}

	/**
	 * 删除摘要
	 * 
	 * @param token
	 * @param ids
	 * @param callBack
	 */
	public void deleteSummary(String token, String ids, TextHttpResponseHandler callBack) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		// ids is sent as a single string exactly as given; no splitting or joining happens in this
		// method.
		params.put("ids", ids);
		// Only the delete request sets the form-urlencoded UTF-8 Content-Type header on client.
		client.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		client.post("http://ledger.example/Akk/accountVoucherRest/updateAccBus.json", params, callBack);

	}

}
