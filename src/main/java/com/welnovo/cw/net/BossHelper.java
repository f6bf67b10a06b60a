/*
 * Sends the boss dashboard and report requests through the shared client and hands each raw text
 * response to the caller's handler. getInstance must come first, since it creates the client these
 * methods use. Each method then sets a 60-second timeout on that shared client before posting.
 */
package com.welnovo.cw.net;

import android.text.TextUtils;

import com.welnovo.cw.request.BossReportRequest;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

public class BossHelper extends BaseRequestHelper{
    
    private static BossHelper bossHelper = null;

    private BossHelper() {
    }

    /**
     * Calls getClientInstance on every call, so client exists before any method here uses it.
     */
    public static BossHelper getInstance() {
        getClientInstance();
        if (bossHelper == null) {
            bossHelper = new BossHelper();
        }
        return bossHelper;
    }

    public void getHomePageData(String token,
            TextHttpResponseHandler textHttpResponseHandler){
        RequestParams params = new RequestParams();
        params.put("token", token);
        // Added to the shared client, so this header stays on later requests from every helper.
        client.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        // 1000 * 60 ms is 60 seconds, applied client-wide.
        client.setTimeout(1000 * 60);
        client.post(GET_BOSS_PAGE_DATA, params, textHttpResponseHandler);
    }
    
    public void getBossReportData(String token, int type, BossReportRequest param,
            TextHttpResponseHandler textHttpResponseHandler){
        RequestParams params = new RequestParams();
        params.put("token", token);
        // Null or empty times are left out of the request; param itself must not be null.
        if(!TextUtils.isEmpty(param.getStartTime())){
            params.put("startTime", param.getStartTime());
        }
        if(!TextUtils.isEmpty(param.getEndTime())){
            params.put("endTime", param.getEndTime());
        }
        // Maps the report type to the server's module number; unknown types send -1
        int module = -1;
        // For example, type 101 sends module 2, and type 150 sends -1.
        switch (type) {
            case 100:
                module =1;
                break;
            case 101:
                module =2;
                break;
            case 102:
                module =3;
                break;
            case 103:
                module =4;
                break;
            case 200:
                module =5;
                break;
            case 201:
                module =6;
                break;
        }
        params.put("module", module);
        client.setTimeout(1000 * 60);
        client.post(GET_BOSS_REPORT_DATA, params, textHttpResponseHandler);
    }
    
    public void getBossReportDetailData(String url,
            TextHttpResponseHandler textHttpResponseHandler){
        RequestParams params = null;
        client.setTimeout(1000 * 60);
        client.post(url, params, textHttpResponseHandler);
    }

}
