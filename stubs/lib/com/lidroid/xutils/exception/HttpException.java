/*
 * Stand-in for xUtils' failure (see com.lidroid.xutils.HttpUtils): the HTTP status (0 when no answer came) and
 * the cause.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private final int exceptionCode;

	public HttpException(int exceptionCode, String message, Throwable cause) {
		super(message, cause);
		this.exceptionCode = exceptionCode;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
