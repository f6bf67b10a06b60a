/*
 * Stand-in for xUtils' request parameters (see com.lidroid.xutils.HttpUtils): the body entity only.
 */
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;

public class RequestParams {

	private HttpEntity entity;

	public void setBodyEntity(HttpEntity entity) {
		this.entity = entity;
	}

	public HttpEntity getEntity() {
		return entity;
	}
}
