/*
 * Uploads one device usage record. updateStatistic sends the device, platform and product types
 * together with the device name and date as form fields, with no token. getInstance calls
 * getClientInstance before returning the lazily created shared instance.
 */
package com.welnovo.cw.net;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

public class StatisticHelper extends BaseRequestHelper {

    public static StatisticHelper statisticRequestHelper = null;


    private StatisticHelper() {
    }


    public static StatisticHelper getInstance() {
        getClientInstance();
        if (statisticRequestHelper == null) {
            statisticRequestHelper = new StatisticHelper();
        }

        return statisticRequestHelper;
    }



    /**
     * 上传统计数据
     * @param deviceType 设备类型
     * @param platformType 平台
     * @param productType 产品类型
     * @param deviceName 设备名称
     * @param date 日期
     * @param handler 回调
     */
    public void updateStatistic(int deviceType, int platformType, int productType, String deviceName, String date,
                        TextHttpResponseHandler handler) {
        // The host is written directly into this URL rather than using the service host of the
        // other helpers, so this call goes to a different server.
        String url = "http://" + "192.168.1.59" + "/UserCenter/statistic/update.json";
        RequestParams params = new RequestParams();
        params.put("deviceType", deviceType);
        params.put("platformType", platformType);
        params.put("productType", productType);
        params.put("deviceName", deviceName);
        params.put("date", date);
        client.post(url, params, handler);
    }

}
