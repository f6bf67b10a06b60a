/*
 * Wraps only the accountant's user info, which is read-only and null unless the object arrived
 * with it.
 */
package com.welnovo.cw.bean;

import com.welnovo.cw.response.ContactListResponse;

import java.io.Serializable;

/**
 * 账套的会计: one accountant (a staff member of the agency) serving a customer.
 */
public class UDZAccountantBean implements Serializable {

	private ContactListResponse.UserBaseInfo userBaseInfo;

	public ContactListResponse.UserBaseInfo getUserBaseInfo() {
		return userBaseInfo;
	}
}
