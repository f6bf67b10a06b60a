/*
 * Maps one employee into the same Datas type as a row of the staff list.
 */
package com.welnovo.cw.response;

/**
 * 员工详情: datas holds one employee, in the form of a row of the staff list.
 */
public class UDZStaffDetailResponse extends BaseJsonResponse {

	private UDaiZhangStaffManagerResponse.Datas datas;

	public UDaiZhangStaffManagerResponse.Datas getDatas() {
		return datas;
	}
}
