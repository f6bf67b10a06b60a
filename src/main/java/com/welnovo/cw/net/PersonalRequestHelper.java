/*
 * Builds the form requests for the personal centre and posts them through the inherited client:
 * login, registration, logout, the trial account, password recovery and change, and listing,
 * switching, deleting and saving the user's organisations, plus the avatar upload. Callers get the
 * single instance from getInstance, call one method, and receive the server's answer in the
 * handler they pass. No method waits for the response. Each request gets its own RequestParams.
 * The client and its headers live in BaseRequestHelper, so a header set through another helper can
 * still be on the client when a method here posts.
 */
package com.welnovo.cw.net;

import com.welnovo.cw.constants.Consts;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 个人中心: login, registration, password, the user's organisations.
 */
public class PersonalRequestHelper extends BaseRequestHelper {
	/**
	 * The one instance, created on the first getInstance call and returned on every later one.
	 */
	private static PersonalRequestHelper personalRequestHelper = null;

	private PersonalRequestHelper() {
	}

	public static PersonalRequestHelper getInstance() {
		// This runs on every call, even once the helper exists, so the inherited client is set up
		// before any method here can use it.
		getClientInstance();
		if (personalRequestHelper == null) {
			personalRequestHelper = new PersonalRequestHelper();
		}
		return personalRequestHelper;
	}

	/**
	 * 登录
	 * @param code the verification code, asked for after a failed login (resultCode 4)
	 */
	public void login(String mobile, String password, String code, AsyncHttpResponseHandler callback) {
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		params.put("password", password);
		// Sent with every login, so a first attempt passes whatever the caller holds before any
		// code has been asked for.
		params.put("code", code);
		params.put("platformType", Consts.PLATFORM_TYPE);
		client.post(USER_LOGIN, params, callback);
	}

	/**
	 * 注册
	 * @param regType 1, 2 or 3, the kind of user registering
	 */
	public void register(String mobile, String password, String code, int regType, AsyncHttpResponseHandler callback) {
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		params.put("password", password);
		params.put("code", code);
		// The int goes into the form as its decimal text, so 2 is posted as "2".
		params.put("regType", regType);
		client.post(USER_REGISTER, params, callback);
	}

	/** 退出登录 */
	public void logout(String token, AsyncHttpResponseHandler callback) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		client.post(USER_LOGOUT, params, callback);
	}

	/** 体验账号 */
	public void findCyAccount(AsyncHttpResponseHandler callback) {
		// The request carries no fields at all; the server picks the account by itself.
		client.post(FIND_CY_ACCOUNT, new RequestParams(), callback);
	}

	/** 找回密码 */
	public void findPwd(String mobile, String code, String newPwd, AsyncHttpResponseHandler callback) {
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		params.put("code", code);
		// The new password goes under the key "password", as in login and register; changePwd uses
		// oldPwd and newPwd instead.
		params.put("password", newPwd);
		client.post(FIND_PWD, params, callback);
	}

	/** 修改密码 */
	public void changePwd(String token, String oldPwd, String newPwd, AsyncHttpResponseHandler callback) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("oldPwd", oldPwd);
		params.put("newPwd", newPwd);
		client.post(CHANGE_PWD, params, callback);
	}

	/** 用户的账套列表 */
	public void getZT(String token, AsyncHttpResponseHandler callback) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		client.post(GET_ZT, params, callback);
	}

	/** 切换账套 */
	public void selectZT(String token, String orgId, AsyncHttpResponseHandler callback) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("orgId", orgId);
		client.post(SELECT_ZT, params, callback);
	}

	/** 删除账套 */
	public void deleteZT(String token, String orgId, AsyncHttpResponseHandler callback) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("orgId", orgId);
		client.post(DELETE_ZT, params, callback);
	}

	/** 组织的基本信息 */
	public void getUserBasicInfo(String token, String orgId, AsyncHttpResponseHandler callback) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("orgId", orgId);
		client.post(GET_USERBASICINFO_URL, params, callback);
	}

	/**
	 * 保存组织的基本信息
	 * @param orgId null for a new organisation
	 */
	public void updateOrganization(String token, String orgId, String orgName, String contacts, String phone,
			String address, AsyncHttpResponseHandler callback) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		// Only null leaves the key out. An empty string is still posted as orgId.
		if (orgId != null) {
			params.put("orgId", orgId);
		}
		params.put("orgName", orgName);
		params.put("contacts", contacts);
		params.put("phone", phone);
		params.put("address", address);
		client.post(UPDATE_USERBASICINFO_URL, params, callback);
	}

	/** 上传头像 */
	public void uploadIcon(String token, File icon, AsyncHttpResponseHandler callback) throws FileNotFoundException {
		RequestParams params = new RequestParams();
		params.put("token", token);
		// Adding the File is the step that can throw FileNotFoundException, and it happens before
		// anything is sent. It also makes the request a multipart upload.
		params.put("icon", icon);
		// Other helpers leave a form Content-Type on the shared client, which would replace the
		// multipart one.
		client.removeHeader("Content-Type");
		client.post(TAKEN_HEADER, params, callback);
	}
}
