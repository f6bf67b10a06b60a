/*
 * Maps the contact list. Each Datas row holds a contact with their Role flags, Authority entries
 * and department memberships. Datas and UserBaseInfo are inner classes, so every instance holds
 * its enclosing ContactListResponse. Serializing a row therefore also writes the whole response,
 * which is Serializable through BaseJsonResponse. Role, Authority, Department and
 * DepartmentEmployees are static and carry no such link. The initial and checked fields of Datas
 * are settable, so a list can be sorted by letter and marked on the device.
 */
package com.welnovo.cw.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录: the organisation's contacts, with their roles, authorities and departments.
 */
public class ContactListResponse extends BaseJsonResponse {

	private ArrayList<Datas> datas;

	public ArrayList<Datas> getDatas() {
		return datas;
	}

	public void setDatas(ArrayList<Datas> datas) {
		this.datas = datas;
	}

	public class Datas implements Serializable {

		private String id;

		private String name;

		/**
		 * Settable, so a list can fill in an initial the server did not send, for example one
		 * derived from the name with CharacterParser.
		 */
		private String initial;

		private String iconUrl;

		private String mobile;

		private Role role;

		private List<Authority> authorities;

		private List<DepartmentEmployees> departmentEmployees;

		/**
		 * The JSON does not fill it; it marks a row picked on the device.
		 */
		private boolean checked;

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

		public String getInitial() {
			return initial;
		}

		public void setInitial(String initial) {
			this.initial = initial;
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

		public Role getRole() {
			return role;
		}

		public void setRole(Role role) {
			this.role = role;
		}

		public List<Authority> getAuthorities() {
			return authorities;
		}

		public void setAuthorities(List<Authority> authorities) {
			this.authorities = authorities;
		}

		public List<DepartmentEmployees> getDepartmentEmployees() {
			return departmentEmployees;
		}

		public void setDepartmentEmployees(List<DepartmentEmployees> departmentEmployees) {
			this.departmentEmployees = departmentEmployees;
		}

		public boolean isChecked() {
			return checked;
		}

		public void setChecked(boolean checked) {
			this.checked = checked;
		}
	}

	/** 1: may approve reimbursements, 2: loans, 3: projects; maxMoney is the limit. */
	public static class Authority implements Serializable {

		/**
		 * Stays 0 when the key is missing, which matches none of the three types.
		 */
		private int type;

		/**
		 * Text; a contact with type 3 may have no limit here.
		 */
		private String maxMoney;

		public int getType() {
			return type;
		}

		public String getMaxMoney() {
			return maxMoney;
		}
	}

	/** 1 where the user holds the role, else 0. */
	public static class Role implements Serializable {

		/**
		 * An int, so code tests for == 1, not for true.
		 */
		private int admin;

		private int accounting;

		private int boss;

		private int employee;

		public int getAdmin() {
			return admin;
		}

		public int getAccounting() {
			return accounting;
		}

		public int getBoss() {
			return boss;
		}

		public int getEmployee() {
			return employee;
		}
	}

	public static class Department implements Serializable {

		private String id;

		private String name;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}

	/** A member of a department; leader is 1 for its principal. */
	public static class DepartmentEmployees implements Serializable {

		/**
		 * One entry for each department the contact belongs to, so a contact in two departments
		 * has two entries.
		 */
		private Department department;

		private int leader;

		private UserBaseInfo userBaseInfo;

		public Department getDepartment() {
			return department;
		}

		public int getLeader() {
			return leader;
		}

		public UserBaseInfo getUserBaseInfo() {
			return userBaseInfo;
		}
	}

	/**
	 * An inner class, unlike its static neighbours, so it needs an enclosing ContactListResponse
	 * instance.
	 */
	public class UserBaseInfo implements Serializable {

		private String id;

		private String mobile;

		private String name;

		private String password;

		public String getId() {
			return id;
		}

		public String getMobile() {
			return mobile;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getPassword() {
			return password;
		}

		public void setPassword(String password) {
			this.password = password;
		}
	}
}
