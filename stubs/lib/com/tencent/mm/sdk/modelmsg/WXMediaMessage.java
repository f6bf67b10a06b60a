/*
 * Stand-in for the WeChat SDK (see BaseReq): a shared message, with what it shows.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

	public String title;

	public String description;

	public WXWebpageObject mediaObject;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
