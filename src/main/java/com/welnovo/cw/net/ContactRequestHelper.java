/*
 * Posts requests for contact and employee data (list, detail, save or update, delete), SMS
 * invitations, registration links, QR codes and authority updates through the inherited client,
 * with each reply going to the caller's handler. Most methods reuse the instance field params,
 * replacing it with a fresh RequestParams at the start of each call; setContactPermission builds a
 * local one instead. Several methods add a form-urlencoded UTF-8 Content-Type header on client
 * before posting. getInstance returns the single instance and calls getClientInstance each time.
 */
package com.welnovo.cw.net;

import com.welnovo.cw.request.SaveContactDetailRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 获取联系人信息的帮助类
 *
 */
public class ContactRequestHelper extends BaseRequestHelper {
	private static ContactRequestHelper contactRequestHelper = null;
	/**
	 * Reassigned at the top of every method that uses it, so it only ever holds the parameters of
	 * the most recent request built through that method.
	 */
	private RequestParams params;

	private ContactRequestHelper() {
	};

	/**
	 * Creates the instance on first use and returns the cached one afterwards; getClientInstance
	 * is called every time, before the null check.
	 */
	public static ContactRequestHelper getInstance() {
		getClientInstance();
		if (contactRequestHelper == null) {
			contactRequestHelper = new ContactRequestHelper();
        }
        return contactRequestHelper;
	}

	/**
	 * 获取联系人的列表
	 *
	 * @param token
	 * @param callback
	 */
	public void getContactList(String token,
                               AsyncHttpResponseHandler callback) {
		params = new RequestParams();
		params.put("token", token);
		client.post("http://ledger.example/UserCenter/organization/emlopyee/list.json", params, callback);
	}

	/**
	 * 获取联系人详细信息
	 *
	 * @param token
	 * @param userinfoId
	 * @param callback
	 */
	public void getContacrDetail(String token, String userinfoId,
                                 AsyncHttpResponseHandler callback) {
		// userinfoId goes into the URL path, so "7" posts to .../emlopyee/7.json; the body carries
		// only the token.
		params = new RequestParams();
		params.put("token", token);
		client.post("http://ledger.example/UserCenter/organization/emlopyee/" + userinfoId + ".json",
				params, callback);
	}

	/**
	 * 发送短信
	 *
	 * @param token
	 * @param phones
	 * @param content
	 * @param mode
	 * @param url
	 * @param callback
	 */
	public void sendMsg(String token, String phones, String content, int mode,
                        String url, AsyncHttpResponseHandler callback) {
		// url and content are percent-encoded as UTF-8 before they are put in params. If the
		// charset lookup throws, the stack trace is printed and the raw, unencoded values are sent
		// instead.
		try {
			url = URLEncoder.encode(url, "utf8");
			content = URLEncoder.encode(content, "utf8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		params = new RequestParams();
		params.put("token", token);
		params.put("mobiles", phones);
		params.put("content", content);
		// The mode argument is sent under the key role.
		params.put("role", mode);
		params.put("url", url);
		client.addHeader("Content-Type",
				"application/x-www-form-urlencoded;charset=UTF-8");
		client.post("http://ledger.example/UserCenter/invitation/internal/sendSms.json", params, callback);
	}

	/**
	 * 保存和更新联系人
	 *
	 * @param param
	 * @param callback
	 */
	public void saveOrUpdate(SaveContactDetailRequest param,
                             AsyncHttpResponseHandler callback) {
		params = new RequestParams();
		params.put("token", param.getToken());
		// id and password are left out when null or empty; every other field is always put,
		// whatever its value.
		if (param.getId() != null && !"".equals(param.getId())) {
			params.put("id", param.getId());
		}
		params.put("mobile", param.getMobile());
		if (param.getPassword() != null && !"".equals(param.getPassword())) {
			params.put("password", param.getPassword());
		}
		params.put("name", param.getName());
		params.put("departmentIds", param.getDepartmentIds());
		params.put("accounting", param.getAccounting());
		params.put("employee", param.getEmployee());
		params.put("boss", param.getBoss());
		params.put("applyAuthorityType", param.getApplyAuthorityType());
		params.put("debtAuthorityType", param.getDebtAuthorityType());
		params.put("projectAuthorityType", param.getProjectAuthorityType());
		params.put("applyMaxMoney", param.getApplyMaxMoney());
		params.put("debtMaxMoney", param.getDebtMaxMoney());
		client.addHeader("Content-Type",
				"application/x-www-form-urlencoded;charset=UTF-8");
		client.post("http://ledger.example/UserCenter/organization/emlopyee/saveOrUpdate.json", params, callback);
	}

	/**
	 * 授权预警
	 *
	 * @param token
	 * @param add
	 * @param users
	 * @param type
	 * @param maxMoney
	 * @param callback
	 */
	public void setContactPermission(String token, boolean add, String users,
                                     int type, String maxMoney, TextHttpResponseHandler callback) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("add", add);
		params.put("users", users);
		params.put("type", type);
		// Type 3 is the only case that sends no maxMoney; any other type includes it, even when it
		// is null or empty.
		if (type != 3) {
			params.put("maxMoney", maxMoney);
		}
		client.addHeader("Content-Type",
				"application/x-www-form-urlencoded;charset=UTF-8");
		client.post("http://ledger.example/UserCenter/authority/update.json", params, callback);
	}

	/**
	 * 获取注册的链接
	 *
	 * @param token
	 * @param mode
	 * @param callback
	 */
	public void getRegisterURL(String token, int mode,
                               AsyncHttpResponseHandler callback) {
		params = new RequestParams();
		params.put("token", token);
		// Here mode is sent under its own key, whereas sendMsg sends its mode under role.
		params.put("mode", mode);
		client.post("http://ledger.example/UserCenter/invitation/internal/registerUrl.json", params, callback);
	}

	/**
	 * 获取联系人二维码
	 *
	 * @param token
	 * @param type
	 * @param callback
	 */
	public void getRoCode(String token, int type,
                          AsyncHttpResponseHandler callback) {
		params = new RequestParams();
		params.put("token", token);
		params.put("type", type);
		client.post("http://ledger.example/UserCenter/invitation/rqCode.json", params, callback);
	}

	/**
	 * 删除员工对应的联系人
	 *
	 * @param token
	 * @param userinfoId
	 * @param callback
	 */
	public void deleteEmp(String token, String userinfoId,
                          AsyncHttpResponseHandler callback) {
		params = new RequestParams();
		params.put("token", token);
		// The id is sent in the body as userInfoId, not in the path as getContacrDetail does.
		params.put("userInfoId", userinfoId);
		client.post("http://ledger.example/UserCenter/organization/emlopyee/delete.json", params, callback);
	}

}
