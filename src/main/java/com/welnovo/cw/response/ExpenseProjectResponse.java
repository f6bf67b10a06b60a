/*
 * A response type whose datas payload is a list of projects, each with an id and a name; neither
 * has a setter here.
 */
package com.welnovo.cw.response;

import java.util.ArrayList;

/**
 * 项目列表
 */
public class ExpenseProjectResponse extends BaseJsonResponse {

	private ArrayList<Project> datas;

	public ArrayList<Project> getDatas() {
		return datas;
	}

	public static class Project {

		private String id;

		private String name;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}
}
