/*
 * Builds form parameters for the agency bookkeeping demander and supplier endpoints and for
 * supplier account creation, then posts them through the inherited client, which hands every
 * response to the caller's handler. Each method creates its own RequestParams and always puts the
 * token. Optional fields are added only when non-empty. Some methods put the record id into the
 * URL path instead of the body. Callers get the one instance from getInstance, which calls
 * getClientInstance first. No method returns a value; results arrive only through the handler.
 */
package com.welnovo.cw.net;

import android.text.TextUtils;

import com.welnovo.cw.bean.BusinessBean;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

public class BussinessQueryHelper extends BaseRequestHelper {
	
	 /**
	  * Public and non-final, so other code can read or replace the cached instance directly;
	  * getInstance creates a new one only when this is null.
	  */
	 public static BussinessQueryHelper bussinessQueryHelper = null;
	 
	 private BussinessQueryHelper() {
	};
	
	 /**
	  * Creates the instance the first time it finds null and returns that same object afterwards;
	  * getClientInstance runs on every call, not only the first.
	  */
	 public static BussinessQueryHelper getInstance() {
			getClientInstance();
			if (bussinessQueryHelper == null) {
				bussinessQueryHelper = new BussinessQueryHelper();
	        }
	        return bussinessQueryHelper;
	 }
	
	 
	 /**
		 * 获取业务信息列表
		 *
		 * @param token
		 * @param status
		 * @param currentPage
		 * @param pageSize
		 * @param handler
		 */
	 public void businessQuery(String token, int status,int currentPage,int pageSize,TextHttpResponseHandler handler) {
			// All four values are always sent, with status, currentPage and pageSize put as ints;
			// no value is checked or defaulted here.
			RequestParams params = new RequestParams();
			params.put("token", token);
			params.put("status", status);
			params.put("currentPage", currentPage);
			params.put("pageSize", pageSize);
			client.post("http://ledger.example/Akk/agencyBookkeeping/demander/list.json", params,handler);
	 }
	 
	 /**
		 * 供应商账号查询
		 *
		 * @param token
		 * @param orgId
		 * @param currentPage
		 * @param pageSize
		 * @param handler
		 */
		public void businessQueryOfAccount(String token,String orgId,
				int currentPage,int pageSize,TextHttpResponseHandler handler) {
			// Same paging shape as businessQuery, but keyed by orgId and posted to the supplier
			// list endpoint; orgId is put with no emptiness check.
			RequestParams params = new RequestParams();
			params.put("token", token);
			params.put("orgId", orgId);
			params.put("currentPage", currentPage);
			params.put("pageSize", pageSize);
			client.post("http://ledger.example/Akk/agencyBookkeeping/supplier/list.json", params, handler);
		}

	
	 /**
		 * 保存业务详情
		 *
		 * @param token
		 * @param businessBean
		 * @param handler
		 */
	 public void saveBusiness(String token,BusinessBean businessBean,TextHttpResponseHandler handler){
			RequestParams params = new RequestParams();
			params.put("token", token);
			// Every bean field is optional. TextUtils.isEmpty treats null and "" alike, so an
			// unset field is left out of the request rather than sent blank. businessBean itself
			// must be non-null, because its getters are called without a check.
			if (!TextUtils.isEmpty(businessBean.getId())) {
				params.put("id", businessBean.getId());
			}
			if (!TextUtils.isEmpty(businessBean.getAccountingBusinessId())) {
				params.put("accountingBusinessId", businessBean.getAccountingBusinessId());
			}
			if (!TextUtils.isEmpty(businessBean.getPhotoCount())) {
				params.put("photoCount", businessBean.getPhotoCount());
			}
			if (!TextUtils.isEmpty(businessBean.getMoney())) {
				params.put("money", businessBean.getMoney());
			}
			if (!TextUtils.isEmpty(businessBean.getMoneyMode())) {
				params.put("moneyMode", businessBean.getMoneyMode());
			}
			if (!TextUtils.isEmpty(businessBean.getRemark())) {
				params.put("remark", businessBean.getRemark());
			}
			// Photo paths are joined with commas and no trailing comma: paths "a" and "b" give
			// "a,b", and a single path "a" gives "a". A null or empty list leaves photoArray out
			// of the request entirely.
			if(businessBean.getAgencyBookkeepingPhotos() != null&& businessBean.getAgencyBookkeepingPhotos().size() > 0) {
				String photoArray = "";
				for (int i = 0; i < businessBean.getAgencyBookkeepingPhotos().size(); ++i) {
					photoArray += businessBean.getAgencyBookkeepingPhotos().get(i).getPhotoPath();
					if (i < businessBean.getAgencyBookkeepingPhotos().size() - 1) {
						photoArray += ",";
					}
				}
				params.put("photoArray", photoArray);
			}
			client.post("http://ledger.example/Akk/agencyBookkeeping/demander/save.json", params, handler);
	 }
	 
	 /**
		 * 获取业务信息详情
		 *
		 * @param token
		 * @param id
		 * @param handler
		 */
	 public void getBusinessDetail(String token,String id,TextHttpResponseHandler handler){
			// Only the token goes in the body; id is placed in the URL path, so id "42" posts to
			// .../demander/detail/42.json.
			RequestParams params = new RequestParams();
			params.put("token", token);
			client.post("http://ledger.example/Akk/agencyBookkeeping/demander/detail/"+id+".json", params, handler);
	 }
	 
	 /**
		 * 审核不通过
		 *
		 * @param token
		 * @param id
		 * @param rejectDescription
		 * @param handler
		 */
	 public void rejectBusiness(String token,String id,String rejectDescription,TextHttpResponseHandler handler){
			RequestParams params = new RequestParams();
			params.put("token", token);
			// The reject reason is optional, and an empty one sends only the token. The id is
			// joined into the path after a "reject-" prefix, not after a slash as in the detail
			// and delete paths.
			if (!TextUtils.isEmpty(rejectDescription)) {
				params.put("rejectDescription", rejectDescription);
			}
			String url= "http://ledger.example/Akk/agencyBookkeeping/supplier/reject-"+id+".json";
			client.post(url, params, handler);
	 }
	 
	 /**
		 * 删除一条信息
		 *
		 * @param token
		 * @param id
		 * @param handler
		 */
	 public void deleteBusiness(String token,String id,AsyncHttpResponseHandler handler){
			// Accepts any AsyncHttpResponseHandler, not only text handlers; as in
			// getBusinessDetail, id goes in the path and only the token in the body.
			RequestParams params = new RequestParams();
			params.put("token", token);
			String url= "http://ledger.example/Akk/agencyBookkeeping/demander/delete/"+id+".json";
			client.post(url, params, handler);
	 }
	 /**
		 * 获取待办事项
		 *
		 * @param token
		 * @param handler
		 */
	 public void getBacklogMatters(String token,AsyncHttpResponseHandler handler){
			// Sends nothing but the token to the supplier organization list endpoint.
			RequestParams params = new RequestParams();
			params.put("token", token);
			client.post("http://ledger.example/Akk/agencyBookkeeping/supplier/organization/list.json", params, handler);
	 }

	 /**
		 * 创建供应商的账号
		 * @param token
		 * @param customerOrgId
		 * @param mobile
		 * @param password
		 * @param role
		 * @param userName
		 * @param customerUserId
		 * @param handler
		 */
		public void createUser(String token,String customerOrgId,String mobile,String password,String role,String userName,String customerUserId, AsyncHttpResponseHandler handler) {
			// customerOrgId and mobile are always sent; password, role, userName and
			// customerUserId are sent only when non-empty.
			RequestParams params = new RequestParams();
			params.put("token", token);
			params.put("customerOrgId", customerOrgId);
			params.put("mobile", mobile);
			// A password equal to the literal "******" is skipped just as an empty one is, so that
			// value never reaches the server as a password.
			if (!TextUtils.isEmpty(password)&& !"******".equals(password)) {
				params.put("password", password);
			}
			if (!TextUtils.isEmpty(role)) {
				params.put("role", role);
			}
			if (!TextUtils.isEmpty(userName)) {
				params.put("userName", userName);
			}
			if (!TextUtils.isEmpty(customerUserId)) {
				params.put("customerUserId", customerUserId);
			}
			client.post("http://ledger.example/UserCenter/organization/supplier/createUserForCustomer.json", params, handler);
		}
}
