/*
 * Wraps the response's datas object, whose two lists hold AllListItem summaries. The object and
 * both lists are null when the response lacks them, since nothing here creates them.
 */
package com.welnovo.cw.bean;

import com.welnovo.cw.response.BaseJsonResponse;

import java.util.ArrayList;

/**
 * 摘要列表 (getAccBs.json): the summaries of a category, all of them and the common ones.
 */
public class SelectSummaryBean extends BaseJsonResponse {

	private Datas datas;

	public Datas getDatas() {
		return datas;
	}

	public static class Datas {

		private ArrayList<AllListItem> allList;

		private ArrayList<AllListItem> common;

		public ArrayList<AllListItem> getAllList() {
			return allList;
		}

		public ArrayList<AllListItem> getCommon() {
			return common;
		}
	}
}
