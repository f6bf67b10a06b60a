/*
 * Stand-in for xUtils' request methods (see com.lidroid.xutils.HttpUtils): the one the app sends.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		/**
		 * Only POST here; xUtils' own HttpMethod also has GET, PUT, DELETE and other methods.
		 */
		POST
	}
}
