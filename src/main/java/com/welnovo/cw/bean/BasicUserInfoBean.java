/*
 * Holds a user's name, mobile number, email and organisation. Only the organisation's id can be
 * changed; everything else only has getters.
 */
package com.welnovo.cw.bean;

import java.io.Serializable;

/**
 * 用户基本信息
 */
public class BasicUserInfoBean implements Serializable {

	private String name;

	private String mobile;

	private String email;

	/**
	 * Null unless the object arrives with one; nothing here creates it.
	 */
	private Organization organization;

	public String getName() {
		return name;
	}

	public String getMobile() {
		return mobile;
	}

	public String getEmail() {
		return email;
	}

	public Organization getOrganization() {
		return organization;
	}

	/** An organisation (account set, "ZT"). isBalance 0: opening balances set; isFull 0: its information is complete. */
	public static class Organization implements Serializable {

		private String id;

		private String orgName;

		/**
		 * Defaults to 0 when it is never filled, and 0 means balances are set, so a missing value
		 * looks the same as a real 0.
		 */
		private int isBalance;

		/**
		 * Same rule as isBalance: an unfilled value reads as 0, which means complete.
		 */
		private int isFull;

		/** "1" for the organisation in use. */
		private String isCurrentUse;

		private String contacts;

		private String phone;

		private String address;

		public String getId() {
			return id;
		}

		/**
		 * The only setter in the type, so the id is the one field code here can change.
		 */
		public void setId(String id) {
			this.id = id;
		}

		public String getOrgName() {
			return orgName;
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

		public String getContacts() {
			return contacts;
		}

		public String getPhone() {
			return phone;
		}

		public String getAddress() {
			return address;
		}
	}
}
