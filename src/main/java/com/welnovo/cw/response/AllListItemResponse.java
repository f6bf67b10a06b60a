/*
 * A response type whose datas payload is one AllListItem, readable and settable.
 */
package com.welnovo.cw.response;

import com.welnovo.cw.bean.AllListItem;

public class AllListItemResponse extends BaseJsonResponse {

	private AllListItem datas;

	public AllListItem getDatas() {
		return datas;
	}

	public void setDatas(AllListItem datas) {
		this.datas = datas;
	}
}
