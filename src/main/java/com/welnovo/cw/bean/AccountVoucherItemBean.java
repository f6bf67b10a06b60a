/*
 * Models one voucher row: a direction fixed when the row is created, an amount kept as text, the
 * main and detail subjects, and optional cash-flow, increase or decrease, and formula data. Both
 * subjects start as blank AccountItems whose fields are "", so a new row can be read before any
 * subject is chosen. The setters replace a whole subject rather than editing it.
 */
package com.welnovo.cw.bean;

import java.io.Serializable;

/**
 * 凭证分录: one debit (direction 1) or credit (direction 2) row of a voucher.
 */
public class AccountVoucherItemBean implements Serializable {

	/**
	 * Set only by the constructor and with no setter, so a row never changes side.
	 */
	private int direction;

	/** 金额, in yuan ("12.50"); "" while none is entered. */
	private String money = "";

	/**
	 * Never null on a new row; its id, code and name stay "" until a chosen subject replaces the
	 * whole object.
	 */
	private AccountItem accountItemByMainAccountItem = new AccountItem();

	/**
	 * Starts blank like the main subject and is replaced the same way.
	 */
	private AccountItem accountItemByDetailAccountItem = new AccountItem();

	/** 收支项目 id (a cash-flow line), only for cash and bank subjects. */
	private String collectionItem;

	/** "0" 增加 / "1" 冲减. */
	private String augmentOrReduce;

	/** 公式: the row's amount is worked out from it (EquationActivity). */
	private FormulaBean formula;

	public AccountVoucherItemBean(int direction) {
		this.direction = direction;
	}

	public int getDirection() {
		return direction;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public AccountItem getAccountItemByMainAccountItem() {
		return accountItemByMainAccountItem;
	}

	public void setAccountItemByMainAccountItem(AccountItem accountItemByMainAccountItem) {
		this.accountItemByMainAccountItem = accountItemByMainAccountItem;
	}

	public AccountItem getAccountItemByDetailAccountItem() {
		return accountItemByDetailAccountItem;
	}

	public void setAccountItemByDetailAccountItem(AccountItem accountItemByDetailAccountItem) {
		this.accountItemByDetailAccountItem = accountItemByDetailAccountItem;
	}

	public String getCollectionItem() {
		return collectionItem;
	}

	public void setCollectionItem(String collectionItem) {
		this.collectionItem = collectionItem;
	}

	public String getAugmentOrReduce() {
		return augmentOrReduce;
	}

	public void setAugmentOrReduce(String augmentOrReduce) {
		this.augmentOrReduce = augmentOrReduce;
	}

	public FormulaBean getFormula() {
		return formula;
	}

	public void setFormula(FormulaBean formula) {
		this.formula = formula;
	}

	/** 科目: a subject of the chart ("" fields while none is chosen). */
	public static class AccountItem implements Serializable {

		/**
		 * Only getters: nothing in this class changes the "" defaults after the object is created.
		 */
		private String id = "";

		private String code = "";

		private String name = "";

		/** 级次: 1 for a main subject. */
		private int level;

		public String getId() {
			return id;
		}

		public String getCode() {
			return code;
		}

		public String getName() {
			return name;
		}

		/**
		 * Returns 0 for a blank AccountItem, since nothing in this class sets the level.
		 */
		public int getLevel() {
			return level;
		}
	}
}
