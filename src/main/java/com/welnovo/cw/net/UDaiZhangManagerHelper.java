/*
 * Sends the supplier-side management requests for employees and customers. For employees it lists,
 * reads, saves and changes status. For customers it lists, reads, creates, renames, reassigns
 * suppliers and changes status, and it also looks up a photo count. Each method puts the token and
 * its arguments into RequestParams, leaves out optional text fields that are null or empty, and
 * posts to the inherited client with the caller's handler. getInstance calls getClientInstance
 * before returning the lazily created shared instance.
 */
package com.welnovo.cw.net;

import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

public class UDaiZhangManagerHelper extends BaseRequestHelper {
    /**
     * Created lazily by getInstance; because the field is public and non-final, other code can
     * also read or replace it.
     */
    public static UDaiZhangManagerHelper daizhangRequestHelper = null;

    private UDaiZhangManagerHelper() {
    }

    public static UDaiZhangManagerHelper getInstance() {
        getClientInstance();
        if (daizhangRequestHelper == null) {
            daizhangRequestHelper = new UDaiZhangManagerHelper();
        }
        return daizhangRequestHelper;
    }

    /**
     * 获取系统员工列表
     *
     * @param token   token
     * @param name    员工姓名
     * @param mobile  员工電話
     * @param handler 回調
     */
    public void getEmployeeList(String token, String name, String mobile, TextHttpResponseHandler handler) {
        String url = "http://service.example/UserCenter/organization/supplier/employee/list.json";
        RequestParams params = new RequestParams();
        params.put("token", token);
        // name and mobile are independent optional filters, each sent only when non-null and
        // non-empty, so passing both as null sends just the token. The literal-first equals keeps
        // a null value from throwing.
        if (!"".equals(name) && name != null) {
            params.put("name", name);
        }
        if (!"".equals(mobile) && mobile != null) {
            params.put("mobile", mobile);
        }
        client.post(url, params, handler);
    }

    /**
     * 员工管理更新员工状态
     *
     * @param token   token
     * @param userId  員工id
     * @param status  状态
     * @param handler 回調
     */
    public void reviseEmployee(String token, String userId, int status, AsyncHttpResponseHandler handler) {
        String url = "http://service.example/UserCenter/organization/supplier/employee/updateStatus.json";
        RequestParams params = new RequestParams();
        params.put("token", token);
        // status goes out as an int form field, and this class does not define what each status
        // value means.
        params.put("userId", userId);
        params.put("status", status);
        client.post(url, params, handler);
    }


    /**
     * 员工管理获取详情
     *
     * @param token  token
     * @param id     员工id
     * @param handler 回调
     */
    public void getStaffDetail(String token, String id, AsyncHttpResponseHandler handler) {
        // The employee id goes into the path and the token into the POST body, so id 5 requests
        // .../employee/5.json.
        String url = "http://service.example/UserCenter/organization/supplier/employee/" + id + ".json";
        RequestParams params = new RequestParams();
        params.put("token", token);
        client.post(url, params, handler);
    }

    /**
     * 员工管理更新数据
     *
     * @param token    token
     * @param id       员工id
     * @param mobile   用户手机号码
     * @param password 密码，为空时不发送
     * @param name     用户姓名
     * @param employee 员工标记
     * @param admin    管理员标记
     * @param handler  回调
     */
    public void saveStaffDetail(String token, String id, String mobile, String password, String name, int
            employee, int admin, AsyncHttpResponseHandler handler) {
        String url = "http://service.example/UserCenter/organization/supplier/employee/save.json";
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("id", id);
        params.put("mobile", mobile);
        // The password is sent only when non-empty, so a save with a blank password leaves the
        // field out of the request entirely rather than sending "".
        if (password != null && !"".equals(password)){
            params.put("password", password);
        }
        params.put("name", name);
        params.put("employee", employee);
        params.put("admin", admin);
        // The header is set on the inherited client, not on params, so this code does not scope it
        // to this call.
        client.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        client.post(url, params, handler);
    }


    /**
     * 获取管理企业列表
     *
     * @param token       token
     * @param employeeId  员工id
     * @param status      状态
     * @param currentPage 当前页数
     * @param pageSize    每页数据数目
     * @param handler     回调
     */
    public void getOrganizationList(String token, String
            employeeId, int status, int currentPage, int pageSize, TextHttpResponseHandler handler) {
        String url = "http://service.example/UserCenter/organization/supplier/customer/list.json";
        RequestParams params = new RequestParams();
        params.put("token", token);
        // employeeId is left out when null or empty, while status and the paging fields are always
        // sent; for example, status 1, page 1 and size 20 go out as "1", "1" and "20".
        if (employeeId != null && !"".equals(employeeId)) {
            params.put("employeeId", employeeId);
        }
        params.put("status", status);
        params.put("currentPage", currentPage);
        params.put("pageSize", pageSize);
        client.post(url, params, handler);
    }

    /**
     * 获取客户详情
     *
     * @param token      token
     * @param id         客户id
     * @param handler 回调
     */
    public void getZTDetail(String token, String id, TextHttpResponseHandler handler) {
        // The params are built before the URL here; the order has no effect because nothing is
        // sent until post.
        RequestParams params = new RequestParams();
        params.put("token", token);
        String url = "http://service.example/UserCenter/organization/supplier/customer/" + id + ".json";
        client.post(url, params, handler);
    }

    /**
     * 修改客户名称
     *
     * @param token            token
     * @param serviceId        客户id
     * @param demanderOrgId    企业id
     * @param demanderOrgName  客户修改后的名称
     * @param photos           凭证数据字符串，为空时不发送
     *@param handler 回调
     */
    public void modifyOrganizationName(String token, String
            serviceId, String demanderOrgId, String demanderOrgName, String photos,TextHttpResponseHandler handler) {
        String url = "http://service.example/UserCenter/organization/supplier/customer/updateName.json";
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("serviceId", serviceId);
        params.put("demanderOrgId", demanderOrgId);
        params.put("demanderOrgName", demanderOrgName);
        // photos is optional, because TextUtils.isEmpty is true for both null and "", so the field
        // is omitted in both cases while every other field is always sent.
        if (!TextUtils.isEmpty(photos)){
            params.put("photos", photos);
        }
        client.post(url, params, handler);
    }

    /**
     * 新增客户
     *
     * @param token                 token
     * @param demanderOrgName       企业名称
     * @param serviceId             服务id
     * @param serviceSupplierType   供应商类型
     * @param serviceSupplierIds    供应商id组成的字符串
     * @param photos                支付凭证数据字符串，为空时不发送
     *@param handler 回调
     */
    public void addOrganization(String token, String demanderOrgName, String
            serviceId, String serviceSupplierType, String serviceSupplierIds, String photos, TextHttpResponseHandler handler) {
        String url = "http://service.example/UserCenter/organization/supplier/customer/create.json";
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("demanderOrgName", demanderOrgName);
        params.put("serviceId", serviceId);
        // serviceSupplierType is passed as a String here, while UpdateSupplier takes it as an int;
        // both end up as text form fields.
        params.put("serviceSupplierType", serviceSupplierType);
        params.put("serviceSupplierIds", serviceSupplierIds);
        if (!TextUtils.isEmpty(photos)){
            params.put("photos", photos);
        }
        client.post(url, params, handler);
    }

    /**
     * Posts only the token to the photo getNum endpoint; the count in the reply is read by the
     * handler.
     */
    public void getNum(String token, TextHttpResponseHandler handler){

        String url = "http://service.example/UserCenter/organization/photo/getNum.json";
        RequestParams params = new RequestParams();
        params.put("token", token);
        client.post(url, params, handler);
    }


    /**
     * Sends new suppliers for customer relationships. serviceRelationshipIds and
     * serviceSupplierIds are single strings holding one or more ids in a format the caller sets,
     * and the supplier type is sent as an int.
     */
    public void UpdateSupplier(String token, String serviceRelationshipIds, int serviceSupplierType,
                               String serviceSupplierIds, AsyncHttpResponseHandler handler){

        String url = "http://service.example/UserCenter/organization/supplier/customer/updateSupplier.json";
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("serviceRelationshipIds", serviceRelationshipIds);
        params.put("serviceSupplierType", serviceSupplierType);
        params.put("serviceSupplierIds", serviceSupplierIds);
        client.post(url, params, handler);

    }

    /**
     * Changes the status of a single customer relationship, taking one serviceRelationshipId
     * instead of the plural ids string used by UpdateSupplier.
     */
    public void updateStatus(String token, String serviceRelationshipId, int status,
                             AsyncHttpResponseHandler handler){

        String url = "http://service.example/UserCenter/organization/supplier/customer/updateStatus.json";
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("serviceRelationshipId", serviceRelationshipId);
        params.put("status", status);
        client.post(url, params, handler);

    }



}
