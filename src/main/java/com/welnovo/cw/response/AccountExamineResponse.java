/*
 * Maps one page of application forms waiting to be turned into accounting records. Each row
 * carries the applicant, a creation time, the accounting business, the amount and the approval
 * status. The checked flag is not filled from the server; the list UI sets and reads it.
 */
package com.welnovo.cw.response;

import java.util.ArrayList;

/**
 * 待转化的申请单列表(一页)
 */
public class AccountExamineResponse extends BaseJsonResponse {

	private ArrayList<DatasList> datas;

	public ArrayList<DatasList> getDatas() {
		return datas;
	}

	public static class DatasList {

		private String id;

		private String userName;

		/** 申请时间(毫秒) */
		private String createTime;

		private AccountingBusiness accountingBusiness;

		private String money;

		/** 审批状态, 2 审批通过(可转化) */
		private int status;

		/** 本地勾选 */
		private boolean checked;

		public String getId() {
			return id;
		}

		public String getUserName() {
			return userName;
		}

		public String getCreateTime() {
			return createTime;
		}

		public AccountingBusiness getAccountingBusiness() {
			return accountingBusiness;
		}

		public String getMoney() {
			return money;
		}

		public int getStatus() {
			return status;
		}

		public boolean isChecked() {
			return checked;
		}

		public void setChecked(boolean checked) {
			this.checked = checked;
		}
	}

	/**
	 * Only the business's name is mapped from the nested object.
	 */
	public static class AccountingBusiness {

		private String name;

		public String getName() {
			return name;
		}
	}
}
