/*
 * Maps the fields every answer shares: success, resultCode and message. The subclasses add datas
 * in their own shapes. A missing key leaves success false and resultCode 0.
 */
package com.welnovo.cw.response;

import java.io.Serializable;

/**
 * 基类: the envelope every answer of the server carries.
 */
public class BaseJsonResponse implements Serializable {

	private boolean success;

	private int resultCode;

	private String message;

	public boolean isSuccess() {
		return success;
	}

	public int getResultCode() {
		return resultCode;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * The only setter, so a caller can replace the server's text with its own before showing it.
	 */
	public void setMessage(String message) {
		this.message = message;
	}
}
