/*
 * Maps the opening-balance answer: five lists of level-1 subjects, one per category, plus the date
 * the books were opened. Each LiabilitiesList holds its children in accountItems, and those hold
 * theirs the same way, so reading a whole category means walking the tree recursively. Most fields
 * of a subject have setters, so the editing screens change the rows in place and send them back.
 * LiabilitiesList is an inner class: each row is tied to its enclosing OpiningBalanceResponse, and
 * serializing one writes that response too.
 */
package com.welnovo.cw.response;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 期初余额: the level-1 subjects of each category with their descendants (accountItems). The same
 * subject rows make the subject chart (SubjectListItemAdapter).
 */
public class OpiningBalanceResponse extends BaseJsonResponse {

	private Datas datas;

	public Datas getDatas() {
		return datas;
	}

	public static class Datas {
		/**
		 * All five lists use the same row type, so one adapter can show any category.
		 */
		private ArrayList<LiabilitiesList> propertyList;
		private ArrayList<LiabilitiesList> liabilitiesList;
		private ArrayList<LiabilitiesList> ownersEquityList;
		private ArrayList<LiabilitiesList> costList;
		private ArrayList<LiabilitiesList> profitAndLossList;
		/** 建账日期 yyyy-MM-dd, the day the opening balances stand at. */
		private String date;

		public ArrayList<LiabilitiesList> getPropertyList() {
			return propertyList;
		}

		public ArrayList<LiabilitiesList> getLiabilitiesList() {
			return liabilitiesList;
		}

		public ArrayList<LiabilitiesList> getOwnersEquityList() {
			return ownersEquityList;
		}

		public ArrayList<LiabilitiesList> getCostList() {
			return costList;
		}

		public ArrayList<LiabilitiesList> getProfitAndLossList() {
			return profitAndLossList;
		}

		public String getDate() {
			return date;
		}
	}

	/**
	 * 一个科目. Status 0: in use, 1: unused. Direction "1" debit, "2" credit. A new row has no id. The
	 * balance is the opening balance in the subject's own direction.
	 */
	public class LiabilitiesList implements Serializable {
		private String id;
		private String code;
		/**
		 * Both code and oldCode are settable, so an edited row can carry a new code next to the
		 * code it had.
		 */
		private String oldCode;
		private String name;
		/**
		 * The depth of the subject: 1 for the rows in the category lists, higher for rows further
		 * down in accountItems.
		 */
		private int level;
		private String direction;
		private int status;
		/**
		 * A double, so sums of many balances may need rounding before they are shown or compared.
		 */
		private double balance;
		/**
		 * Null or empty for a subject with no children; it has no setter, so children can only
		 * come from the JSON.
		 */
		private ArrayList<LiabilitiesList> accountItems;

		public String getId() {
			return id;
		}

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public String getOldCode() {
			return oldCode;
		}

		public void setOldCode(String oldCode) {
			this.oldCode = oldCode;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getLevel() {
			return level;
		}

		public void setLevel(int level) {
			this.level = level;
		}

		public String getDirection() {
			return direction;
		}

		public void setDirection(String direction) {
			this.direction = direction;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public double getBalance() {
			return balance;
		}

		public void setBalance(double balance) {
			this.balance = balance;
		}

		public ArrayList<LiabilitiesList> getAccountItems() {
			return accountItems;
		}
	}
}
