/*
 * Posts account-book queries for a date range and picks the endpoint from a numeric book type.
 * getAccAccountBook handles types 0, 1, 5 and 6, which also take an account code.
 * getAccDayAndTaxesAndrDeposit handles the daily reports 2, 3 and 4, which need only the token and
 * dates. For a type it does not recognise, either method builds the params but posts nothing, so
 * the handler is never called. getInstance returns the cached helper after calling
 * getClientInstance.
 */
package com.welnovo.cw.net;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

public class SearchAccResultRequestHelper extends BaseRequestHelper {

	public static SearchAccResultRequestHelper accResultRequestHelper = null;

	private SearchAccResultRequestHelper() {
	};

	public static SearchAccResultRequestHelper getInstance() {
		getClientInstance();
		if (accResultRequestHelper == null) {
			accResultRequestHelper = new SearchAccResultRequestHelper();
        }
        return accResultRequestHelper;
	}

	public void getAccAccountBook(int bookType, String token,
			String startTime, String endTime, String code,
			TextHttpResponseHandler callBack) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("startTime", startTime);
		params.put("endTime", endTime);
		// Types 0 and 1 send the code under the key code, while types 5 and 6 send the same value
		// under codes. For example, bookType 5 posts codes to the accounts summary endpoint, and
		// bookType 0 posts code to the general ledger endpoint.
		switch (bookType) {
		case 0:
			// 总账查询
			params.put("code", code);
			client.post("http://ledger.example/Akk/accountBookJumpRest/generalLedgerJump.json", params, callBack);
			break;
		case 1:
			// 三栏账查询
			params.put("code", code);
			client.post("http://ledger.example/Akk/accountBookJumpRest/threeColumnAccountsJump.json", params, callBack);
			break;
		case 6:
			// 发生额汇总表
			params.put("codes", code);
			client.post("http://ledger.example/Akk/accountBookJumpRest/accrualAndBalanceJump.json", params, callBack);
			break;
		case 5:
			// 科目汇总表
			params.put("codes", code);
			client.post("http://ledger.example/Akk/accountBookJumpRest/accountsSummaryJump.json", params, callBack);
			break;
		// Any other type, including the daily report types 2 to 4, posts nothing and never calls
		// callBack.
		default:
			break;
		}
	}

	public void getAccDayAndTaxesAndrDeposit(int bookType, String token,
			String startTime, String endTime, TextHttpResponseHandler callBack) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("startTime", startTime);
		params.put("endTime", endTime);
		// Types 0, 1, 5 and 6 reach default here and post nothing; only getAccAccountBook handles
		// them.
		switch (bookType) {
			case 3:
				// 应交增值税日报表
				client.post("http://ledger.example/Akk/accountBookJumpRest/payableAppreciationTaxJump.json", params, callBack);
				break;
			case 4:
				// 银行日记账日报表
				client.post("http://ledger.example/Akk/accountBookJumpRest/cashInBankJournalJump.json", params, callBack);
				break;
			case 2:
				// 现金日记账日表
				client.post("http://ledger.example/Akk/accountBookJumpRest/cashJournalJump.json", params, callBack);
				break;
			default:
				break;
		}
	}

}
