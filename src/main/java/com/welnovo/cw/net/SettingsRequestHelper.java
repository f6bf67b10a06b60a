/*
 * Checks for app version updates and fetches satellite information: getInstance returns the cached
 * helper after calling getClientInstance, getVersionInfo posts type, versionNum and a fixed
 * product value, and getSatelliteInformation posts its version argument under the key type.
 */
package com.welnovo.cw.net;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

public class SettingsRequestHelper extends BaseRequestHelper {
	public static SettingsRequestHelper settingsRequestHelper = null;

	private SettingsRequestHelper() {
	};

	public static SettingsRequestHelper getInstance() {
		getClientInstance();
		if (settingsRequestHelper == null) {
			settingsRequestHelper = new SettingsRequestHelper();
        }
        return settingsRequestHelper;
	}

	/**
	 * 获取版本更新的状态
	 * 
	 * @param type
	 * @param versionNum
	 * @param textHttpResponseHandler
	 */
	public void getVersionInfo(String type, String versionNum,
			TextHttpResponseHandler textHttpResponseHandler) {
		RequestParams params = new RequestParams();
		params.put("type", type);
		params.put("versionNum", versionNum);
		// product is always "UDZ" for a version check; the caller cannot choose it.
		params.put("product", "UDZ");
		client.addHeader("Content-Type",
				"application/x-www-form-urlencoded;charset=UTF-8");
		client.post("http://ledger.example/Akk/basicUserInfoRest/getVersion.json", params, textHttpResponseHandler);
	}

	/**
	 * Get Satellite Information
	 * 获取卫星信息
	 */
	public void getSatelliteInformation(String version, TextHttpResponseHandler textHttpResponseHandler) {
		RequestParams params = new RequestParams();
		// The version argument is sent under the key type.
		params.put("type", version);
		// The timeout is set on client itself before posting rather than carried in the params.
		client.setTimeout(100000);
		client.post("http://ledger.example/Akk/basicUserInfoRest/satellitInfoJump.json", params, textHttpResponseHandler);
	}

}
