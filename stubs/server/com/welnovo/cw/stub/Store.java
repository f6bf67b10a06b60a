/*
 * Part of the stand-in server (see StubServer): the data it keeps in memory, with its own small
 * seed. Users and organisations are typed; every other record lives in a named table of JSON-like
 * maps, kept per organisation (see table()).
 */
package com.welnovo.cw.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class Store {

	public static class Role {
		public int admin;
		public int accounting;
		public int boss;
		public int employee;

		public Role(int admin, int accounting) {
			this.admin = admin;
			this.accounting = accounting;
		}

		Map<String, Object> json() {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("admin", admin);
			m.put("accounting", accounting);
			m.put("boss", boss);
			m.put("employee", employee);
			return m;
		}
	}

	public static class User {
		public String id;
		public String mobile;
		public String password;
		public String name;
		public String email = "";
		public String iconUrl = "";
		public Role role;
		/** The organisation the user belongs to. */
		public String unitId;
		/** The organisations the user may keep books for ("ZT"), the unit first. */
		public List<String> orgIds = new ArrayList<String>();
		/** Set after a wrong password: the next login must carry this code. */
		public String loginCode;
		/** 1 for an enabled account. */
		public int status = 1;
		/** Further details areas keep for the user. */
		public Map<String, Object> details = new LinkedHashMap<String, Object>();
	}

	public static class Org {
		public String id;
		public String orgName;
		/** "2": an agency; "3": a small business's accounting; "1": other. */
		public String type;
		public int isBalance = 1;
		public int isFull = 0;
		/** For a customer of an agency: the agency's id. */
		public String agencyId;
		/** The organisation's information as entered (address, contact, tax number...). */
		public Map<String, Object> info = new LinkedHashMap<String, Object>();
	}

	public static class Session {
		public final String token;
		public final String userId;
		public final String orgId;

		Session(String token, String userId, String orgId) {
			this.token = token;
			this.userId = userId;
			this.orgId = orgId;
		}
	}

	private final AtomicInteger ids = new AtomicInteger(100);

	public final Map<String, User> users = new LinkedHashMap<String, User>();

	public final Map<String, Org> orgs = new LinkedHashMap<String, Org>();

	public final Map<String, Session> sessions = new LinkedHashMap<String, Session>();

	/** The last SMS code sent to each mobile. */
	public final Map<String, String> smsCodes = new LinkedHashMap<String, String>();

	/** Every SMS sent: maps with "mobile" and "text". */
	public final List<Map<String, Object>> smsLog = new ArrayList<Map<String, Object>>();

	/** Trial accounts: roleType to user id. */
	public final Map<String, String> trialAccounts = new LinkedHashMap<String, String>();

	/** Uploaded files by name, served back under /files/. */
	public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

	/** Every request received, oldest first. */
	public final List<Request> log = new ArrayList<Request>();

	private final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<String, List<Map<String, Object>>>();

	Store() {
		Org agency = org("o1", "示例代账公司", "2");
		agency.isBalance = 0;
		Org sme = org("o2", "示例商贸有限公司", "3");
		Org personal = org("o3", "兼职会计工作室", "1");
		Org customer = org("o4", "客户甲有限公司", "1");
		customer.agencyId = agency.id;
		Org incomplete = org("o5", "新设公司", "3");
		incomplete.isFull = 1;

		User admin = user("u1", "13800000001", "123456", "王管理", new Role(1, 0), agency);
		admin.orgIds.add(customer.id);
		User accountant = user("u2", "13800000002", "123456", "李会计", new Role(0, 1), agency);
		accountant.orgIds.add(customer.id);
		user("u3", "13800000003", "123456", "张会计", new Role(1, 1), sme);
		user("u4", "13800000004", "123456", "赵兼职", new Role(0, 1), personal);
		user("u6", "13800000006", "123456", "孙主任", new Role(1, 0), personal);
		user("u7", "13800000007", "123456", "钱出纳", new Role(0, 0), personal);
		user("u5", "13800000005", "123456", "陈新", new Role(1, 1), incomplete);
		trialAccounts.put("1", "u1");
		trialAccounts.put("4", "u2");
		trialAccounts.put("5", "u3");
		trialAccounts.put("6", "u4");
	}

	public String newId(String prefix) {
		return prefix + ids.incrementAndGet();
	}

	public Org org(String id, String name, String type) {
		Org o = new Org();
		o.id = id;
		o.orgName = name;
		o.type = type;
		orgs.put(id, o);
		return o;
	}

	public User user(String id, String mobile, String password, String name, Role role, Org unit) {
		User u = new User();
		u.id = id;
		u.mobile = mobile;
		u.password = password;
		u.name = name;
		u.role = role;
		u.unitId = unit.id;
		u.orgIds.add(unit.id);
		users.put(id, u);
		return u;
	}

	public User userByMobile(String mobile) {
		for (User u : users.values()) {
			if (u.mobile.equals(mobile)) {
				return u;
			}
		}
		return null;
	}

	/** A new session (a new token) for the user in that organisation. */
	public Session login(User user, String orgId) {
		Session s = new Session(newId("t") + "x" + Long.toHexString(System.nanoTime()), user.id, orgId);
		sessions.put(s.token, s);
		return s;
	}

	public Session session(String token) {
		return token == null ? null : sessions.get(token);
	}

	/** The rows of a table for one organisation; created empty on first use. */
	public List<Map<String, Object>> table(String name, String orgId) {
		String key = name + "@" + orgId;
		List<Map<String, Object>> rows = tables.get(key);
		if (rows == null) {
			rows = new ArrayList<Map<String, Object>>();
			tables.put(key, rows);
		}
		return rows;
	}

	/** The row of a table whose "id" is the given one, or null. */
	public Map<String, Object> row(String name, String orgId, String id) {
		for (Map<String, Object> row : table(name, orgId)) {
			if (String.valueOf(row.get("id")).equals(id)) {
				return row;
			}
		}
		return null;
	}

	/** A code sent by SMS to the mobile (recorded, so a test can read it). */
	public String sendCode(String mobile) {
		String code = String.valueOf(100000 + (int) (Math.random() * 900000));
		smsCodes.put(mobile, code);
		Map<String, Object> sms = new LinkedHashMap<String, Object>();
		sms.put("mobile", mobile);
		sms.put("text", code);
		smsLog.add(sms);
		return code;
	}

	/** The session datas the app stores: token, user, organisation in use, original unit. */
	public Map<String, Object> sessionDatas(Session s) {
		User u = users.get(s.userId);
		Org unit = orgs.get(u.unitId);
		Map<String, Object> userInfo = new LinkedHashMap<String, Object>();
		userInfo.put("id", u.id);
		userInfo.put("mobile", u.mobile);
		userInfo.put("name", u.name);
		userInfo.put("email", u.email);
		userInfo.put("iconUrl", u.iconUrl);
		userInfo.put("role", u.role.json());
		Map<String, Object> originalUnit = new LinkedHashMap<String, Object>();
		originalUnit.put("id", unit.id);
		originalUnit.put("type", unit.type);
		originalUnit.put("role", u.role.json());
		Map<String, Object> datas = new LinkedHashMap<String, Object>();
		datas.put("userToken", s.token);
		datas.put("userInfo", userInfo);
		datas.put("organization", orgJson(orgs.get(s.orgId), s.orgId));
		datas.put("originalUnit", originalUnit);
		return datas;
	}

	public Map<String, Object> orgJson(Org o, String currentOrgId) {
		Map<String, Object> m = new LinkedHashMap<String, Object>(o.info);
		m.put("id", o.id);
		m.put("orgName", o.orgName);
		m.put("type", o.type);
		m.put("isBalance", o.isBalance);
		m.put("isFull", o.isFull);
		m.put("isCurrentUse", o.id.equals(currentOrgId) ? "1" : "0");
		return m;
	}
}
