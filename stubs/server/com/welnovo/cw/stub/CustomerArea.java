/*
 * Part of the stand-in server (see StubServer): an agency's customers (账套), their service status,
 * photo allotments, login accounts and accountants. The agency is the session user's unit; its
 * customers are the orgs whose agencyId is it, each with a service relationship row in the table
 * "customers" of the agency; a customer's accountants are the agency's staff whose orgIds hold it.
 */
package com.welnovo.cw.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves the agency's customer endpoints from the in-memory Store. Every route is wrapped so that
 * its handler gets the session user's unitId as the agency. Before any lookup reads the table,
 * customers() adds a relationship row, with status 1 and no photos, for each org whose agencyId is
 * that agency. A photo allotment is checked against the agency's quota minus what the other
 * relationships hold; the quota is DEFAULT_PHOTO_QUOTA when the agency has no photoQuota row.
 * Accountants are stored only as customer org ids in each staff user's orgIds, so updateSupplier
 * rewrites those lists.
 */
public class CustomerArea implements Area {

	/** The photos an agency has bought until it is given another number (table "photoQuota"). */
	static final int DEFAULT_PHOTO_QUOTA = 100;

	@Override
	public void register(StubServer server) {
		server.route("/organization/supplier/customer/list.json", withAgency(this::list));
		server.route("/organization/supplier/customer/", withAgency(this::detail));
		server.route("/organization/supplier/customer/create.json", withAgency(this::create));
		server.route("/organization/supplier/customer/updateName.json", withAgency(this::updateName));
		server.route("/organization/supplier/customer/updateStatus.json", withAgency(this::updateStatus));
		server.route("/organization/supplier/customer/updateSupplier.json", withAgency(this::updateSupplier));
		server.route("/organization/photo/getNum.json", withAgency((req, agency) -> {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("photoTotal", String.valueOf(quota(req.store(), agency)));
			m.put("photoUseNum", String.valueOf(allotted(req.store(), agency, null)));
			return req.ok(m);
		}));
		server.route("/organization/supplier/createUserForCustomer.json", withAgency(this::saveUser));
	}

	/** An endpoint that needs the agency of the session's user. */
	private interface AgencyHandler {
		Object handle(Request r, String agencyId);
	}

	private static StubServer.Handler withAgency(AgencyHandler h) {
		return StubServer.withSession((r, s) -> h.handle(r, r.store().users.get(s.userId).unitId));
	}

	/** The agency's service relationships, one per customer org, made on first use. */
	public static List<Map<String, Object>> customers(Store store, String agencyId) {
		List<Map<String, Object>> rows = store.table("customers", agencyId);
		for (Store.Org o : store.orgs.values()) {
			if (agencyId.equals(o.agencyId) && relationOf(rows, o.id) == null) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("id", store.newId("r"));
				row.put("orgId", o.id);
				row.put("status", 1);
				row.put("beginTime", String.valueOf(System.currentTimeMillis()));
				row.put("photoTotal", 0);
				rows.add(row);
			}
		}
		return rows;
	}

	private static Map<String, Object> relationOf(List<Map<String, Object>> rows, String orgId) {
		for (Map<String, Object> row : rows) {
			if (orgId.equals(row.get("orgId"))) {
				return row;
			}
		}
		return null;
	}

	/** The number of the agency's customers the staff member serves (the staff list's customerCount). */
	public static int customerCount(Store store, Store.User user) {
		int n = 0;
		for (Map<String, Object> row : customers(store, user.unitId)) {
			if (user.orgIds.contains(row.get("orgId"))) {
				n++;
			}
		}
		return n;
	}

	/** The agency's enabled staff serving the customer org. */
	private static List<Store.User> accountants(Store store, String agencyId, String orgId) {
		List<Store.User> found = new ArrayList<Store.User>();
		for (Store.User u : store.users.values()) {
			if (agencyId.equals(u.unitId) && u.status == 1 && u.orgIds.contains(orgId)) {
				found.add(u);
			}
		}
		return found;
	}

	private static int quota(Store store, String agencyId) {
		List<Map<String, Object>> rows = store.table("photoQuota", agencyId);
		return rows.isEmpty() ? DEFAULT_PHOTO_QUOTA : ((Number) rows.get(0).get("photoTotal")).intValue();
	}

	/** Photos allotted to the agency's customers, leaving out the relationship given. */
	private static int allotted(Store store, String agencyId, Map<String, Object> except) {
		int n = 0;
		for (Map<String, Object> row : customers(store, agencyId)) {
			if (row != except) {
				n += ((Number) row.get("photoTotal")).intValue();
			}
		}
		return n;
	}

	/** Photos the customer has used: those of its uploaded business records (table "business"). */
	private static int photosUsed(Store store, String orgId) {
		int n = 0;
		for (Map<String, Object> b : store.table("business", orgId)) {
			if (b.get("photos") instanceof List) {
				n += ((List<?>) b.get("photos")).size();
			}
		}
		return n;
	}

	/** A user's userBaseInfo as the app reads it (the staff and contact answers add to it). */
	static Map<String, Object> userBaseInfo(Store.User u) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", u.id);
		m.put("name", u.name);
		m.put("mobile", u.mobile);
		m.put("iconUrl", u.iconUrl);
		return m;
	}

	private static List<Map<String, Object>> wrapUsers(List<Store.User> users) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Store.User u : users) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("userBaseInfo", userBaseInfo(u));
			list.add(m);
		}
		return list;
	}

	/** A relationship as the app reads it (UDZOrganizationListBean.ListData). */
	private static Map<String, Object> listData(Store store, String agencyId, Map<String, Object> row) {
		String orgId = (String) row.get("orgId");
		Store.Org org = store.orgs.get(orgId);
		List<Store.User> own = new ArrayList<Store.User>();
		for (Store.User u : store.users.values()) {
			if (orgId.equals(u.unitId)) {
				own.add(u);
			}
		}
		Map<String, Object> photo = new LinkedHashMap<String, Object>();
		photo.put("photoTotal", String.valueOf(row.get("photoTotal")));
		photo.put("photoUseNum", String.valueOf(photosUsed(store, orgId)));
		Map<String, Object> demander = new LinkedHashMap<String, Object>();
		demander.put("id", orgId);
		demander.put("orgName", org.orgName);
		demander.put("organizationPhoto", photo);
		demander.put("userInfoOrganizations", wrapUsers(own));
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", row.get("id"));
		m.put("status", row.get("status"));
		m.put("beginTime", row.get("beginTime"));
		m.put("organizationByDemander", demander);
		m.put("serviceSupplierDetails", wrapUsers(accountants(store, agencyId, orgId)));
		return m;
	}

	/** One page (from 1) of the customers of a status, newest first; with employeeId, those they serve. */
	private Object list(Request r, String agency) {
		Store store = r.store();
		Store.User employee = r.has("employeeId") ? store.users.get(r.param("employeeId")) : null;
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : customers(store, agency)) {
			if (r.has("status") && r.intParam("status", 0) != ((Number) row.get("status")).intValue()) {
				continue;
			}
			if (r.has("employeeId") && (employee == null || !employee.orgIds.contains(row.get("orgId")))) {
				continue;
			}
			found.add(0, row);
		}
		int size = Math.max(1, r.intParam("pageSize", 10));
		int page = Math.max(1, r.intParam("currentPage", 1));
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
			list.add(listData(store, agency, found.get(i)));
		}
		Map<String, Object> datas = new LinkedHashMap<String, Object>();
		datas.put("totalPage", Math.max(1, (found.size() + size - 1) / size));
		datas.put("list", list);
		return r.ok(datas);
	}

	private Object detail(Request r, String agency) {
		Map<String, Object> row = relation(r, agency, r.rest().replace(".json", ""));
		return row == null ? r.fail(1, "账套不存在") : r.ok(listData(r.store(), agency, row));
	}

	private static Map<String, Object> relation(Request r, String agency, String id) {
		customers(r.store(), agency);
		return r.store().row("customers", agency, id);
	}

	/** Whether another of the agency's customers has the name. */
	private static boolean nameTaken(Store store, String agency, String name, String orgId) {
		for (Map<String, Object> row : customers(store, agency)) {
			Store.Org o = store.orgs.get(row.get("orgId"));
			if (!o.id.equals(orgId) && o.orgName.equals(name)) {
				return true;
			}
		}
		return false;
	}

	/** Checks the staff ids (comma separated) against the agency; null when one is not its enabled staff. */
	private static List<Store.User> staff(Store store, String agency, String ids) {
		List<Store.User> found = new ArrayList<Store.User>();
		for (String id : ids.split(",")) {
			Store.User u = store.users.get(id.trim());
			if (u == null || !agency.equals(u.unitId) || u.status != 1) {
				return null;
			}
			found.add(u);
		}
		return found;
	}

	private Object create(Request r, String agency) {
		Store store = r.store();
		String name = r.has("demanderOrgName") ? r.param("demanderOrgName").trim() : "";
		if (name.isEmpty()) {
			return r.fail(1, "账套名称不能为空");
		}
		if (nameTaken(store, agency, name, null)) {
			return r.fail(1, "账套名称已存在");
		}
		int photos = r.intParam("photos", 0);
		int available = quota(store, agency) - allotted(store, agency, null);
		if (photos < 0 || photos > available) {
			return r.fail(1, "最多可分配" + available + "张照片");
		}
		List<Store.User> suppliers = new ArrayList<Store.User>();
		if (r.has("serviceSupplierIds")) {
			suppliers = staff(store, agency, r.param("serviceSupplierIds"));
			if (suppliers == null) {
				return r.fail(1, "会计不存在");
			}
		}
		Store.Org org = store.org(store.newId("o"), name, "1");
		org.agencyId = agency;
		relationOf(customers(store, agency), org.id).put("photoTotal", photos);
		for (Store.User u : suppliers) {
			u.orgIds.add(org.id);
		}
		return r.ok(null);
	}

	private Object updateName(Request r, String agency) {
		Store store = r.store();
		Store.Org org = store.orgs.get(r.param("demanderOrgId"));
		Map<String, Object> row = org == null ? null : relationOf(customers(store, agency), org.id);
		if (row == null) {
			return r.fail(1, "账套不存在");
		}
		String name = r.has("demanderOrgName") ? r.param("demanderOrgName").trim() : "";
		if (name.isEmpty()) {
			return r.fail(1, "账套名称不能为空");
		}
		if (nameTaken(store, agency, name, org.id)) {
			return r.fail(1, "账套名称已存在");
		}
		if (r.has("photos")) {
			int photos = r.intParam("photos", -1);
			int available = quota(store, agency) - allotted(store, agency, row);
			if (photos < 0 || photos > available) {
				return r.fail(1, "最多可分配" + available + "张照片");
			}
			row.put("photoTotal", photos);
		}
		org.orgName = name;
		return r.ok(null);
	}

	private Object updateStatus(Request r, String agency) {
		Map<String, Object> row = relation(r, agency, r.param("serviceRelationshipId"));
		int status = r.intParam("status", 0);
		if (row == null) {
			return r.fail(1, "账套不存在");
		}
		if (status < 1 || status > 3) {
			return r.fail(1, "服务状态不正确");
		}
		row.put("status", status);
		return r.ok(null);
	}

	/** The accountants of each relationship become exactly the staff given. */
	private Object updateSupplier(Request r, String agency) {
		Store store = r.store();
		if (!r.has("serviceRelationshipIds") || !r.has("serviceSupplierIds")) {
			return r.fail(1, "请选择账套和会计");
		}
		List<Store.User> chosen = staff(store, agency, r.param("serviceSupplierIds"));
		if (chosen == null) {
			return r.fail(1, "会计不存在");
		}
		List<String> orgIds = new ArrayList<String>();
		for (String id : r.param("serviceRelationshipIds").split(",")) {
			Map<String, Object> row = relation(r, agency, id.trim());
			if (row == null) {
				return r.fail(1, "账套不存在");
			}
			orgIds.add((String) row.get("orgId"));
		}
		for (Store.User u : store.users.values()) {
			if (agency.equals(u.unitId)) {
				u.orgIds.removeAll(orgIds);
				if (chosen.contains(u)) {
					u.orgIds.addAll(orgIds);
				}
			}
		}
		return r.ok(null);
	}

	/** Creates the customer's login account, or with customerUserId changes it. */
	private Object saveUser(Request r, String agency) {
		Store store = r.store();
		Store.Org org = store.orgs.get(r.param("customerOrgId"));
		if (org == null || !agency.equals(org.agencyId)) {
			return r.fail(1, "账套不存在");
		}
		String mobile = r.has("mobile") ? r.param("mobile").trim() : "";
		if (mobile.isEmpty()) {
			return r.fail(1, "请填写账号");
		}
		Store.User holder = store.userByMobile(mobile);
		Store.User u;
		if (r.has("customerUserId")) {
			u = store.users.get(r.param("customerUserId"));
			if (u == null || !org.id.equals(u.unitId)) {
				return r.fail(1, "账号不存在");
			}
		} else {
			if (!r.has("password")) {
				return r.fail(1, "请填写密码");
			}
			u = null;
		}
		if (holder != null && holder != u) {
			return r.fail(1, "该手机号已注册");
		}
		if (u == null) {
			Store.Role role = new Store.Role(0, 0);
			role.boss = 1;
			u = store.user(store.newId("u"), mobile, r.param("password"), mobile, role, org);
		}
		u.mobile = mobile;
		if (r.has("password")) {
			u.password = r.param("password");
		}
		if (r.has("userName")) {
			u.name = r.param("userName");
		}
		return r.ok(null);
	}
}
