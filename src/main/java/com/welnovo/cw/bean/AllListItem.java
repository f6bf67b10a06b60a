/*
 * Carries one summary template: its id, name, list section, edit flag and remark, plus its entry
 * rows. AccountingBusinessItems has the same fields as AccountVoucherItemBean and reuses its
 * AccountItem type, so an entry's subjects can go onto a voucher row unchanged. Its direction,
 * though, is kept as text.
 */
package com.welnovo.cw.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 摘要 (会计业务模板): a summary of a category and the entries a voucher made with it starts from.
 */
public class AllListItem implements Serializable {

	/**
	 * No setter; AccountExamineFragment reads it as the id of the category filter.
	 */
	private String id;

	private String name;

	/** 首字母: the section of the list it is shown in ("常用" for the common ones). */
	private String initial;

	/** 常用摘要不可编辑. */
	private boolean noEdit;

	private String remark;

	/**
	 * No setter and no default, so it is null unless the object arrives with entries.
	 */
	private ArrayList<AccountingBusinessItems> accountingBusinessItems;

	public String getId() {
		return id;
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

	/**
	 * Set only; nothing in this class reads noEdit.
	 */
	public void setNoEdit(boolean noEdit) {
		this.noEdit = noEdit;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public ArrayList<AccountingBusinessItems> getAccountingBusinessItems() {
		return accountingBusinessItems;
	}

	/** 模板分录: one entry of the template, "1" 借 / "2" 贷. */
	public static class AccountingBusinessItems implements Serializable {

		/**
		 * Text, while AccountVoucherItemBean's direction is an int, so "1" or "2" has to be parsed
		 * before a voucher row is built from it.
		 */
		private String direction;

		/**
		 * The only field of an entry with a setter, so the amount is the one value a caller can
		 * change before use.
		 */
		private String money;

		private AccountVoucherItemBean.AccountItem accountItemByMainAccountItem;

		private AccountVoucherItemBean.AccountItem accountItemByDetailAccountItem;

		private String collectionItem;

		private String augmentOrReduce;

		/**
		 * Null when the entry has no formula; nothing here creates one.
		 */
		private FormulaBean formula;

		public String getDirection() {
			return direction;
		}

		public String getMoney() {
			return money;
		}

		public void setMoney(String money) {
			this.money = money;
		}

		public AccountVoucherItemBean.AccountItem getAccountItemByMainAccountItem() {
			return accountItemByMainAccountItem;
		}

		public AccountVoucherItemBean.AccountItem getAccountItemByDetailAccountItem() {
			return accountItemByDetailAccountItem;
		}

		public String getCollectionItem() {
			return collectionItem;
		}

		public String getAugmentOrReduce() {
			return augmentOrReduce;
		}

		public FormulaBean getFormula() {
			return formula;
		}
	}
}
