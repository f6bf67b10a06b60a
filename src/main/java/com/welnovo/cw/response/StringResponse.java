/*
 * Maps a plain-text datas answer on its own, without extending BaseJsonResponse.
 */
package com.welnovo.cw.response;

/**
 * An answer whose datas is a plain text, such as a URL.
 */
public class StringResponse {

	private boolean success;

	/**
	 * Public, unlike the other fields, so it can be read directly as well as through
	 * getResultCode.
	 */
	public int resultCode;

	private String message;

	private String datas;

	public boolean isSuccess() {
		return success;
	}

	public int getResultCode() {
		return resultCode;
	}

	public String getMessage() {
		return message;
	}

	public String getDatas() {
		return datas;
	}
}
