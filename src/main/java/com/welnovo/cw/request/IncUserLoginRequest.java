/*
 * Holds the stored session: token, mobile and id, plus the full session object from the login
 * answer.
 */
package com.welnovo.cw.request;

import com.welnovo.cw.response.BaseStringResponse;

/**
 * The stored session as Sharedpreferences reads it back.
 */
public class IncUserLoginRequest {

	private String token;

	private String mobile;

	private String id;

	/**
	 * This is the session object nested in BaseStringResponse, so the user, the organisation and
	 * the original unit are stored with it.
	 */
	private BaseStringResponse.Datas datas;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public BaseStringResponse.Datas getDatas() {
		return datas;
	}

	public void setDatas(BaseStringResponse.Datas datas) {
		this.datas = datas;
	}
}
