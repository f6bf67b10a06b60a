/*
 * Holds the filter for a list of application forms: a time range, an amount range and the ids of a
 * category, department, project, user and reason. Every field is a String with a getter and
 * setter, and none is checked here. It implements Serializable, so the whole filter can be written
 * out as one object.
 */
package com.welnovo.cw.request;

import java.io.Serializable;

/**
 * 筛选条件 of application forms: every field is optional ("" or null is not sent).
 */
public class ExamineRequest implements Serializable {

	private String startTime;

	private String endTime;

	/**
	 * The amounts are kept as text, so what the user typed passes on unparsed. Comparing minMoney
	 * with maxMoney is left to whoever reads them.
	 */
	private String minMoney;

	private String maxMoney;

	/** 类别 */
	private String classifyId;

	private String departmentId;

	private String projectId;

	private String userId;

	/** 事由 */
	private String resonId;

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getMinMoney() {
		return minMoney;
	}

	public void setMinMoney(String minMoney) {
		this.minMoney = minMoney;
	}

	public String getMaxMoney() {
		return maxMoney;
	}

	public void setMaxMoney(String maxMoney) {
		this.maxMoney = maxMoney;
	}

	public String getClassifyId() {
		return classifyId;
	}

	public void setClassifyId(String classifyId) {
		this.classifyId = classifyId;
	}

	public String getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(String departmentId) {
		this.departmentId = departmentId;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getResonId() {
		return resonId;
	}

	public void setResonId(String resonId) {
		this.resonId = resonId;
	}
}
