/*
 * Wraps the accounting-subject endpoints. These cover listing top-level and child subjects, adding
 * a sub-subject and uploading subject data. They also cover the opening-balance flow: reading
 * balances, checking whether to show the opening page, updating a balance and fetching the
 * trial-balance result. Each method puts the token and its arguments into RequestParams and posts
 * them with the caller's handler to the inherited client, returning nothing. getInstance calls
 * getClientInstance before returning the lazily created shared instance.
 */
package com.welnovo.cw.net;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

public class SubjectRequestHelper extends BaseRequestHelper {


  public static SubjectRequestHelper subjectRequestHelper = null;


  private SubjectRequestHelper() {
  }


  public static SubjectRequestHelper getInstance() {
    // Runs on every call, so client setup happens even when the helper already exists.
    getClientInstance();
    if (subjectRequestHelper == null) {
      subjectRequestHelper = new SubjectRequestHelper();
    }

    return subjectRequestHelper;
  }

  /**
   * 类型下的科目列表
   *
   * @param token     token
   * @param accId     accId，为空时不发送
   * @param classify  类别
   * @param handler   回调
   */
  public void getSelectSubject(String token, String accId, String classify, TextHttpResponseHandler handler) {

    String url = "http://service.example/Akk/accountItemRest/getSubAccountItems.json";
    RequestParams params = new RequestParams();
    params.put("token", token);
    params.put("classify", classify);
    // accId is sent only when it is neither null nor empty. Because equals is called on the
    // literal "", a null accId does not throw before the null check runs.
    if (!"".equals(accId) && accId != null) {
      params.put("accId", accId);
    }
    client.post(url, params, handler);
  }

  /**
   * 添加子科目
   *
   * @param token           token
   * @param accountItemId   科目id
   * @param accountItemName 科目名称
   * @param handler         回调
   */
  public void addSubject(String token, String accountItemId, String accountItemName, AsyncHttpResponseHandler handler) {

    // Accepts any AsyncHttpResponseHandler, so callers can read the reply as text or as raw bytes.
    String url = "http://service.example/Akk/accountItemRest/updateSingleAccountItem.json";
    RequestParams params = new RequestParams();
    params.put("token", token);
    params.put("accountItemId", accountItemId);
    params.put("accountItemName", accountItemName);

    client.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
    client.post(url, params, handler);

  }

  /**
   * 上传科目信息
   *
   * @param token   token
   * @param datas   上传的数据
   * @param handler 回调
   */
  public void uploadSujectInfo(String token, String datas, TextHttpResponseHandler handler) {

    // Posts to the same updateAccountItems URL as uploadSubject; the two methods differ only in
    // the name of the payload field, datas here and accountItems there.
    String url = "http://service.example/Akk/accountItemRest/updateAccountItems.json";
    RequestParams params = new RequestParams();
    params.put("token", token);
    params.put("datas", datas);

    client.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
    client.post(url, params, handler);
  }

  /**
   * 请求科目列表，一级列表
   *
   * @param token     token
   * @param type      一级编码
   * @param date      日期
   * @param handler   回调
   */
  public void getSubjectFromServer(String token, int type, String date, TextHttpResponseHandler handler) {


    String url = "http://service.example/Akk/accRest/getOrgAcc.json";
    RequestParams params = new RequestParams();
    params.put("token", token);
    // The int type is sent under the field name classify and becomes text through RequestParams,
    // so type 1 goes out as "1".
    params.put("classify", type);
    params.put("date", date);

    client.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
    client.post(url, params, handler);

  }


  /**
   * 上传一级科目到服务器
   *
   * @param token        token
   * @param accountItems 上传的数据
   * @param handler      回调
   */
  public void uploadSubject(String token, String accountItems, TextHttpResponseHandler handler) {
    String url = "http://service.example/Akk/accountItemRest/updateAccountItems.json";
    RequestParams params = new RequestParams();
    params.put("token", token);
    params.put("accountItems", accountItems);
    client.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
    client.post(url, params, handler);
  }

  /**
   * 获取期初一级科目余额
   *
   * @param token     token
   * @param handler   回调
   */
  public void getSubjectOpiningBalance(String token, AsyncHttpResponseHandler handler) {

    String url = "http://service.example/Akk/accountItemRest/getStairAccountItems.json";
    RequestParams params = new RequestParams();
    params.put("token", token);
    client.post(url, params, handler);
  }

  /**
   * 判断是否跳转期初页面
   *
   * @param token   token
   * @param handler 回调
   */
  public void gotoPagesatus(String token, AsyncHttpResponseHandler handler) {
    String url = "http://service.example/Akk/accountItemRest/getGoToPageStatus.json";
    RequestParams params = new RequestParams();
    params.put("token", token);
    client.post(url, params, handler);
  }

  /**
   * 更新期初余额数据
   *
   * @param token          token
   * @param accountItem    科目
   * @param handler        回调
   */
  public void updataAccounyt(String token, String accountItem, AsyncHttpResponseHandler handler) {
    String url = "http://service.example/Akk/accountItemRest/updateAccountItemBalance.json";
    RequestParams params = new RequestParams();
    // Uses add rather than put. In RequestParams, add appends a value under the key instead of
    // replacing one, and on a fresh params object this gives the same single value per key.
    params.add("token", token);
    params.add("accountItem", accountItem);
    client.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
    client.post(url, params, handler);
  }

  /**
   * 请求最新试算平衡结果
   *
   * @param token   token
   * @param handler 回调
   */
  public void updataTrialBalance(String token, AsyncHttpResponseHandler handler) {
    // Only the token is sent; the trial-balance result comes back through the handler.
    String url = "http://service.example/Akk/accountItemRest/getTrialBalancingMsg.json";
    RequestParams params = new RequestParams();
    params.add("token", token);
    client.post(url, params, handler);
  }

}
