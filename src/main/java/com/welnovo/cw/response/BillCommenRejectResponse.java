/*
 * Maps the list of common rejection reasons as plain strings.
 */
package com.welnovo.cw.response;

import java.util.ArrayList;

/**
 * 常用驳回原因列表
 */
public class BillCommenRejectResponse extends BaseStringArrayResponse {

	/**
	 * These fields hide any same-named fields of BaseStringArrayResponse, and the getters here
	 * read only these.
	 */
	private boolean success;

	private String message;

	private ArrayList<String> datas;

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	public ArrayList<String> getDatas() {
		return datas;
	}
}
