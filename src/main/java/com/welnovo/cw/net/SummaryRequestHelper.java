/*
 * Calls the voucher-summary endpoints: listing summaries by classify and type, deleting a set of
 * them by ids, and fetching one by id. Each method sends the token as a form field, adds its own
 * arguments and posts to the inherited client with the caller's handler. getInstance calls
 * getClientInstance before returning the lazily created shared instance.
 */
package com.welnovo.cw.net;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

public class SummaryRequestHelper extends BaseRequestHelper {


  public static SummaryRequestHelper summaryRequestHelper = null;


  private SummaryRequestHelper() {
  }


  public static SummaryRequestHelper getInstance() {
    getClientInstance();
    if (summaryRequestHelper == null) {
      summaryRequestHelper = new SummaryRequestHelper();
    }
    return summaryRequestHelper;
  }

  /**
   * 获取摘要列表
   *
   * @param token    token
   * @param classify 类别
   * @param type     类型
   * @param handler  回调
   */
  public void selectSummary(String token, int classify, int type, TextHttpResponseHandler handler) {

    String url = "http://service.example/Akk/accountVoucherRest/getAccBs.json";
    RequestParams params = new RequestParams();
    params.put("token", token);
    params.put("classify", classify);
    params.put("type", type);

    client.post(url, params, handler);
  }

  /**
   * 删除摘要
   *
   * @param token    token
   * @param ids      摘要的id
   * @param handler  回调
   */
  public void deleteSummary(String token, String ids, TextHttpResponseHandler handler) {


    // Deletion posts to updateAccBus with the ids string, which carries every selected summary in
    // one field whose format the caller sets.
    String url = "http://service.example/Akk/accountVoucherRest/updateAccBus.json";
    RequestParams params = new RequestParams();
    params.put("token", token);
    params.put("ids", ids);
    client.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
    client.post(url, params, handler);

  }

  /**
   * 获取摘要
   *
   * @param token   token
   * @param id      摘要id
   * @param handler 回调
   */

  public void getAccountingbusinessById(String token, String id, TextHttpResponseHandler handler) {
    // The id is part of the path and the token goes in the body, so id 7 requests
    // .../accountingBusiness/7.json.
    String url = "http://service.example/Akk/accountVoucherRest/accountingBusiness/" + id + ".json";
    RequestParams params = new RequestParams();
    params.put("token", token);
    client.post(url, params, handler);
  }
}
