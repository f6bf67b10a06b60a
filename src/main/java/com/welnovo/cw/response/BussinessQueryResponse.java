/*
 * Maps one page of business records: each has an id, code, business name, photo count and creation
 * time. Datas wraps the list, so it is read as getDatas().getList(). Each record carries its own
 * selection flag for the list.
 */
package com.welnovo.cw.response;

import java.util.ArrayList;

/**
 * 业务信息列表: one page of business records.
 */
public class BussinessQueryResponse extends BaseJsonResponse {

	private Datas datas;

	public Datas getDatas() {
		return datas;
	}

	public static class Datas {
		private ArrayList<Lists> list;

		public ArrayList<Lists> getList() {
			return list;
		}
	}

	/** 一条业务 */
	public static class Lists {
		private String id;
		private String code;
		private String accountingBusinessName;
		/**
		 * Text, so it must be parsed before any arithmetic.
		 */
		private String photoCount;
		private String createTime;
		// 列表中是否勾选(本地)
		private boolean selected;

		public String getId() {
			return id;
		}

		public String getCode() {
			return code;
		}

		public String getAccountingBusinessName() {
			return accountingBusinessName;
		}

		public String getPhotoCount() {
			return photoCount;
		}

		public String getCreateTime() {
			return createTime;
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}
	}
}
