/*
 * Part of the stand-in server (see StubServer): contacts, departments and permissions. An
 * organisation's contacts are the enabled users whose orgIds hold it; its departments are BillArea's
 * "department" table; the tables "departmentEmployee" (a contact in a department) and "authority"
 * (a permission a contact holds) are kept here.
 */
package com.welnovo.cw.stub;

import static com.welnovo.cw.stub.StubServer.withSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContactArea implements Area {

	private static final String CONTACT = "/organization/emlopyee/";

	private static final String DEPARTMENT = "/organization/department/";

	/** The result code of a refusal: the contact screens read 1 as an invalid token. */
	private static final int REFUSED = 3;

	@Override
	public void register(StubServer server) {
		server.route(CONTACT + "list.json", withSession((r, s) -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Store.User u : contacts(r.store(), s.orgId)) {
				rows.add(contact(r.store(), s.orgId, u));
			}
			return r.ok(rows);
		}));
		server.route(CONTACT, withSession((r, s) -> {
			Store.User u = contact(r, s, r.rest().replace(".json", ""));
			return u == null ? r.fail(REFUSED, "联系人不存在") : r.ok(contact(r.store(), s.orgId, u));
		}));
		server.route(CONTACT + "saveOrUpdate.json", withSession(this::save));
		server.route(CONTACT + "delete.json", withSession((r, s) -> {
			Store.User u = contact(r, s, r.param("userInfoId"));
			if (u == null || u.id.equals(s.userId)) {
				return r.fail(REFUSED, u == null ? "联系人不存在" : "不能删除自己");
			}
			u.orgIds.remove(s.orgId);
			remove(r.store().table("departmentEmployee", s.orgId), "userId", u.id, null, null);
			remove(r.store().table("authority", s.orgId), "userId", u.id, null, null);
			return r.ok(null);
		}));
		server.route("/authority/update.json", withSession((r, s) -> {
			int type = r.intParam("type", 0);
			List<Store.User> users = new ArrayList<Store.User>();
			for (String id : String.valueOf(r.param("users")).split(",")) {
				Store.User u = contact(r, s, id.trim());
				if (u == null || type < 1 || type > 3) {
					return r.fail(REFUSED, "联系人或权限不存在");
				}
				users.add(u);
			}
			for (Store.User u : users) {
				authorize(r.store(), s.orgId, u, type, "true".equals(r.param("add")), r.param("maxMoney"));
			}
			return r.ok(null);
		}));
		server.route("/authority/", withSession((r, s) -> {
			int type = Integer.parseInt(r.rest().split("/")[0]);
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Store.User u : contacts(r.store(), s.orgId)) {
				if (find(r.store().table("authority", s.orgId), "userId", u.id, "type", type) != null) {
					rows.add(contact(r.store(), s.orgId, u));
				}
			}
			return r.ok(rows);
		}));
		server.route(DEPARTMENT + "saveOrUpdate.json", withSession((r, s) -> {
			List<Map<String, Object>> departments = departments(r.store(), s.orgId);
			String name = r.has("name") ? r.param("name").trim() : "";
			if (name.isEmpty() || find(departments, "name", name, null, null) != null) {
				return r.fail(REFUSED, name.isEmpty() ? "请填写部门名称" : "部门已存在");
			}
			Map<String, Object> department = r.has("id") ? find(departments, "id", r.param("id"), null, null)
					: new LinkedHashMap<String, Object>();
			if (department == null) {
				return r.fail(REFUSED, "部门不存在");
			}
			if (!r.has("id")) {
				department.put("id", r.store().newId("de"));
				departments.add(department);
			}
			department.put("name", name);
			return r.ok(department);
		}));
		server.route(DEPARTMENT, withSession((r, s) -> {
			Map<String, Object> department = find(departments(r.store(), s.orgId), "id", r.rest().replace(".json", ""),
					null, null);
			if (department == null) {
				return r.fail(REFUSED, "部门不存在");
			}
			Map<String, Object> m = new LinkedHashMap<String, Object>(department);
			List<Map<String, Object>> members = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> row : r.store().table("departmentEmployee", s.orgId)) {
				Store.User u = r.store().users.get(row.get("userId"));
				if (row.get("departmentId").equals(department.get("id")) && u != null) {
					members.add(member(department, row, u));
				}
			}
			m.put("departmentEmployees", members);
			return r.ok(m);
		}));
		server.route(DEPARTMENT + "updateLeader.json", withSession((r, s) -> {
			Map<String, Object> row = find(r.store().table("departmentEmployee", s.orgId), "departmentId",
					r.param("departmentId"), "userId", r.param("userInfoId"));
			if (row == null) {
				return r.fail(REFUSED, "该成员不在部门中");
			}
			row.put("leader", r.intParam("isLeader", 0) == 1 ? 1 : 0);
			return r.ok(null);
		}));
		server.route(DEPARTMENT + "emlopyee/update.json", withSession((r, s) -> {
			String departmentId = r.param("departmentId");
			if (find(departments(r.store(), s.orgId), "id", departmentId, null, null) == null) {
				return r.fail(REFUSED, "部门不存在");
			}
			for (String id : String.valueOf(r.param("userInfoIds")).split(",")) {
				if (contact(r, s, id.trim()) == null) {
					return r.fail(REFUSED, "联系人不存在");
				}
			}
			for (String id : r.param("userInfoIds").split(",")) {
				join(r.store(), s.orgId, departmentId, id.trim(), "true".equals(r.param("add")));
			}
			return r.ok(null);
		}));
	}

	/** Changes a contact (with id) or adds one to the organisation (without id; a password is needed). */
	private Object save(Request r, Store.Session s) {
		Store store = r.store();
		String mobile = r.has("mobile") ? r.param("mobile").trim() : "";
		String name = r.has("name") ? r.param("name").trim() : "";
		Store.User u = r.has("id") ? contact(r, s, r.param("id")) : null;
		Store.User other = store.userByMobile(mobile);
		if (r.has("id") && u == null) {
			return r.fail(REFUSED, "联系人不存在");
		}
		if (mobile.isEmpty() || name.isEmpty() || (u == null && !r.has("password"))) {
			return r.fail(REFUSED, "账号、密码和姓名不能为空");
		}
		if (other != null && other != u) {
			return r.fail(REFUSED, "该手机号已被使用");
		}
		List<String> departmentIds = new ArrayList<String>();
		if (r.has("departmentIds")) {
			departmentIds = Arrays.asList(r.param("departmentIds").split(","));
		}
		for (String id : departmentIds) {
			if (find(departments(store, s.orgId), "id", id, null, null) == null) {
				return r.fail(REFUSED, "部门不存在");
			}
		}
		if (u == null) {
			u = store.user(store.newId("u"), mobile, r.param("password"), name, new Store.Role(0, 0),
					store.orgs.get(s.orgId));
		}
		u.mobile = mobile;
		u.name = name;
		if (r.has("password")) {
			u.password = r.param("password");
		}
		u.role.accounting = "1".equals(r.param("accounting")) ? 1 : 0;
		u.role.employee = "1".equals(r.param("employee")) ? 1 : 0;
		u.role.boss = "1".equals(r.param("boss")) ? 1 : 0;
		for (Map<String, Object> department : departments(store, s.orgId)) {
			String id = String.valueOf(department.get("id"));
			join(store, s.orgId, id, u.id, departmentIds.contains(id));
		}
		authorize(store, s.orgId, u, 1, "0".equals(r.param("applyAuthorityType")), r.param("applyMaxMoney"));
		authorize(store, s.orgId, u, 2, "0".equals(r.param("debtAuthorityType")), r.param("debtMaxMoney"));
		authorize(store, s.orgId, u, 3, "0".equals(r.param("projectAuthorityType")), null);
		return r.ok(contact(store, s.orgId, u));
	}

	/** The organisation's departments (BillArea's table, seeded on first use). */
	private static List<Map<String, Object>> departments(Store store, String orgId) {
		BillArea.forms(store, orgId);
		return store.table("department", orgId);
	}

	/** The organisation's contacts: its enabled users. */
	static List<Store.User> contacts(Store store, String orgId) {
		List<Store.User> found = new ArrayList<Store.User>();
		for (Store.User u : store.users.values()) {
			if (u.status == 1 && u.orgIds.contains(orgId)) {
				found.add(u);
			}
		}
		return found;
	}

	/** The session organisation's contact with that id, or null. */
	private static Store.User contact(Request r, Store.Session s, String id) {
		Store.User u = id == null ? null : r.store().users.get(id);
		return u != null && contacts(r.store(), s.orgId).contains(u) ? u : null;
	}

	/** A contact as the app's ContactListResponse.Datas reads it. */
	private static Map<String, Object> contact(Store store, String orgId, Store.User u) {
		Map<String, Object> m = CustomerArea.userBaseInfo(u);
		m.put("role", u.role.json());
		List<Map<String, Object>> authorities = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : store.table("authority", orgId)) {
			if (row.get("userId").equals(u.id)) {
				Map<String, Object> a = new LinkedHashMap<String, Object>(row);
				a.remove("userId");
				authorities.add(a);
			}
		}
		m.put("authorities", authorities);
		List<Map<String, Object>> members = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : store.table("departmentEmployee", orgId)) {
			Map<String, Object> department = find(departments(store, orgId), "id", row.get("departmentId"), null, null);
			if (row.get("userId").equals(u.id) && department != null) {
				members.add(member(department, row, u));
			}
		}
		m.put("departmentEmployees", members);
		return m;
	}

	/** A department's member as the app's ContactListResponse.DepartmentEmployees reads it. */
	private static Map<String, Object> member(Map<String, Object> department, Map<String, Object> row, Store.User u) {
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		info.put("id", u.id);
		info.put("name", u.name);
		info.put("mobile", u.mobile);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("department", department);
		m.put("leader", row.get("leader"));
		m.put("userBaseInfo", info);
		return m;
	}

	/** Puts the user in the department (a plain member when new) or takes them out. */
	private static void join(Store store, String orgId, String departmentId, String userId, boolean in) {
		List<Map<String, Object>> rows = store.table("departmentEmployee", orgId);
		if (!in) {
			remove(rows, "departmentId", departmentId, "userId", userId);
		} else if (find(rows, "departmentId", departmentId, "userId", userId) == null) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("departmentId", departmentId);
			row.put("userId", userId);
			row.put("leader", 0);
			rows.add(row);
		}
	}

	/** Gives the user the permission (with its limit; none or "" is "0", approve all) or takes it away. */
	private static void authorize(Store store, String orgId, Store.User u, int type, boolean grant, String maxMoney) {
		List<Map<String, Object>> rows = store.table("authority", orgId);
		remove(rows, "userId", u.id, "type", type);
		if (grant) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("userId", u.id);
			row.put("type", type);
			row.put("maxMoney", type == 3 ? null : maxMoney == null || maxMoney.trim().isEmpty() ? "0" : maxMoney.trim());
			rows.add(row);
		}
	}

	/** The first row with those values (the second key may be null), or null. */
	private static Map<String, Object> find(List<Map<String, Object>> rows, String k1, Object v1, String k2, Object v2) {
		for (Map<String, Object> row : rows) {
			if (String.valueOf(row.get(k1)).equals(String.valueOf(v1))
					&& (k2 == null || String.valueOf(row.get(k2)).equals(String.valueOf(v2)))) {
				return row;
			}
		}
		return null;
	}

	private static void remove(List<Map<String, Object>> rows, String k1, Object v1, String k2, Object v2) {
		for (Iterator<Map<String, Object>> it = rows.iterator(); it.hasNext();) {
			if (find(Arrays.asList(it.next()), k1, v1, k2, v2) != null) {
				it.remove();
			}
		}
	}
}
