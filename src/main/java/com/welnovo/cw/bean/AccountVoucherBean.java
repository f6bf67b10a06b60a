/*
 * Holds one voucher's header fields, all as text, and its two lists: the debit and credit rows,
 * and the source photos. Both lists start empty, and their getters return the lists themselves, so
 * callers add rows and photos in place; there are no setters for the lists.
 */
package com.welnovo.cw.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 记账凭证: what the voucher editor saves (updateAccV.json / modifyAccountVoucher.json, "accountVoucher").
 */
public class AccountVoucherBean implements Serializable {

	/**
	 * No setter; it keeps whatever value the object was built or deserialized with.
	 */
	private String id;

	/** 凭证号. */
	private String code;

	/** 凭证日期, yyyy-MM-dd. */
	private String occurDate;

	/** 摘要. */
	private String summary;

	/**
	 * Set only; nothing in this class reads it back.
	 */
	private String accountingBusinessId;

	private String remark;

	/** 合计金额 (借方). */
	private String money;

	/** The pending business record the voucher is made from, if any. */
	private String businessId;

	/**
	 * Starts empty rather than null, so getAccountVoucherItems().add works on a new voucher.
	 */
	private List<AccountVoucherItemBean> accountVoucherItems = new ArrayList<AccountVoucherItemBean>();

	/**
	 * Also starts empty, so photos can be added to a new voucher without a null check.
	 */
	private List<UnderlyingDocumentPhotoBean> underlyingDocumentPhotos = new ArrayList<UnderlyingDocumentPhotoBean>();

	public String getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getOccurDate() {
		return occurDate;
	}

	public void setOccurDate(String occurDate) {
		this.occurDate = occurDate;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setAccountingBusinessId(String accountingBusinessId) {
		this.accountingBusinessId = accountingBusinessId;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}

	public List<AccountVoucherItemBean> getAccountVoucherItems() {
		return accountVoucherItems;
	}

	public List<UnderlyingDocumentPhotoBean> getUnderlyingDocumentPhotos() {
		return underlyingDocumentPhotos;
	}
}
