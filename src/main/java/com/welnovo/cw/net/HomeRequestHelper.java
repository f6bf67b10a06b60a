/*
 * Posts home-screen requests for the paged home page, the home pop-up report data and a filtered
 * operation log list, handing each reply to the caller's handler. getInstance returns the one
 * cached helper and calls getClientInstance on every call. Optional string inputs are sent only
 * when neither null nor empty, so the request carries just the filters the caller filled in.
 */
package com.welnovo.cw.net;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

/**
 * 首页的帮助类
 *
 */
public class HomeRequestHelper extends BaseRequestHelper {
    private static HomeRequestHelper mHomeRequestHelper = null;

    private HomeRequestHelper() {
    }

    ;

    public static HomeRequestHelper getInstance() {
        getClientInstance();
        if (mHomeRequestHelper == null) {
            mHomeRequestHelper = new HomeRequestHelper();
        }
        return mHomeRequestHelper;
    }

    /**
     * 获取首页的信息
     *
     * @param token
     * @param product
     * @param pageIndex
     * @param textHttpResponseHandler
     */
    public void getHomePage(String token, String product, int pageIndex,
                            AsyncHttpResponseHandler textHttpResponseHandler) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        // pageIndex is always sent, while product is added only when non-empty; a null or empty
        // product omits the key.
        params.put("pageIndex", pageIndex);
        if (null != product && !"".equals(product)) {
            params.put("product", product);
        }
        client.post("http://ledger.example/Akk/basicUserInfoRest/getHomePage.json", params, textHttpResponseHandler);
    }

    /**
     * 获取首页弹框中的信息
     *
     * @param token
     * @param handler
     */
    public void getGenerate(String token, TextHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        client.post("http://ledger.example/Akk/report/generate.json", params, handler);
    }

    /**
     * 获取功能列表
     *
     * @param token
     * @param skip       页码，发送时换算为偏移量，比如第三页就是skip=20
     * @param limit      每页最多有多少条数据
     * @param startTime  开始时间
     * @param endTime    结束时间
     * @param product    产品名称:如 UDZ
     * @param module     功能模块
     * @param function   功能
     * @param orgId      企业Id
     * @param userinfoId 用户操作Id
     * @param handler
     */
    public void getLogList(String token, String skip, String limit,
                           String startTime, String endTime, String product, String module,
                           String function, String orgId, String userinfoId,
                           TextHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        // token is optional here, unlike in the other helpers' requests, and is left out when null
        // or empty.
        if (null != token && !"".equals(token)) {
            params.put("token", token);
        }
        if (null != skip && !"".equals(skip)) {
            // skip arrives as a 1-based page number and is sent as a row offset assuming 10 rows
            // per page: "3" becomes (3 - 1) * 10 = 20, and "1" becomes 0. The factor is fixed and
            // does not read limit. A non-numeric string makes Integer.valueOf throw
            // NumberFormatException before any request is sent.
            params.put("skip", (Integer.valueOf(skip) - 1) * 10);
        }
        if (null != limit && !"".equals(limit)) {
            params.put("limit", limit);
        }
        if (null != startTime && !"".equals(startTime)) {
            params.put("startTime", startTime);
        }
        if (null != endTime && !"".equals(endTime)) {
            params.put("endTime", endTime);
        }
        if (null != product && !"".equals(product)) {
            params.put("product", product);
        }
        if (null != module && !"".equals(module)) {
            params.put("module", module);
        }
        if (null != function && !"".equals(function)) {
            params.put("function", function);
        }
        if (null != orgId && !"".equals(orgId)) {
            params.put("orgId", orgId);
        }
        if (null != userinfoId && !"".equals(userinfoId)) {
            // The userinfoId argument is sent under the key userId.
            params.put("userId", userinfoId);
        }
        client.post("http://ledger.example/UserCenter/log/list.json", params, handler);
    }

}
