/*
 * Maps the invitation answer: the URL of the QR code image and the link it encodes.
 */
package com.welnovo.cw.response;

/**
 * 邀请二维码: the QR code image's URL and the link it leads to.
 */
public class RqCodeResponse extends BaseJsonResponse {

	private Datas datas;

	public Datas getDatas() {
		return datas;
	}

	public static class Datas {

		private String imageUrl;

		private String linkTarget;

		public String getImageUrl() {
			return imageUrl;
		}

		public String getLinkTarget() {
			return linkTarget;
		}
	}
}
