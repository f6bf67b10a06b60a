/*
 * Part of the stand-in server (see StubServer): business records uploaded by organisations, their review and return.
 * An organisation (the demander) uploads records with photos into table "business" under its own id; its agency
 * (the session user's unit, whose customers are the orgs with that agencyId) lists the organisations with records
 * waiting, reviews them and returns them with a reason. Status 0 waits, 1 is made into a voucher, 2 is returned.
 */
package com.welnovo.cw.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BusinessArea implements Area {

	static final String TABLE = "business";

	@Override
	public void register(StubServer server) {
		server.route("/agencyBookkeeping/supplier/organization/list.json", StubServer.withSession(this::backlog));
		server.route("/agencyBookkeeping/supplier/list.json", StubServer.withSession((r, s) -> {
			String orgId = r.param("orgId");
			if (!customers(r.store(), s).contains(orgId)) {
				return r.fail(1, "无权查看该机构的业务");
			}
			return r.ok(page(r, r.store().table(TABLE, orgId), 0));
		}));
		server.route("/agencyBookkeeping/supplier/reject-", StubServer.withSession(this::reject));
		server.route("/agencyBookkeeping/demander/list.json",
				StubServer.withSession((r, s) -> r.ok(page(r, r.store().table(TABLE, s.orgId), r.intParam("status", 0)))));
		server.route("/agencyBookkeeping/demander/save.json", StubServer.withSession(this::save));
		server.route("/agencyBookkeeping/demander/detail/", StubServer.withSession((r, s) -> {
			Map<String, Object> row = visible(r.store(), s, idOf(r));
			return row == null ? r.fail(1, "业务不存在") : r.ok(json(r, row));
		}));
		server.route("/agencyBookkeeping/demander/delete/", StubServer.withSession((r, s) -> {
			Map<String, Object> row = r.store().row(TABLE, s.orgId, idOf(r));
			if (row == null) {
				return r.fail(1, "业务不存在");
			}
			if (Integer.valueOf(1).equals(row.get("status"))) {
				return r.fail(1, "已生成凭证的业务不能删除");
			}
			r.store().table(TABLE, s.orgId).remove(row);
			return r.ok(null);
		}));
	}

	/** The business record with that id, under whichever organisation it is kept, or null. */
	public static Map<String, Object> record(Store store, String id) {
		for (String orgId : store.orgs.keySet()) {
			Map<String, Object> row = store.row(TABLE, orgId, id);
			if (row != null) {
				return row;
			}
		}
		return null;
	}

	/** The organisations whose records the session's agency reviews: the customers of the user's unit. */
	static List<String> customers(Store store, Store.Session s) {
		String agency = store.users.get(s.userId).unitId;
		List<String> ids = new ArrayList<String>();
		for (Store.Org o : store.orgs.values()) {
			if (agency.equals(o.agencyId)) {
				ids.add(o.id);
			}
		}
		return ids;
	}

	/** A record the session may see: one of its own organisation's, or of a customer of its agency. */
	private static Map<String, Object> visible(Store store, Store.Session s, String id) {
		Map<String, Object> row = store.row(TABLE, s.orgId, id);
		for (String orgId : customers(store, s)) {
			if (row == null) {
				row = store.row(TABLE, orgId, id);
			}
		}
		return row;
	}

	private static String idOf(Request r) {
		return r.rest().replace(".json", "");
	}

	/** The customers with records waiting, each with their count. */
	private Object backlog(Request r, Store.Session s) {
		List<Map<String, Object>> orgs = new ArrayList<Map<String, Object>>();
		for (String orgId : customers(r.store(), s)) {
			int count = 0;
			for (Map<String, Object> row : r.store().table(TABLE, orgId)) {
				if (Integer.valueOf(0).equals(row.get("status"))) {
					count++;
				}
			}
			if (count > 0) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("orgId", orgId);
				m.put("orgName", r.store().orgs.get(orgId).orgName);
				m.put("count", count);
				orgs.add(m);
			}
		}
		return r.ok(orgs);
	}

	/** One page (currentPage from 1, pageSize rows) of the records with that status, newest first. */
	private static Map<String, Object> page(Request r, List<Map<String, Object>> rows, int status) {
		int currentPage = Math.max(1, r.intParam("currentPage", 1));
		int pageSize = Math.max(1, r.intParam("pageSize", 10));
		List<Map<String, Object>> matching = new ArrayList<Map<String, Object>>();
		for (int i = rows.size() - 1; i >= 0; i--) {
			if (Integer.valueOf(status).equals(rows.get(i).get("status"))) {
				matching.add(rows.get(i));
			}
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : ReasonArea.page(matching, currentPage, pageSize)) {
			list.add(json(r, row));
		}
		Map<String, Object> datas = new LinkedHashMap<String, Object>();
		datas.put("currentPage", currentPage);
		datas.put("pageSize", pageSize);
		datas.put("totalCount", matching.size());
		datas.put("list", list);
		return datas;
	}

	private Object reject(Request r, Store.Session s) {
		String id = idOf(r);
		Map<String, Object> row = null;
		for (String orgId : customers(r.store(), s)) {
			if (row == null) {
				row = r.store().row(TABLE, orgId, id);
			}
		}
		if (row == null) {
			return r.fail(1, "业务不存在");
		}
		if (!r.has("rejectDescription") || r.param("rejectDescription").trim().isEmpty()) {
			return r.fail(1, "退回原因不能为空");
		}
		if (!Integer.valueOf(0).equals(row.get("status"))) {
			return r.fail(1, "该业务已处理");
		}
		row.put("status", 2);
		row.put("rejectDescription", r.param("rejectDescription"));
		return r.ok(null);
	}

	/** A new record of the session's organisation, or changes to one of its own; either waits for review again. */
	private Object save(Request r, Store.Session s) {
		List<Map<String, Object>> rows = r.store().table(TABLE, s.orgId);
		Map<String, Object> row;
		if (r.has("id")) {
			row = r.store().row(TABLE, s.orgId, r.param("id"));
			if (row == null) {
				return r.fail(1, "业务不存在");
			}
		} else {
			int last = 0;
			for (Map<String, Object> old : rows) {
				last = Math.max(last, Integer.parseInt(String.valueOf(old.get("code")).substring(2)));
			}
			row = new LinkedHashMap<String, Object>();
			row.put("id", r.store().newId("b"));
			row.put("code", String.format("YW%04d", last + 1));
			row.put("orgId", s.orgId);
			row.put("createTime", String.valueOf(System.currentTimeMillis()));
			row.put("photos", new ArrayList<String>());
			rows.add(row);
		}
		for (String field : new String[] { "accountingBusinessId", "money", "moneyMode", "remark" }) {
			if (r.param(field) != null) {
				row.put(field, r.param(field));
			}
		}
		if (r.has("photoArray")) {
			List<String> photos = new ArrayList<String>();
			for (String path : r.param("photoArray").split(",")) {
				photos.add(path.trim());
			}
			row.put("photos", photos);
		}
		row.put("status", 0);
		row.put("rejectDescription", null);
		return r.ok(row.get("id"));
	}

	/** A record as the app reads it: with its template's name, its photo count and its photos' URLs. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> json(Request r, Map<String, Object> row) {
		Map<String, Object> m = new LinkedHashMap<String, Object>(row);
		m.remove("photos");
		m.put("accountingBusinessName", templateName(r.store(), (String) row.get("orgId"), (String) row.get("accountingBusinessId")));
		List<String> paths = (List<String>) row.get("photos");
		List<Map<String, Object>> photos = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < paths.size(); i++) {
			String path = paths.get(i);
			String name = path.startsWith("/files/") ? path.substring(7) : path;
			Map<String, Object> p = new LinkedHashMap<String, Object>();
			p.put("id", row.get("id") + "-" + i);
			p.put("path", path.startsWith("http") ? path : "http://" + r.host + "/files/" + name);
			p.put("photoPath", path);
			photos.add(p);
		}
		m.put("photoCount", paths.size());
		m.put("agencyBookkeepingPhotos", photos);
		return m;
	}

	private static String templateName(Store store, String orgId, String templateId) {
		for (Map<String, Object> t : VoucherArea.templates(store, orgId)) {
			if (String.valueOf(t.get("id")).equals(templateId)) {
				return (String) t.get("name");
			}
		}
		return "";
	}
}
