/*
 * Sends department-management requests to the user-center service through one lazily created
 * helper. Each method builds form parameters starting with the token and usually skips optional
 * fields that are null or empty. It posts through the client inherited from BaseRequestHelper, and
 * the result reaches the caller's TextHttpResponseHandler asynchronously. The detail call puts the
 * department id into the URL path instead of the parameters. Nothing is stored between calls apart
 * from the single instance and the shared client.
 */
package com.welnovo.cw.net;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

public class AdminRequestHelper extends BaseRequestHelper {
	private static final String TAG = AdminRequestHelper.class.getSimpleName();
	/**
	 * Created lazily by getInstance; the private constructor leaves no other way to obtain the
	 * helper.
	 */
	private static AdminRequestHelper mAdminRequestHelper = null;

	private AdminRequestHelper() {
	}

	public static AdminRequestHelper getInstance() {
		// getClientInstance runs on every call, before the null check, not just on first creation.
		getClientInstance();
		if (mAdminRequestHelper == null) {
			mAdminRequestHelper = new AdminRequestHelper();
		}
		return mAdminRequestHelper;
	}
	
	/**
	 * 查询部门列表
	 * 
	 * @param token
	 * @param textHttpResponseHandler
	 */
	public void getDepartmentList(String token,
			TextHttpResponseHandler textHttpResponseHandler) {
		// Sends only the token. The overload below posts to the same endpoint and matches this one
		// when isGetSubDepartment is false.
		RequestParams params = new RequestParams();
		params.put("token", token);
		client.post("http://api.example/UserCenter/organization/department/list.json", params,
				textHttpResponseHandler);
	}

	/**
	 * 查询部门列表(可按父部门查询下级部门)
	 * 
	 * @param token
	 * @param textHttpResponseHandler
	 */
	public void getDepartmentList(String token, String parentId, boolean isGetSubDepartment,
			TextHttpResponseHandler textHttpResponseHandler) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		// parentId is read only when the flag is true; otherwise it is ignored, whatever its
		// value.
		if (isGetSubDepartment)
			params.put("parentDepartment.id", parentId);
		client.post("http://api.example/UserCenter/organization/department/list.json", params,
				textHttpResponseHandler);
	}

	/**
	 * 增加或修改部门
	 * 
	 * @param token
	 * @param id
	 * @param parentDepartmentId
	 * @param name
	 * @param textHttpResponseHandler
	 */
	public void saveOrUpdateDepartment(String token, String id,
			String parentDepartmentId, String name,
			TextHttpResponseHandler textHttpResponseHandler) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		// id, parent id and name are each sent only when non-empty. Because the literal's equals
		// is called first, a null value never throws even though the null test comes second.
		if(!"".equals(id) && null != id)
			params.put("id", id);
		if(!"".equals(parentDepartmentId) && null != parentDepartmentId)	
			params.put("parentDepartmentId", parentDepartmentId);
		if(!"".equals(name) && null != name)	
			params.put("name", name);
		// The UTF-8 form content type is added on the shared client rather than on this request
		// alone.
		client.addHeader("Content-Type",
				"application/x-www-form-urlencoded;charset=UTF-8");
		client.post("http://api.example/UserCenter/organization/department/saveOrUpdate.json", params,
				textHttpResponseHandler);
	}
	/**
	 * 删除部门
	 * 
	 * @param token 用户登陆凭证
	 * @param departmentId
	 * 
	 * @param textHttpResponseHandler
	 */
	public void deleteDepartment(String token, String departmentId,
			TextHttpResponseHandler textHttpResponseHandler) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("departmentId", departmentId);
		client.post("http://api.example/UserCenter/organization/department/delete.json", params,
				textHttpResponseHandler);
	}
	
	/**
	 *  更新部门的父部门
	 * 
	 * @param token
	 * @param departmentId 需要修改的部门id
	 * @param parentDepartmentId
	 * @param textHttpResponseHandler
	 */
	public void updateParentDepartment(String token, String departmentId,
			String parentDepartmentId,
			TextHttpResponseHandler textHttpResponseHandler) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("departmentId", departmentId);
		// departmentId is always sent, while the parent id is left out when it is null or empty.
		if(parentDepartmentId != null && !"".equals(parentDepartmentId))			
			params.put("parentDepartmentId", parentDepartmentId);
		client.post("http://api.example/UserCenter/organization/department/updateParentDepartment.json", params,
				textHttpResponseHandler);
	}
	
	/**
	 * 查询部门和部门负责人 以及部门成员
	 * 
	 * @param token
	 * @param departmentId
	 * @param textHttpResponseHandler
	 */
	public void getDepartmentDetail(String token, String departmentId,
			TextHttpResponseHandler textHttpResponseHandler) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		// The department id is concatenated into the URL path, so the token is the only form
		// parameter.
		String url = "http://api.example/UserCenter/organization/department/" + departmentId
				+ ".json";
		client.post(url, params,
				textHttpResponseHandler);
	}
	
	/**
	 * 更新部门负责人
	 * 
	 * @param token
	 * @param departmentId
	 * @param userInfoId
	 * @param isLeader
	 * @param textHttpResponseHandler
	 */
	public void updateLeader(String token, String departmentId, String userInfoId,
			String isLeader, TextHttpResponseHandler textHttpResponseHandler) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("departmentId", departmentId);
		params.put("userInfoId", userInfoId);
		// isLeader is passed as the caller's string, without conversion or validation.
		params.put("isLeader", isLeader);
		client.post("http://api.example/UserCenter/organization/department/updateLeader.json", params,
				textHttpResponseHandler);
	}

	/**
	 * 修改部门成员
	 * 
	 * @param token
	 * @param add
	 * @param departmentId
	 * @param userInfoIds
	 * @param textHttpResponseHandler
	 */
	public void updateDeptMember(String token, boolean add,
			String departmentId, String userInfoIds,
			TextHttpResponseHandler textHttpResponseHandler) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		// add is boxed to a Boolean before being put; departmentId and userInfoIds are sent
		// exactly as given.
		params.put("add", Boolean.valueOf(add));
		params.put("departmentId", departmentId);
		params.put("userInfoIds", userInfoIds);
		client.post("http://api.example/UserCenter/organization/department/emlopyee/update.json", params,
				textHttpResponseHandler);
	}

}
