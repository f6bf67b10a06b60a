/*
 * Stand-in for the WeChat SDK, which cannot be had here (a sign-in/share service is not rebuilt):
 * only the members the app calls, written from its calls. A request the app hands to IWXAPI.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	/** The app's own id for the request. */
	public String transaction;

	public abstract int getType();
}
