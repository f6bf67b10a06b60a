/*
 * Requests financial reports and emails them. Both methods pack the token, the date range and
 * dateType into form fields, then choose the endpoint from the report type: 1 for the balance
 * sheet, 2 for the income statement and 3 for cash flow. Callers get the shared instance through
 * getInstance, which calls getClientInstance first so client is ready before either method posts.
 */
package com.welnovo.cw.net;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

public class StatementsRequestHelper extends BaseRequestHelper {

  public static StatementsRequestHelper statementsRequestHelper = null;

  private StatementsRequestHelper() {
  }

  public static StatementsRequestHelper getInstance() {

    // Runs before the null check, so it is invoked on every getInstance call, not only the first.
    getClientInstance();
    if (statementsRequestHelper == null) {
      statementsRequestHelper = new StatementsRequestHelper();
    }
    return statementsRequestHelper;
  }

  /**
   * 报表请求
   *
   * @param token     token
   * @param startTime 开始日期
   * @param endTime   结束日期
   * @param type      报表类型
   * @param dateType  日期类型
   * @param handler   回调
   */
  public void getStatments(String token, String startTime, String endTime, int type, int dateType, TextHttpResponseHandler
      handler) {
    RequestParams params = new RequestParams();
    params.put("token", token);
    params.put("startTime", startTime);
    params.put("endTime", endTime);
    params.put("dateType", dateType);
    client.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
    // Any type other than 1, 2 or 3 matches no case, so no request is sent and the handler is
    // never called.
    switch (type) {
      case 1:
        client.post("http://service.example/Akk/reportRest/balanceSheetJump.json", params, handler);
        break;
      case 2:
        client.post("http://service.example/Akk/reportRest/incomeStatementJump.json", params, handler);
        break;
      case 3:
        client.post("http://service.example/Akk/reportRest/cashflowStatementJump.json", params, handler);
        break;
    }
  }

  /**
   * 发送邮件
   *
   * @param token         token
   * @param startTime     开始日期
   * @param endTime       结束日期
   * @param type          报表类型
   * @param email_content 邮箱
   * @param dateType      日期类型
   * @param handler       回调
   */
  public void sendEmail(String token, String startTime, String endTime, int type, String email_content, int
      dateType, TextHttpResponseHandler handler) {
    String url = "";
    RequestParams params = new RequestParams();
    params.put("token", token);
    params.put("startTime", startTime);
    params.put("endTime", endTime);
    // The address passed as email_content is sent under the field name email.
    params.put("email", email_content);
    params.put("dateType", dateType);

    // Here the switch only chooses the url; the single post after it runs for every type.
    switch (type) {
      case 1:
        url = "http://service.example/Akk/mailing/report/balanceSheet.json";
        break;
      case 2:
        url = "http://service.example/Akk/mailing/report/incomeStatement.json";
        break;
      case 3:
        url = "http://service.example/Akk/mailing/report/cashflowAccrualBalance.json";
        break;
    }
    client.post(url, params, handler);
  }
}
