/*
 * Part of the stand-in server (see StubServer): login, registration, SMS codes, passwords, trial
 * accounts, logout and the device statistic.
 */
package com.welnovo.cw.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AccountArea implements Area {

	@Override
	public void register(StubServer server) {
		server.route("/interview/userCenter/login.json", this::login);
		server.route("/interview/userCenter/regist.json", this::registerUser);
		server.route("/basicUserInfoRest/createCode.json", r -> {
			if (!r.has("mobile")) {
				return r.fail(1, "请输入手机号");
			}
			r.store().sendCode(r.param("mobile"));
			return r.ok(null);
		});
		server.route("/basicUserInfoRest/findPwd.json", r -> {
			Store.User u = r.store().userByMobile(r.param("mobile"));
			if (u == null) {
				return r.fail(1, "该手机号未注册");
			}
			if (!codeMatches(r)) {
				return r.fail(3, "验证码错误");
			}
			u.password = r.param("password");
			u.loginCode = null;
			r.store().smsCodes.remove(u.mobile);
			return r.ok(null);
		});
		server.route("/basicUserInfoRest/modifyPwd.json", r -> {
			Store.Session s = r.session();
			if (s == null) {
				return r.notLoggedIn();
			}
			Store.User u = r.store().users.get(s.userId);
			if (!u.password.equals(r.param("oldPwd"))) {
				return r.fail(1, "原密码错误");
			}
			u.password = r.param("newPwd");
			return r.ok(null);
		});
		server.route("/changyou/find.json", r -> {
			List<Map<String, Object>> accounts = new ArrayList<Map<String, Object>>();
			for (Map.Entry<String, String> e : r.store().trialAccounts.entrySet()) {
				Store.User u = r.store().users.get(e.getValue());
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("roleType", e.getKey());
				m.put("mobile", u.mobile);
				m.put("password", u.password);
				accounts.add(m);
			}
			return r.ok(accounts);
		});
		server.route("/basicUserInfoRest/logout.json", r -> {
			if (r.store().sessions.remove(r.param("token")) == null) {
				return r.notLoggedIn();
			}
			return r.ok(null);
		});
		// 统计: a row of the fields sent for each report; it comes before any login, so under no organisation
		server.route("/statistic/update.json", r -> {
			Map<String, Object> row = new LinkedHashMap<String, Object>(r.params());
			row.put("id", r.store().newId("st"));
			r.store().table("statistic", "").add(row);
			return r.ok(row);
		});
	}

	private static boolean codeMatches(Request r) {
		String sent = r.store().smsCodes.get(r.param("mobile"));
		return sent != null && sent.equals(r.param("code"));
	}

	/**
	 * A wrong password answers resultCode 4 and sends the account a code by SMS; until a login
	 * carries that code with the right password, every login of the account is refused.
	 */
	private Object login(Request r) {
		Store store = r.store();
		Store.User u = store.userByMobile(r.param("mobile"));
		if (u == null) {
			return r.fail(1, "账号不存在");
		}
		if (u.status != 1) {
			return r.fail(5, "账号已停用");
		}
		if (u.loginCode != null && !u.loginCode.equals(r.param("code"))) {
			if (u.password.equals(r.param("password"))) {
				return r.fail(4, "请输入短信验证码");
			}
			return r.fail(4, "密码错误，请输入短信验证码");
		}
		if (!u.password.equals(r.param("password"))) {
			u.loginCode = store.sendCode(u.mobile);
			return r.fail(4, "密码错误，请输入短信验证码");
		}
		u.loginCode = null;
		return r.ok(store.sessionDatas(store.login(u, u.unitId)));
	}

	/** A new user with a new organisation of its own, whose information is still to be completed. */
	private Object registerUser(Request r) {
		Store store = r.store();
		String mobile = r.param("mobile");
		if (store.userByMobile(mobile) != null) {
			return r.fail(1, "该手机号已注册");
		}
		if (!codeMatches(r)) {
			return r.fail(3, "验证码错误");
		}
		store.smsCodes.remove(mobile);
		int regType = r.intParam("regType", 1);
		Store.Org org = store.org(store.newId("o"), mobile, regType == 2 ? "2" : regType == 3 ? "3" : "1");
		org.isFull = 1;
		Store.User u = store.user(store.newId("u"), mobile, r.param("password"), mobile, new Store.Role(1, 1), org);
		return r.ok(store.sessionDatas(store.login(u, org.id)));
	}
}
