/*
 * Fetches the users who hold a given authority level: getInstance returns the one cached helper
 * after calling getClientInstance, and getUsersWithPermission puts authorityType in the URL path
 * and sends only the token in the body.
 */
package com.welnovo.cw.net;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

public class PermissionRequestHelper extends BaseRequestHelper {
	public static PermissionRequestHelper mPermissionRequestHelper = null;

	private PermissionRequestHelper() {
	};

	public static PermissionRequestHelper getInstance() {
		getClientInstance();
		
		if (mPermissionRequestHelper == null) {
			mPermissionRequestHelper = new PermissionRequestHelper();
		}
		return mPermissionRequestHelper;
	}

	/**
	 * 根据权限级别获取具备此权限的列表
	 *
	 * @param token
	 * @param authorityType
	 * @param helper
	 */
	public void getUsersWithPermission(String token, int authorityType,
			TextHttpResponseHandler helper) {
		// authorityType becomes a path segment, so a value of 2 posts to
		// .../authority/2/users.json.
		String url = "http://ledger.example/UserCenter/authority/" + authorityType
				+ "/users.json";

		RequestParams params = new RequestParams();
		params.put("token", token);
		client.post(url, params, helper);
	}

}
