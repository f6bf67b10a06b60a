/*
 * A response type whose datas payload is one UDZOrganizationListBean.ListData, read and written
 * through the accessor pair.
 */
package com.welnovo.cw.response;

import com.welnovo.cw.bean.UDZOrganizationListBean;

public class UDZZTDetailResponse extends BaseJsonResponse {
	private UDZOrganizationListBean.ListData datas;

	public UDZOrganizationListBean.ListData getDatas() {
		return datas;
	}

	public void setDatas(UDZOrganizationListBean.ListData datas) {
		this.datas = datas;
	}

}
