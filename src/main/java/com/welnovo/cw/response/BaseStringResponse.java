/*
 * Maps an answer whose datas arrives as a String. The caller parses that String again, typically
 * into Datas, the session object. Datas, UserInfo and OriginalUnit are all Serializable static
 * classes, so the whole session can be written with Java serialization and read back into
 * IncUserLoginRequest. The fields they reference are Serializable too:
 * BasicUserInfoBean.Organization and ContactListResponse.Role.
 */
package com.welnovo.cw.response;

import com.welnovo.cw.bean.BasicUserInfoBean;

import java.io.Serializable;

/**
 * An answer whose datas is read as text: the JSON of an object or array, or a plain value.
 * Callers parse that text a second time, most often into {@link Datas}.
 */
public class BaseStringResponse extends BaseJsonResponse {

	private String datas;

	/**
	 * The accessors are named getData and setData, while the field and its JSON key are datas.
	 */
	public String getData() {
		return datas;
	}

	public void setData(String datas) {
		this.datas = datas;
	}

	/**
	 * The session: the user, the organisation in use and the user's original unit. It is stored by
	 * Java serialization, so it and all it holds are Serializable.
	 */
	public static class Datas implements Serializable {

		private String userToken;

		private UserInfo userInfo;

		private BasicUserInfoBean.Organization organization;

		private OriginalUnit originalUnit;

		public String getUserToken() {
			return userToken;
		}

		public UserInfo getUserInfo() {
			return userInfo;
		}

		public BasicUserInfoBean.Organization getOrganization() {
			return organization;
		}

		/**
		 * Organisation and original unit have setters, so the stored session can follow a switch
		 * of organisation without a new login.
		 */
		public void setOrganization(BasicUserInfoBean.Organization organization) {
			this.organization = organization;
		}

		public OriginalUnit getOriginalUnit() {
			return originalUnit;
		}

		public void setOriginalUnit(OriginalUnit originalUnit) {
			this.originalUnit = originalUnit;
		}
	}

	public static class UserInfo implements Serializable {

		private String id;

		private String mobile;

		private String name;

		private String email;

		private String iconUrl;

		private ContactListResponse.Role role;

		public String getId() {
			return id;
		}

		public String getMobile() {
			return mobile;
		}

		public String getName() {
			return name;
		}

		/**
		 * Name and iconUrl are the only user fields with setters, so the local copy can be changed
		 * in place after the profile is edited.
		 */
		public void setName(String name) {
			this.name = name;
		}

		public String getEmail() {
			return email;
		}

		public String getIconUrl() {
			return iconUrl;
		}

		public void setIconUrl(String iconUrl) {
			this.iconUrl = iconUrl;
		}

		public ContactListResponse.Role getRole() {
			return role;
		}
	}

	/** The unit the user belongs to: type "2" is an agency, "3" a small business's accounting. */
	public static class OriginalUnit implements Serializable {

		/**
		 * Kept as text, so a check against 2 must compare with the String "2".
		 */
		private String type;

		private ContactListResponse.Role role;

		public String getType() {
			return type;
		}

		public ContactListResponse.Role getRole() {
			return role;
		}
	}
}
