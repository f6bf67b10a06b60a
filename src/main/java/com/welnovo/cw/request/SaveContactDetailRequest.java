/*
 * Gathers a contact's fields one by one through its setters before a save request. Each value is a
 * String, flags and money included, so they go into a form exactly as set. The class does no
 * checks of its own: the caller keeps every flag as "1" or "0" and leaves each max amount unset
 * unless its authority flag is "1".
 */
package com.welnovo.cw.request;

/**
 * 保存联系人的请求参数: a contact's account, roles, departments and approval authorities.
 * Flags are "1"/"0"; the max amounts are sent only with their authority switched on.
 */
public class SaveContactDetailRequest {

	private String token;
	/**
	 * Identifies which contact the save applies to; the class itself never reads or checks it.
	 */
	private String id;
	private String mobile;
	private String password;
	private String name;
	/**
	 * All the chosen departments travel in this one String; the caller decides how they are
	 * joined.
	 */
	private String departmentIds;
	/**
	 * These three role flags, like the three AuthorityType fields, hold "1" for on and "0" for
	 * off.
	 */
	private String accounting;
	private String employee;
	private String boss;
	/**
	 * The three authority flags match the Authority types in ContactListResponse: apply to 1, debt
	 * to 2 and project to 3. Only apply and debt have a max amount here.
	 */
	private String applyAuthorityType;
	private String debtAuthorityType;
	private String projectAuthorityType;
	/**
	 * Kept as text with no numeric check. For example, "5000" pairs with applyAuthorityType "1".
	 */
	private String applyMaxMoney;
	private String debtMaxMoney;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDepartmentIds() {
		return departmentIds;
	}

	public void setDepartmentIds(String departmentIds) {
		this.departmentIds = departmentIds;
	}

	public String getAccounting() {
		return accounting;
	}

	public void setAccounting(String accounting) {
		this.accounting = accounting;
	}

	public String getEmployee() {
		return employee;
	}

	public void setEmployee(String employee) {
		this.employee = employee;
	}

	public String getBoss() {
		return boss;
	}

	public void setBoss(String boss) {
		this.boss = boss;
	}

	public String getApplyAuthorityType() {
		return applyAuthorityType;
	}

	public void setApplyAuthorityType(String applyAuthorityType) {
		this.applyAuthorityType = applyAuthorityType;
	}

	public String getDebtAuthorityType() {
		return debtAuthorityType;
	}

	public void setDebtAuthorityType(String debtAuthorityType) {
		this.debtAuthorityType = debtAuthorityType;
	}

	public String getProjectAuthorityType() {
		return projectAuthorityType;
	}

	public void setProjectAuthorityType(String projectAuthorityType) {
		this.projectAuthorityType = projectAuthorityType;
	}

	public String getApplyMaxMoney() {
		return applyMaxMoney;
	}

	public void setApplyMaxMoney(String applyMaxMoney) {
		this.applyMaxMoney = applyMaxMoney;
	}

	public String getDebtMaxMoney() {
		return debtMaxMoney;
	}

	public void setDebtMaxMoney(String debtMaxMoney) {
		this.debtMaxMoney = debtMaxMoney;
	}
}
