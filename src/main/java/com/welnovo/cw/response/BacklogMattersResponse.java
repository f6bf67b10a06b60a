/*
 * Maps the list of the agency's client organisations, with each one's id, name and number of
 * waiting records.
 */
package com.welnovo.cw.response;

import java.util.ArrayList;

/**
 * 待办事项: the client organisations of an agency, each with its count of business records waiting.
 */
public class BacklogMattersResponse extends BaseJsonResponse {

	private ArrayList<Datas> datas;

	public ArrayList<Datas> getDatas() {
		return datas;
	}

	public static class Datas {
		private String orgId;
		private String orgName;
		/**
		 * Stays 0 when the key is missing.
		 */
		private int count;

		public String getOrgId() {
			return orgId;
		}

		public String getOrgName() {
			return orgName;
		}

		public int getCount() {
			return count;
		}
	}
}
