/*
 * Stand-in for xUtils' answer (see com.lidroid.xutils.HttpUtils): status, headers and body.
 */
package com.lidroid.xutils.http;

import org.apache.http.Header;

public class ResponseInfo<T> {

	public final int statusCode;

	public final T result;

	private final Header[] headers;

	public ResponseInfo(int statusCode, Header[] headers, T result) {
		this.statusCode = statusCode;
		this.headers = headers;
		this.result = result;
	}

	public Header[] getAllHeaders() {
		return headers;
	}
}
