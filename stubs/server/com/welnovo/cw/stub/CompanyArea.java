/*
 * Part of the stand-in server (see StubServer): organisation information, account photo, version info, page URLs.
 */
package com.welnovo.cw.stub;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CompanyArea implements Area {

	/** The organisation fields a user fills in; all but the address are required. */
	private static final String[] INFO = { "contacts", "phone", "address" };

	@Override
	public void register(StubServer server) {
		server.route("/basicUserInfoRest/getUserInfo.json", r -> {
			Store.Session s = r.session();
			if (s == null) {
				return r.notLoggedIn();
			}
			Store.User u = r.store().users.get(s.userId);
			String orgId = r.has("orgId") ? r.param("orgId") : s.orgId;
			if (!u.orgIds.contains(orgId)) {
				return r.fail(1, "没有该组织");
			}
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("name", u.name);
			m.put("mobile", u.mobile);
			m.put("email", u.email);
			m.put("organization", r.store().orgJson(r.store().orgs.get(orgId), s.orgId));
			return r.ok(m);
		});
		server.route("/basicUserInfoRest/updateOrganization.json", this::updateOrganization);
		server.route("/basicUserInfoRest/uploadIcon.json", r -> {
			Store.Session s = r.session();
			if (s == null) {
				return r.notLoggedIn();
			}
			if (r.files().isEmpty()) {
				return r.fail(1, "请选择图片");
			}
			String name = r.store().newId("icon") + ".png";
			r.store().files.put(name, r.files().values().iterator().next());
			Store.User u = r.store().users.get(s.userId);
			u.iconUrl = "http://" + r.host + "/files/" + name;
			return r.ok(u.iconUrl);
		});
		server.route("/basicUserInfoRest/getVersion.json", r -> {
			List<Map<String, Object>> versions = versions(r.store(), r.param("type"));
			Map<String, Object> latest = new LinkedHashMap<String, Object>(versions.get(versions.size() - 1));
			latest.put("isUpdate", compare(String.valueOf(latest.get("versionNum")), r.param("versionNum")) > 0 ? 1 : 0);
			return r.ok(latest);
		});
		server.route("/basicUserInfoRest/satellitInfoJump.json", r -> {
			if (page(r.store(), r.param("type")) == null) {
				return r.fail(1, "没有该页面");
			}
			return r.ok("http://" + r.host + "/Akk/satellitePage/" + r.param("type") + ".html");
		});
		server.route("/satellitePage/", r -> {
			Map<String, Object> page = page(r.store(), r.rest().replace(".html", ""));
			if (page == null) {
				return new Request.Raw(404, "text/plain", "no such page".getBytes(StandardCharsets.UTF_8));
			}
			return r.html("<html><head><meta charset=\"utf-8\"><title>" + page.get("title") + "</title></head><body><h3>"
					+ page.get("title") + "</h3><p>" + page.get("body") + "</p></body></html>");
		});
	}

	/**
	 * Saves the organisation's information; without an orgId it makes a new organisation that the
	 * user keeps books for. Complete information clears isFull.
	 */
	private Object updateOrganization(Request r) {
		Store store = r.store();
		Store.Session s = r.session();
		if (s == null) {
			return r.notLoggedIn();
		}
		if (!r.has("orgName") || !r.has("contacts") || !r.has("phone")) {
			return r.fail(1, "请填写公司名称、联系人和联系电话");
		}
		Store.User u = store.users.get(s.userId);
		Store.Org org;
		if (r.has("orgId")) {
			if (!u.orgIds.contains(r.param("orgId"))) {
				return r.fail(1, "没有该组织");
			}
			org = store.orgs.get(r.param("orgId"));
			org.orgName = r.param("orgName");
		} else {
			org = store.org(store.newId("o"), r.param("orgName"), "3");
			u.orgIds.add(org.id);
		}
		for (String field : INFO) {
			org.info.put(field, r.has(field) ? r.param(field) : "");
		}
		org.isFull = 0;
		return r.ok(store.orgJson(org, s.orgId));
	}

	/** The versions published for a platform type, oldest first; the first one is the seed. */
	private static List<Map<String, Object>> versions(Store store, String type) {
		List<Map<String, Object>> rows = store.table("versions", type);
		if (rows.isEmpty()) {
			Map<String, Object> first = new LinkedHashMap<String, Object>();
			first.put("versionNum", "1.0");
			first.put("remark", "首个版本");
			rows.add(first);
		}
		return rows;
	}

	/** Compares dotted version numbers part by part. */
	static int compare(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b == null ? new String[0] : b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = number(x, i) - number(y, i);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int number(String[] parts, int i) {
		try {
			return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The server's pages by type ("1" about, "3" the user agreement), or null. */
	private static Map<String, Object> page(Store store, String type) {
		List<Map<String, Object>> rows = store.table("pages", "all");
		if (rows.isEmpty()) {
			rows.add(pageRow("1", "关于我们", "CW记账：代账公司与中小企业的记账助手。"));
			rows.add(pageRow("3", "用户协议", "使用本软件即表示您同意遵守本协议的全部条款。"));
		}
		return store.row("pages", "all", type);
	}

	private static Map<String, Object> pageRow(String id, String title, String body) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", id);
		m.put("title", title);
		m.put("body", body);
		return m;
	}
}
