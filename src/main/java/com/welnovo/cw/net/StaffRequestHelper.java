/*
 * Builds and sends the staff application-form and approval requests: listing, reading, saving,
 * revoking, deleting and approving forms, plus project and user-list calls. Each method packs the
 * token and its arguments into RequestParams, or into the URL path and query, and hands them with
 * the caller's handler to the inherited client. Because these are loopj async handlers, no method
 * returns a result and every outcome reaches the caller through the handler. Callers get the
 * single instance through getInstance, which calls getClientInstance first, so client is set up
 * before any request method here uses it.
 */
package com.welnovo.cw.net;

import android.text.TextUtils;

import com.welnovo.cw.request.ExamineRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

public class StaffRequestHelper extends BaseRequestHelper {

    private static final String TAG = StaffRequestHelper.class.getSimpleName();
    /**
     * Holds the one helper that getInstance creates on first use; it stays null until then and the
     * same object is returned afterwards.
     */
    private static StaffRequestHelper mStaffRequestHelper = null;

    private StaffRequestHelper() {}

    public static StaffRequestHelper getInstance() {
        // Runs on every getInstance call, even when the helper already exists, so whatever it
        // prepares is in place before client is used.
        getClientInstance();
        if (mStaffRequestHelper == null) {
            mStaffRequestHelper = new StaffRequestHelper();
        }
        return mStaffRequestHelper;
    }

    /**
     * 获取申请单列表
     * @param token           token
     * @param type            类型
     * @param approvalStatus  审批状态
     * @param currentPage     当前页
     * @param pageSize     页面大小
     * @param textHttpResponseHandler     回调
     */
    public void getStaffHomePageList(String token, int type, int approvalStatus, int currentPage, int pageSize,
                                     AsyncHttpResponseHandler textHttpResponseHandler) {

        // All five arguments go out as form fields in the POST body, and RequestParams turns the
        // ints into text, so currentPage 2 with pageSize 20 are sent as "2" and "20". The handler
        // type is AsyncHttpResponseHandler, so any loopj handler subtype is accepted, not only
        // text handlers.
        String url = "http://service.example/Akk/employee/applicationForm/list.json";
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("type", type);
        params.put("approvalStatus", approvalStatus);
        params.put("currentPage", currentPage);
        params.put("pageSize", pageSize);
        client.post(url, params, textHttpResponseHandler);
    }

    /**
     * 获取单据详情
     *
     * @param token   token
     * @param id      对应id
     * @param handler 回调
     */
    public void getBillDetailInfo(String token, String id, TextHttpResponseHandler handler) {

        // The id and token are joined into the path and query string as given, with no encoding
        // here, so id 12 with token abc gives .../detail/12.json?token=abc. A null id becomes the
        // literal text null in the path, by Java string concatenation.
        String url = "http://service.example/Akk/employee/applicationForm/detail/" + id + ".json?token="
                + token;
        client.get(url, handler);
    }

    /**
     * 获取单据详情
     *
     * @param token   token
     * @param id      对应id
     * @param handler 回调
     */
    public void getExaminationInfo(String token, String id, TextHttpResponseHandler handler) {

        // Builds exactly the same detail URL as getBillDetailInfo, so both methods fetch the same
        // resource, and the caller's handler decides how the reply is used.
        String url = "http://service.example/Akk/employee/applicationForm/detail/" + id + ".json?token="
                + token;
        client.get(url, handler);
    }

    /**
     * 获取分类列表信息
     *
     * @param token   token
     * @param type    申请单类型
     * @param handler 回调
     */
    public void getClassifyList(String token, int type, TextHttpResponseHandler handler) {

        // Only token and type are sent as form fields; no paging is applied here.
        String url = "http://service.example/Akk/employee/applicationForm/classify/list.json";
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("type", type);
        client.post(url, params, handler);
    }

    /**
     * 撤回单据
     *
     * @param token   token
     * @param id      对应id
     * @param handler 回调
     */
    public void revokeBill(String token, String id, TextHttpResponseHandler handler) {

        // The form id travels in the path while the token travels in the POST body, unlike the
        // detail calls, which put the token in the query string.
        String url = "http://service.example/Akk/employee/applicationForm/revoke/" + id + ".json";
        RequestParams params = new RequestParams();
        params.put("token", token);
        // The header is set on the inherited client rather than on params, so this code does not
        // limit it to this one request.
        client.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        client.post(url, params, handler);
    }

    /**
     * 获取用户列表（只发送 token 和 type）
     *
     * @param token          token
     * @param type           类型
     * @param handler        回调
     */
    public void getExpensePhoto(String token, String departmentId, String projectId, String orgId, int type,
                                TextHttpResponseHandler handler) {

        // Posts to the user-center user list rather than to an application-form endpoint, sending
        // only token and type as form fields.
        String url = "http://service.example/UserCenter/authority/userList.json";
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("type", type);
        client.post(url, params, handler);
    }

    /**
     * 保存项目
     *
     * @param token         token
     * @param projectInfo   项目信息
     * @param handler       回调
     */
    public void saveProject(String token, String projectInfo, TextHttpResponseHandler handler) {

        String url = "http://service.example/UserCenter/organization/project/save.json";
        RequestParams params = new RequestParams();
        params.put("token", token);
        // projectInfo goes out as one opaque string field, so any structure inside it is built
        // entirely by the caller.
        params.put("projectInfo", projectInfo);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        client.post(url, params, handler);
    }

    /**
     * 获取项目列表
     *
     * @param token           token
     * @param parentId        父项目id
     * @param isGetSubProject 是否获取子项目
     * @param handler         回调
     */
    public void getProjectList(String token, String parentId, boolean isGetSubProject,
                               TextHttpResponseHandler handler) {

        String url = "http://service.example/UserCenter/organization/project/list.json";
        RequestParams params = new RequestParams();
        params.put("token", token);
        // parentProject.id is added only when sub-projects are requested. With isGetSubProject
        // false, parentId is ignored and the token is the only field sent.
        if (isGetSubProject) {
            params.put("parentProject.id", parentId);
        }
        client.post(url, params, handler);
    }

    /**
     * 获取审批列表
     *
     * @param token          token
     * @param type           类型
     * @param status         审批状态
     * @param currentPage    当前页
     * @param pageSize       每页的数据数目
     * @param request        筛选条件，可为空
     * @param textHttpResponseHandler        回调
     */
    public void getExamineList(String token, int type, int status, int currentPage, int pageSize,
                               ExamineRequest request,
                               AsyncHttpResponseHandler textHttpResponseHandler) {

        String url = "http://service.example/Akk/employee/applicationForm/approval/list.json";
        RequestParams params = new RequestParams();

        params.put("token", token);
        // The form type is sent under the nested name applicationForm.type, whereas
        // getStaffHomePageList sends it as plain type, so the two list calls cannot share a params
        // builder.
        params.put("applicationForm.type", type);
        params.put("status", status);
        params.put("currentPage", currentPage);
        params.put("pageSize", pageSize);
        // A null request sends only the five fixed fields. Otherwise each filter is added only
        // when its getter returns non-empty text, because TextUtils.isEmpty treats null and ""
        // alike. For example, a request with only a start time set adds just startTime.
        if (request != null) {
            if (!TextUtils.isEmpty(request.getStartTime())) {
                params.put("startTime", request.getStartTime());
            }
            if (!TextUtils.isEmpty(request.getEndTime())) {
                params.put("endTime", request.getEndTime());
            }
            if (!TextUtils.isEmpty(request.getMinMoney())) {
                // The min and max money values are sent under the names startMoney and endMoney,
                // so the field names on the wire differ from the getter names.
                params.put("startMoney", request.getMinMoney());
            }
            if (!TextUtils.isEmpty(request.getMaxMoney())) {
                params.put("endMoney", request.getMaxMoney());
            }
            if (!TextUtils.isEmpty(request.getClassifyId())) {
                // The classify, department and project filters use nested applicationForm.* names,
                // matching the type field above.
                params.put("applicationForm.applicationFormClassify.id", request.getClassifyId());
            }
            if (!TextUtils.isEmpty(request.getDepartmentId())) {
                params.put("applicationForm.departmentId", request.getDepartmentId());
            }
            if (!TextUtils.isEmpty(request.getProjectId())) {
                params.put("applicationForm.projectId", request.getProjectId());
            }
        }
        client.post(url, params, textHttpResponseHandler);
    }

    /**
     * 保存单据
     *
     * @param applicationFormInfo 申请单数据
     * @param token               token
     * @param handler             回调
     */
    public void saveApplicationForm(String applicationFormInfo, String token, TextHttpResponseHandler handler) {

        String url = "http://service.example/Akk/employee/applicationForm/save.json";
        RequestParams params = new RequestParams();
        // The token is the second parameter here, unlike most methods, where it comes first. The
        // form itself arrives already serialized in applicationFormInfo.
        params.put("token", token);
        params.put("applicationFormInfo", applicationFormInfo);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        client.post(url, params, handler);
    }

    /**
     * 提交审批
     *
     * @param token       token
     * @param id          审批单 id
     * @param status      status
     * @param description 审批意见
     * @param handler     回调
     */
    public void approveSubmit(String token, int id, int status, String description, TextHttpResponseHandler handler) {

        String url = "http://service.example/Akk/employee/applicationForm/approval/submit.json";
        RequestParams params = new RequestParams();
        // The id is posted as an int form field. approvalSubmit posts to the same submit URL with
        // a String id and adds the type and applicationFormData fields.
        params.put("token", token);
        params.put("id", id);
        params.put("status", status);
        params.put("description", description);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        client.post(url, params, handler);
    }

    /**
     * 获取审批编码
     *
     * @param token   token
     * @param type       类型
     * @param handler 回调
     */
    public void getApproveCode(String token, int type, TextHttpResponseHandler handler) {

        String url = "http://service.example/Akk/employee/applicationForm/getCode.json";
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("type", type);
        client.post(url, params, handler);
    }

    /**
     * 批量审批
     *
     * @param token       token
     * @param ids         审批单集合
     * @param status      状态
     * @param handler 回调
     */
    public void submitBatch(String token, String ids, int status, TextHttpResponseHandler handler) {

        String url = "http://service.example/Akk/employee/applicationForm/approval/submitBatch.json";
        RequestParams params = new RequestParams();
        params.put("token", token);
        // ids is a single string that holds every selected form, and the caller sets its separator
        // format; one status value is applied to all of them in this request.
        params.put("ids", ids);
        params.put("status", status);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        client.post(url, params, handler);
    }

    /**
     * 删除审批单
     *
     * @param token   token
     * @param id      审批单 id
     * @param handler 回调
     */
    public void deleteApprove(String token, String id, TextHttpResponseHandler handler) {

        // The form id is placed in the path as given, and the token is sent in the body, the same
        // layout as revokeBill.
        String url = "http://service.example/Akk/employee/applicationForm/delete/" + id + ".json";
        RequestParams params = new RequestParams();
        params.put("token", token);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        client.post(url, params, handler);
    }

    /**
     * 获取常用评论(审批备注)列表
     *
     * @param token   token
     * @param handler 回调
     */
    public void getCommonRemarks(String token, TextHttpResponseHandler handler) {

        String url = "http://service.example/Akk/employee/applicationForm/approval/description/list.json";
        RequestParams params = new RequestParams();
        params.put("token", token);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        client.post(url, params, handler);
    }

    /**
     * 根据申请单号获取审批页面的信息
     *
     * @param token   token
     * @param id      对应id
     * @param handler 回调
     */
    public void getApprovalDetail(String token, String id, TextHttpResponseHandler handler) {

        // Unlike getBillDetailInfo, the URL lies under approval/detail and the token goes in the
        // POST body instead of the query string.
        String url = "http://service.example/Akk/employee/applicationForm/approval/detail/" + id + ".json";
        RequestParams params = new RequestParams();
        params.put("token", token);
        client.post(url, params, handler);
    }

    /**
     * 删除项目
     *
     * @param token       token
     * @param projectId   projectId
     * @param handler 回调
     */
    public void deleteProject(String token, String projectId, TextHttpResponseHandler handler) {

        // projectId is inserted into the path unchecked, so an empty projectId produces
        // .../project/delete/.json.
        String url = "http://service.example/UserCenter/organization/project/delete/" + projectId + ".json";
        RequestParams params = new RequestParams();
        params.put("token", token);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        client.post(url, params, handler);
    }

    /**
     * 提交审批，并附带申请单数据
     *
     * @param token               token
     * @param id                  审批单 id
     * @param type                类型
     * @param status              status
     * @param description         审批意见
     * @param applicationFormData 申请单数据
     * @param handler             回调
     */
    public void approvalSubmit(String token, String id, int type,int status, String description,
                               String applicationFormData, TextHttpResponseHandler
                                       handler) {

        // Uses the same submit URL as approveSubmit but adds type and applicationFormData, so the
        // approval decision and the edited form data travel together in one request.
        String url = "http://service.example/Akk/employee/applicationForm/approval/submit.json";
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("id", id);
        params.put("type", type);
        params.put("status", status);
        params.put("description", description);
        params.put("applicationFormData", applicationFormData);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        client.post(url, params, handler);
    }
}
