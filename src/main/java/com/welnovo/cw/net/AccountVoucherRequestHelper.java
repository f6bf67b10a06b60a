/*
 * Wraps the accounting backend's voucher and application-form calls, one request per method, on a
 * single helper reached through getInstance. Most methods build form parameters starting with the
 * login token and add only the fields the caller supplied. They post through the client inherited
 * from BaseRequestHelper, which delivers the asynchronous result to the caller's handler. The
 * image upload is the exception: it builds a multipart body, sends it through a separate xUtils
 * HttpUtils, and relays the outcome into the caller's loopj handler. No method returns data, and
 * nothing is kept between calls apart from the shared client.
 */
package com.welnovo.cw.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.welnovo.cw.http.utils.JsonUtils;
import com.welnovo.cw.request.ExamineRequest;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

public class AccountVoucherRequestHelper extends BaseRequestHelper {
	/**
	 * Used only to label the file-count log line in addAccImg.
	 */
	private static final String TAG = AccountVoucherRequestHelper.class
			.getSimpleName();
	/**
	 * Created lazily by getInstance; the private constructor makes getInstance the only way to
	 * obtain the helper.
	 */
	private static AccountVoucherRequestHelper mAccountVoucherRequestHelper = null;

	private AccountVoucherRequestHelper() {
	}

	public static AccountVoucherRequestHelper getInstance() {
		// getClientInstance runs on every call, before the null check, not only when the helper is
		// first created.
		getClientInstance();
		if (mAccountVoucherRequestHelper == null) {
			mAccountVoucherRequestHelper = new AccountVoucherRequestHelper();
		}
		return mAccountVoucherRequestHelper;
	}

	/**
	 * 获取单个凭证信息
	 * 
	 * @param token
	 *            用户登陆凭证
	 * @param accVId
	 *            凭证id
	 * @param textHttpResponseHandler
	 */
	public void getAccountVoucher(String token, String accVId,
			AsyncHttpResponseHandler textHttpResponseHandler) {
		// Sends the voucher id as accVId; getVoucherById posts the same two fields to the same
		// endpoint.
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("accVId", accVId);
		client.post("http://api.example/Akk/accountVoucherRest/getAccountVoucherVById.json", params,
				textHttpResponseHandler);
	}

	/**
	 * 
	 * @param token
	 * @param accountingBusinessId 业务类型Id
	 * @param textHttpResponseHandler
	 */
	public void getAnnouncementsByBusiness(String token,
			String accountingBusinessId, AsyncHttpResponseHandler textHttpResponseHandler) {
		// The business-type id is passed through unchecked, so a null or empty value is handed to
		// RequestParams as given.
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("accountingBusinessId", accountingBusinessId);
		client.post("http://api.example/Akk/accountVoucherRest/getAnnouncementsByBusiness.json", params,
				textHttpResponseHandler);
	}
	/**
	 * 获取凭证号
	 * 
	 * @param token
	 *            用户登陆凭证
	 * @param date
	 *            凭证日期
	 * @param textHttpResponseHandler
	 */
	public void getAccCode(String token, String date,
			AsyncHttpResponseHandler textHttpResponseHandler) {
		// The date string goes out exactly as given; no formatting or validation happens here.
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("date", date);
		client.post("http://api.example/Akk/accountVoucherRest/getAccVCode.json", params,
				textHttpResponseHandler);
	}

	/**
	 * 获取记账凭证列表
	 * 
	 * @param token
	 * @param pageIndex
	 * @param startTime
	 * @param endTime
	 * @param startMoney
	 * @param endMoney
	 * @param keyword
	 * @param textHttpResponseHandler
	 */
	public void getVoucherByFilter(String token, int pageIndex,
			String startTime, String endTime, String startMoney,
			String endMoney, String keyword,
			AsyncHttpResponseHandler textHttpResponseHandler) {
		// pageIndex is sent under the name currentPage.
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("currentPage", pageIndex);
		// Each filter is added only when it is neither null nor empty, so a blank field is omitted
		// rather than sent as an empty value; e.g. startTime "" and keyword "tax" post only token,
		// currentPage and keyword.
		if (startTime != null && !"".equals(startTime)) {
			params.put("startTime", startTime);
		}
		if (endTime != null && !"".equals(endTime)) {
			params.put("endTime", endTime);
		}
		if (startMoney != null && !"".equals(startMoney)) {
			params.put("startMoney", startMoney);
		}
		if (endMoney != null && !"".equals(endMoney)) {
			params.put("endMoney", endMoney);
		}
		if (keyword != null && !"".equals(keyword)) {
			params.put("keyword", keyword);
		}
		// The UTF-8 form content type is added on the shared client rather than on this request
		// alone.
		client.addHeader("Content-Type",
				"application/x-www-form-urlencoded;charset=UTF-8");
		client.post("http://api.example/Akk/accountVoucherRest/getAccountVouchers.json", params,
				textHttpResponseHandler);
	}

	/**
	 * 获取单条凭证详细信息
	 * 
	 * @param token
	 *            登录验证码
	 * @param id
	 *            凭证id
	 * @param textHttpResponseHandler
	 */
	public void getVoucherById(String token, String id,
			AsyncHttpResponseHandler textHttpResponseHandler) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("accVId", id);
		client.post("http://api.example/Akk/accountVoucherRest/getAccountVoucherVById.json", params,
				textHttpResponseHandler);
	}

	/**
	 * 新增凭证
	 * 
	 * @param token
	 *            登录凭证
	 * @param accVDatas
	 *            凭证实体
	 * @param textHttpResponseHandler
	 */
	public void addAcc(String token, String accVDatas,
			AsyncHttpResponseHandler textHttpResponseHandler) {
		// accVDatas is posted verbatim as the accountVoucher field; updateAcc sends the same two
		// fields to a different endpoint.
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("accountVoucher", accVDatas);
		client.addHeader("Content-Type",
				"application/x-www-form-urlencoded;charset=UTF-8");
		client.post("http://api.example/Akk/accountVoucherRest/updateAccV.json", params,
				textHttpResponseHandler);
	}

	/**
	 * 修改凭证
	 * 
	 * @param token
	 *            登录凭证
	 * @param accVDatas
	 *            凭证实体
	 * @param textHttpResponseHandler
	 */
	public void updateAcc(String token, String accVDatas,
			AsyncHttpResponseHandler textHttpResponseHandler) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("accountVoucher", accVDatas);
		client.addHeader("Content-Type",
				"application/x-www-form-urlencoded;charset=UTF-8");
		client.post("http://api.example/Akk/accountVoucherRest/modifyAccountVoucher.json", params,
				textHttpResponseHandler);
	}

	/**
	 * 上传记账凭证图片
	 * 
	 * @param context
	 * 
	 * @param token
	 *            登录凭证
	 * @param fileList
	 *            凭证图片文件
	 * @param textHttpResponseHandler
	 */
	public void addAccImg(Context context, String token, List<File> fileList,
			final TextHttpResponseHandler textHttpResponseHandler) {
		// Logs how many files will be sent; a null list throws a NullPointerException here, before
		// any request is built.
		Log.e(TAG, fileList.size() + "");
		// Uses xUtils' own RequestParams instead of the loopj class imported above, because this
		// body goes through HttpUtils.
		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		builder.setCharset(Charset.forName("UTF-8"));
		builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		for (File file : fileList) {
			builder.addBinaryBody("files", file,
					ContentType.create("image/*"), file.getName());
		}
		// The token travels as a text part of the multipart body, not as a form parameter.
		builder.addTextBody("token", token);
		HttpEntity entity = builder.build();
		params.setBodyEntity(entity);
		// A new HttpUtils is created for each upload, with a timeout of 1000 * 60 = 60000 ms, so
		// it shares neither the client nor the headers added to it elsewhere.
		HttpUtils utils = new HttpUtils();
		utils.configTimeout(1000 * 60);
		utils.send(HttpRequest.HttpMethod.POST, "http://api.example/Akk/accountVoucherRest/savePhotos.json", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						// Relays a failure into the loopj handler: the xUtils exception code is
						// passed as the status code, headers as null, the message as the response
						// text and the exception's cause as the throwable.
						textHttpResponseHandler.onFailure(
								exception.getExceptionCode(), null, msg,
								exception.getCause());
					}

					@Override
					public void onSuccess(ResponseInfo<String> res) {
						// Forwards status, headers and the result string unchanged, so callers
						// handle an upload like any other text response.
						textHttpResponseHandler.onSuccess(res.statusCode,
								res.getAllHeaders(), res.result);
					}
				});

	}

	/**
	 * 生成记账凭证预览图的url
	 * 
	 * @param token
	 *            登录凭证
	 * @param accountVoucherIds
	 *            凭证id
	 * @param textHttpResponseHandler
	 */
	public void getAccountVoucherPreviewUrlOne(String token,
			String accountVoucherIds,
			AsyncHttpResponseHandler textHttpResponseHandler) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		// The single id is wrapped in a one-element list, and that list's JSON text from JsonUtils
		// is sent; e.g. id "42" becomes a list holding only "42".
		List<String> list = new ArrayList<String>();
		list.add(accountVoucherIds);
		params.put("accountVoucherIds",
				JsonUtils.toJson(list, List.class).toString());
		client.addHeader("Content-Type",
				"application/x-www-form-urlencoded;charset=UTF-8");
		client.post("http://api.example/Akk/accountVoucherRest/accountVoucherPreviewWayOne.json",
				params, textHttpResponseHandler);
	}

	/**
	 * 
	 * @param token
	 *            登录凭证
	 * @param accountVoucherDatas
	 * @param textHttpResponseHandler
	 */
	public void getAccountVoucherPreviewUrlTwo(String token,
			String accountVoucherDatas,
			AsyncHttpResponseHandler textHttpResponseHandler) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		// accountVoucherDatas is posted verbatim; unlike PreviewUrlOne, nothing is wrapped or
		// serialized here.
		params.put("accountVoucherDatas", accountVoucherDatas);
		client.addHeader("Content-Type",
				"application/x-www-form-urlencoded;charset=UTF-8");
		client.post("http://api.example/Akk/accountVoucherRest/accountVoucherPreviewWayTwo.json",
				params, textHttpResponseHandler);
	}

	/**
	 * 删除凭证
	 * 
	 * @param token
	 *            登录凭证
	 * @param id
	 *            凭证id
	 * @param handler
	 */
	public void deleteVoucher(String token, String id,
			AsyncHttpResponseHandler handler) {
		RequestParams requestParams = new RequestParams();
		requestParams.put("token", token);
		// The id goes out as accountVoucherId, not as the accVId name used by the lookup methods.
		requestParams.put("accountVoucherId", id);
		client.post("http://api.example/Akk/accountVoucherRest/deleteAccountVoucher.json",
				requestParams, handler);
	}
	
	/**
	 * 获取公式运算结果
	 * @param formula
	 * @param variableMap
	 * @param textHttpResponseHandler
	 */
	public void getFormulaResult(String formula, Map<String, String> variableMap, AsyncHttpResponseHandler textHttpResponseHandler){
		RequestParams params = new RequestParams();
		// No token is sent. Only the formula and the variable map go out, and JsonUtils turns the
		// map into one JSON string field.
		String variableMapJson = JsonUtils.toJson(variableMap, Map.class);
		params.put("formula", formula);
		params.put("variableMap", variableMapJson);
		client.post("http://api.example/Akk/accountVoucherRest/getCalculateResult.json", params,textHttpResponseHandler);
	}
	
	/**
	 * 获取新记账公式帮助网址
	 * @param token
	 * @param oldCode
	 * @param textHttpResponseHandler
	 */
	public void getFormulaHelpUrl(String token, String oldCode, AsyncHttpResponseHandler textHttpResponseHandler){
		RequestParams params = new RequestParams();
		params.put("token", token);
		// oldCode is sent under the name code, and this call targets the account-item service
		// rather than the voucher one.
		params.put("code", oldCode);
		client.post("http://api.example/Akk/accountItemRest/getFormulaHelpUrl.json", params,textHttpResponseHandler);
	}
	
	public void getTimeStatus(String token, AsyncHttpResponseHandler handler){
		RequestParams requestParams = new RequestParams();
		requestParams.put("token", token);
		client.post("http://api.example/Akk/accountVoucherRest/getOccurDateByTimeStatus.json", requestParams, handler);
	}

	/**
	 *
	 * @param token  验证码
	 * @param type 申请类型
	 * @param approvalStatus 审批状态
	 * @param currentPage 当前页
	 * @param pageSize 每页显示记录数
	 */
	public void getApplication(String token, int type, int approvalStatus, int currentPage,
							   int pageSize, ExamineRequest examineRequest, AsyncHttpResponseHandler handler){
		// Type, approval status, page and page size are always sent. Each ExamineRequest filter is
		// optional and is added only when it is non-empty.
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("type", type);
		params.put("approvalStatus", approvalStatus);
		params.put("currentPage", currentPage);
		params.put("pageSize", pageSize);
		if (examineRequest != null){
			if (!TextUtils.isEmpty(examineRequest.getStartTime()))
				params.put("startTime", examineRequest.getStartTime());
			if (!TextUtils.isEmpty(examineRequest.getEndTime()))
				params.put("endTime", examineRequest.getEndTime());
			// MinMoney and MaxMoney map to startMoney and endMoney. The classify id goes out as
			// accountingBusiness.id, the same key ApplicationFormVouthers uses.
			if (!TextUtils.isEmpty(examineRequest.getMinMoney()))
				params.put("startMoney", examineRequest.getMinMoney());
			if (!TextUtils.isEmpty(examineRequest.getMaxMoney()))
				params.put("endMoney", examineRequest.getMaxMoney());
			if (!TextUtils.isEmpty(examineRequest.getClassifyId()))
				params.put("accountingBusiness.id", examineRequest.getClassifyId());
			if (!TextUtils.isEmpty(examineRequest.getDepartmentId()))
				params.put("departmentId", examineRequest.getDepartmentId());
			if (!TextUtils.isEmpty(examineRequest.getProjectId()))
				params.put("projectId", examineRequest.getProjectId());
			if (!TextUtils.isEmpty(examineRequest.getUserId()))
				params.put("userId", examineRequest.getUserId());
			if (!TextUtils.isEmpty(examineRequest.getResonId()))
				params.put("particularsMatter.id", examineRequest.getResonId());
		}
		client.post("http://api.example/Akk/applicationForm/change/list.json", params, handler);
	}

	public void ApplicationFormVouthers(String token, int mType, int mStatus, String ids, ExamineRequest
			examineRequest, int isCheckAll, AsyncHttpResponseHandler handler){
		// Builds the same filter set as getApplication without paging, then lets isCheckAll choose
		// how the records are selected.
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("type", mType);
		params.put("approvalStatus", mStatus);
		if (examineRequest != null){
			if (!TextUtils.isEmpty(examineRequest.getStartTime()))
				params.put("startTime", examineRequest.getStartTime());
			if (!TextUtils.isEmpty(examineRequest.getEndTime()))
				params.put("endTime", examineRequest.getEndTime());
			if (!TextUtils.isEmpty(examineRequest.getMinMoney()))
				params.put("startMoney", examineRequest.getMinMoney());
			if (!TextUtils.isEmpty(examineRequest.getMaxMoney()))
				params.put("endMoney", examineRequest.getMaxMoney());
			if (!TextUtils.isEmpty(examineRequest.getClassifyId()))
				params.put("accountingBusiness.id", examineRequest.getClassifyId());
			if (!TextUtils.isEmpty(examineRequest.getDepartmentId()))
				params.put("departmentId", examineRequest.getDepartmentId());
			if (!TextUtils.isEmpty(examineRequest.getProjectId()))
				params.put("projectId", examineRequest.getProjectId());
			if (!TextUtils.isEmpty(examineRequest.getUserId()))
				params.put("userId", examineRequest.getUserId());
			if (!TextUtils.isEmpty(examineRequest.getResonId()))
				params.put("particularsMatter.id", examineRequest.getResonId());
		}
		// isCheckAll 1 sends only the flag and ignores ids. A value of 2 sends ids instead of the
		// flag. Any other value sends neither; e.g. 0 posts just the token, type, status and
		// filters.
		if (isCheckAll == 1){
			params.put("isCheckAll", isCheckAll);
		} else if (isCheckAll == 2){
			params.put("ids", ids);
		}
		client.post("http://api.example/Akk/applicationForm/change/vouthers.json", params, handler);
	}

	/**
	 *	获取申请单分页
	 * @param token
	 * @param type       申请类型
	 * @param approvalStatus 审批状态
	 * @param isNextPage	是否下一页
	 * @param handler
	 */
	public void getApplicationFromDetail(String token, String id, int type, int approvalStatus,
										 ExamineRequest examineRequest,int isNextPage, AsyncHttpResponseHandler handler){
		// The form id goes in the URL path, not among the parameters. There is no currentPage;
		// isNextPage is always added after the filters.
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("type", type);
		params.put("approvalStatus", approvalStatus);

		if (examineRequest != null){
			if (!TextUtils.isEmpty(examineRequest.getStartTime()))
				params.put("startTime", examineRequest.getStartTime());
			if (!TextUtils.isEmpty(examineRequest.getEndTime()))
				params.put("endTime", examineRequest.getEndTime());
			if (!TextUtils.isEmpty(examineRequest.getMinMoney()))
				params.put("startMoney", examineRequest.getMinMoney());
			if (!TextUtils.isEmpty(examineRequest.getMaxMoney()))
				params.put("endMoney", examineRequest.getMaxMoney());
			// Here the classify id is sent as applicationFormClassify.id, unlike the
			// accountingBusiness.id key used by the list and vouthers calls.
			if (!TextUtils.isEmpty(examineRequest.getClassifyId()))
				params.put("applicationFormClassify.id", examineRequest.getClassifyId());
			if (!TextUtils.isEmpty(examineRequest.getDepartmentId()))
				params.put("departmentId", examineRequest.getDepartmentId());
			if (!TextUtils.isEmpty(examineRequest.getProjectId()))
				params.put("projectId", examineRequest.getProjectId());
			if (!TextUtils.isEmpty(examineRequest.getUserId()))
				params.put("userId", examineRequest.getUserId());
			if (!TextUtils.isEmpty(examineRequest.getResonId()))
				params.put("particularsMatter.id", examineRequest.getResonId());
		}
		params.put("isNextPage", isNextPage);
		// String concatenation places id into the path as-is, so a null id becomes the literal
		// text null in the URL.
		client.post("http://api.example/Akk/applicationForm/change/detail/" + id
				+ ".json", params, handler);
	}

	/**
	 *
	 * @param token
	 * @param id  凭证id
	 * @param accountingBusinessId  业务id，为空时不传
	 * @param handler
	 */
	public void saveApplicationFromForId(String token, String id,
										 String accountingBusinessId, AsyncHttpResponseHandler handler){
		// The voucher id travels in the path, so the only form fields are the token and, when
		// non-empty, the business id.
		RequestParams params = new RequestParams();
		params.put("token", token);
		if (accountingBusinessId != null && !"".equals(accountingBusinessId))
			params.put("accountingBusinessId", accountingBusinessId);
		client.post("http://api.example/Akk/applicationForm/change/vouthers/" + id
				+ ".json", params, handler);
	}

	/**
	 *
	 * @param token
	 * @param id 申请单Id
	 * @param applicationFormData
	 * @param handler
	 */
	public void applicationFromVouter(String token, String id, String
			applicationFormData, AsyncHttpResponseHandler handler){
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("applicationFormData", applicationFormData);
		// The id is concatenated into the path, and applicationFormData is posted verbatim
		// alongside the token.
		client.post("http://api.example/Akk/applicationForm/change/vouther/" + id
				+ ".json", params, handler);
	}
	
}
