/*
 * Maps the result of a photo upload: for each file, its path on the server and the URL that shows
 * it.
 */
package com.welnovo.cw.response;

import java.util.List;

/**
 * 上传原始凭证照片的结果: for each file sent, its path on the server and the URL that shows it.
 */
public class UnderlyingDocumentPhotoResponse extends BaseJsonResponse {

	private List<Photo> datas;

	public List<Photo> getDatas() {
		return datas;
	}

	public static class Photo {
		private String path;
		private String url;

		public String getPath() {
			return path;
		}

		public String getUrl() {
			return url;
		}
	}
}
