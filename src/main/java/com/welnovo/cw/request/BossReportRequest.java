/*
 * Holds a boss report's start and end time. It has no setters, so only reflection can fill it.
 */
package com.welnovo.cw.request;

/**
 * 老板报表的查询条件: the period of the report.
 */
public class BossReportRequest {

	private String startTime;

	private String endTime;

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}
}
