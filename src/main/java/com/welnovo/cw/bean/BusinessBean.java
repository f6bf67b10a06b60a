/*
 * Holds one business record as text fields plus its list of photos. It doesn't implement
 * Serializable, unlike most beans here, so it can't go into an Intent extra as it is.
 */
package com.welnovo.cw.bean;

import java.util.List;

/**
 * 业务详情: a business record an organisation uploaded (its photos, category, pay way, money and
 * remark).
 */
public class BusinessBean {

	private String id;

	// 会计业务(类别)
	private String accountingBusinessId;

	private String accountingBusinessName;

	private String photoCount;

	/**
	 * The amount as text, e.g. "12.50"; parse it before doing any arithmetic.
	 */
	private String money;

	// 支付方式: 0-现金，1-银行转账，2-现金和银行转账
	private String moneyMode;

	private String remark;

	/**
	 * Null until it is set; the setter replaces the list reference rather than copying the list.
	 */
	private List<UnderlyingDocumentPhotoBean> agencyBookkeepingPhotos;

	public String getId() {
		return id;
	}

	public String getAccountingBusinessId() {
		return accountingBusinessId;
	}

	public void setAccountingBusinessId(String accountingBusinessId) {
		this.accountingBusinessId = accountingBusinessId;
	}

	public String getAccountingBusinessName() {
		return accountingBusinessName;
	}

	public String getPhotoCount() {
		return photoCount;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getMoneyMode() {
		return moneyMode;
	}

	public void setMoneyMode(String moneyMode) {
		this.moneyMode = moneyMode;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public List<UnderlyingDocumentPhotoBean> getAgencyBookkeepingPhotos() {
		return agencyBookkeepingPhotos;
	}

	public void setAgencyBookkeepingPhotos(List<UnderlyingDocumentPhotoBean> agencyBookkeepingPhotos) {
		this.agencyBookkeepingPhotos = agencyBookkeepingPhotos;
	}
}
