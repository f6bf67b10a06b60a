/*
 * Maps the trial-balance check: a message and an isBalance flag, with 0 meaning the balances
 * balance.
 */
package com.welnovo.cw.response;

/**
 * 试算平衡结果: a message for the user and isBalance, 0 when the opening balances balance.
 */
public class OpiningBalanceSubmitResponse extends BaseJsonResponse {

	private Datas datas;

	public Datas getDatas() {
		return datas;
	}

	public static class Datas {
		private String message;
		/**
		 * A missing key also leaves 0, which reads as balanced.
		 */
		private int isBalance;

		public String getMessage() {
			return message;
		}

		public int getIsBalance() {
			return isBalance;
		}
	}
}
