/*
 * A response type whose datas payload is one UDZOrganizationPhotoBean, read and written through
 * the accessor pair.
 */
package com.welnovo.cw.response;

import com.welnovo.cw.bean.UDZOrganizationPhotoBean;

public class UDZOrganizationPhotoResponse extends BaseJsonResponse {

	private UDZOrganizationPhotoBean datas;

	public UDZOrganizationPhotoBean getDatas() {
		return datas;
	}

	public void setDatas(UDZOrganizationPhotoBean datas) {
		this.datas = datas;
	}
}
