/*
 * Stand-in for the WeChat SDK (see BaseReq): sign-in through WeChat. Its answer has type 1.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

	private SendAuth() {
	}

	public static class Resp extends BaseResp {

		/** The sign-in code WeChat hands back. */
		public String code;

		@Override
		public int getType() {
			return 1;
		}
	}
}
