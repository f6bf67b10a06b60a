package com.welnovo.cw.bean;

import java.io.Serializable;

/**
 * 用户基本信息
 */
public class BasicUserInfoBean implements Serializable {

	/** An organisation (account set, "ZT"). isBalance 0: opening balances set; isFull 0: its information is complete. */
	public static class Organization implements Serializable {

		private String id;

		private String orgName;

		private int isBalance;

		private int isFull;

		/** "1" for the organisation in use. */
		private String isCurrentUse;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getOrgName() {
			return orgName;
		}

		public void setOrgName(String orgName) {
			this.orgName = orgName;
		}

		public int getIsBalance() {
			return isBalance;
		}

		public int getIsFull() {
			return isFull;
		}

		public String getIsCurrentUse() {
			return isCurrentUse;
		}
	}
}
