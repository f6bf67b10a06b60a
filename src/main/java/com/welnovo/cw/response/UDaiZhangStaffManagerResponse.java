/*
 * Maps the agency's staff list. Each Datas row holds a UserBaseInfo, an initial, a customer count
 * and a local checked flag. UserBaseInfo reuses ContactListResponse's Role and Authority types, so
 * role and authority checks work the same way as for contacts. Both nested classes are inner
 * classes, so each instance belongs to an enclosing response object, and serializing one also
 * writes that response.
 */
package com.welnovo.cw.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 员工列表: the agency's staff, each with the number of customers they serve. The lists built from
 * it also hold letter-header entries: a Datas with only its initial.
 */
public class UDaiZhangStaffManagerResponse extends BaseJsonResponse {

	private ArrayList<Datas> datas;

	public ArrayList<Datas> getDatas() {
		return datas;
	}

	public class Datas implements Serializable {

		/**
		 * Null in a letter-header entry, so code reading it must first tell headers from staff
		 * rows.
		 */
		private UserBaseInfo userBaseInfo;

		/**
		 * Settable, so a list can fill in the letter for sorting and for header entries.
		 */
		private String initial;

		/**
		 * Stays 0 when the key is missing.
		 */
		private int customerCount;

		/**
		 * The JSON does not fill it; it marks a row picked on the device.
		 */
		private boolean checked;

		public UserBaseInfo getUserBaseInfo() {
			return userBaseInfo;
		}

		public void setUserBaseInfo(UserBaseInfo userBaseInfo) {
			this.userBaseInfo = userBaseInfo;
		}

		public String getInitial() {
			return initial;
		}

		public void setInitial(String initial) {
			this.initial = initial;
		}

		public int getCustomerCount() {
			return customerCount;
		}

		public void setCustomerCount(int customerCount) {
			this.customerCount = customerCount;
		}

		public boolean isChecked() {
			return checked;
		}

		public void setChecked(boolean checked) {
			this.checked = checked;
		}
	}

	public class UserBaseInfo implements Serializable {

		private String id;

		private String name;

		private String iconUrl;

		private String mobile;

		private ContactListResponse.Role role;

		/**
		 * Uses the Authority type from ContactListResponse, so types 1 to 3 have the same meanings
		 * here.
		 */
		private List<ContactListResponse.Authority> authorities;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getIconUrl() {
			return iconUrl;
		}

		public void setIconUrl(String iconUrl) {
			this.iconUrl = iconUrl;
		}

		public String getMobile() {
			return mobile;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		public ContactListResponse.Role getRole() {
			return role;
		}

		public void setRole(ContactListResponse.Role role) {
			this.role = role;
		}

		public List<ContactListResponse.Authority> getAuthorities() {
			return authorities;
		}

		public void setAuthorities(List<ContactListResponse.Authority> authorities) {
			this.authorities = authorities;
		}
	}
}
