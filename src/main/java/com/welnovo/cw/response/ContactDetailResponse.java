/*
 * Maps one contact into the same Datas type as a row of ContactListResponse, so the same code can
 * show it.
 */
package com.welnovo.cw.response;

/**
 * 联系人详情: one contact of the organisation, shaped as a row of the contact list.
 */
public class ContactDetailResponse extends BaseJsonResponse {

	private ContactListResponse.Datas datas;

	public ContactListResponse.Datas getDatas() {
		return datas;
	}
}
