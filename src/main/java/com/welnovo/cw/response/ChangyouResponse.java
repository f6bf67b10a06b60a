/*
 * Maps the trial accounts, each with a role type, mobile and password. Account is Serializable, so
 * one account can be written out whole.
 */
package com.welnovo.cw.response;

import java.io.Serializable;
import java.util.List;

/**
 * The trial accounts, one per role type.
 */
public class ChangyouResponse extends BaseJsonResponse {

	private List<Account> datas;

	public List<Account> getDatas() {
		return datas;
	}

	public static class Account implements Serializable {

		private String roleType;

		private String mobile;

		private String password;

		public String getRoleType() {
			return roleType;
		}

		public String getMobile() {
			return mobile;
		}

		public String getPassword() {
			return password;
		}
	}
}
