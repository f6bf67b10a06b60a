/*
 * Four read-only text fields with no setters; an instance made with new keeps them all null, which
 * is how the heading placeholder looks.
 */
package com.welnovo.cw.bean;

/**
 * 首页动态: one record of the home feed, something done in an account set (who, what, when).
 * The feed puts an empty one ahead of the records, where the adapter shows the feed's heading.
 */
public class HomeDataBean {

	/** 账套名称 */
	private String orgName;

	/** 操作人 */
	private String userName;

	/** 动态内容 */
	private String content;

	/** yyyy-MM-dd HH:mm */
	private String createTime;

	public String getOrgName() {
		return orgName;
	}

	public String getUserName() {
		return userName;
	}

	public String getContent() {
		return content;
	}

	public String getCreateTime() {
		return createTime;
	}
}
