/*
 * Holds a customer organisation's id, name, photo counts and users. Each user wraps the same
 * UserBaseInfo type the accountants use. Only the name has a setter; every other field is null
 * unless the object arrived with it.
 */
package com.welnovo.cw.bean;

import com.welnovo.cw.response.ContactListResponse;

import java.io.Serializable;
import java.util.List;

/**
 * 客户企业: the customer's organisation, its photo allotment and its own login accounts.
 */
public class UDZOrganizationBean implements Serializable {

	private String id;

	private String orgName;

	private UDZOrganizationPhotoBean organizationPhoto;

	/**
	 * Each entry wraps one user; the list is null when the organisation arrived without one.
	 */
	private List<UserInfoOrganization> userInfoOrganizations;

	public String getId() {
		return id;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public UDZOrganizationPhotoBean getOrganizationPhoto() {
		return organizationPhoto;
	}

	public List<UserInfoOrganization> getUserInfoOrganizations() {
		return userInfoOrganizations;
	}

	/** A user of the customer's organisation. */
	public static class UserInfoOrganization implements Serializable {

		private ContactListResponse.UserBaseInfo userBaseInfo;

		public ContactListResponse.UserBaseInfo getUserBaseInfo() {
			return userBaseInfo;
		}
	}
}
