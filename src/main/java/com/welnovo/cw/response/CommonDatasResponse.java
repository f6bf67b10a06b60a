/*
 * Maps an answer whose datas is a plain String that the caller uses as is.
 */
package com.welnovo.cw.response;

/**
 * An answer whose datas is a plain text, such as the URL of a statement's page.
 */
public class CommonDatasResponse extends BaseJsonResponse {

	private String datas;

	public String getDatas() {
		return datas;
	}

	public void setDatas(String datas) {
		this.datas = datas;
	}
}
