/*
 * A response type whose datas payload is one BusinessBean, readable and settable.
 */
package com.welnovo.cw.response;

import com.welnovo.cw.bean.BusinessBean;

public class BusinessDetailResponse extends BaseJsonResponse {

	private BusinessBean datas;

	public BusinessBean getDatas() {
		return datas;
	}

	public void setDatas(BusinessBean datas) {
		this.datas = datas;
	}
}
