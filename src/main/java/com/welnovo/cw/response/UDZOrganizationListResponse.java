/*
 * Maps one page of the agency's organisations as a UDZOrganizationListBean.
 */
package com.welnovo.cw.response;

import com.welnovo.cw.bean.UDZOrganizationListBean;

/**
 * 账套列表: datas holds one page of the agency's customers.
 */
public class UDZOrganizationListResponse extends BaseJsonResponse {

	private UDZOrganizationListBean datas;

	public UDZOrganizationListBean getDatas() {
		return datas;
	}
}
