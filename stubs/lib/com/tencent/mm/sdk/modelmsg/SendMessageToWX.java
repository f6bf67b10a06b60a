/*
 * Stand-in for the WeChat SDK (see BaseReq): sharing a message to a chat or to the moments.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendMessageToWX {

	private SendMessageToWX() {
	}

	public static class Req extends BaseReq {

		/** To one chat. */
		public static final int WXSceneSession = 0;

		/** To the moments. */
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;

		public int scene;

		@Override
		public int getType() {
			return 2;
		}
	}
}
