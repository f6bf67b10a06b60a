/*
 * Part of the stand-in server (see StubServer): home records, the user's organisations (list, switch, delete), report generation.
 */
package com.welnovo.cw.stub;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HomeArea implements Area {

	/** Home records a page of the feed holds. */
	static final int PAGE_SIZE = 10;

	@Override
	public void register(StubServer server) {
		server.route("/basicUserInfoRest/getHomePage.json", this::homePage);
		server.route("/interview/userCenter/get/organization/list.json", r -> {
			Store.Session s = r.session();
			if (s == null) {
				return r.notLoggedIn();
			}
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (String id : r.store().users.get(s.userId).orgIds) {
				Store.Org o = r.store().orgs.get(id);
				if (o != null) {
					list.add(r.store().orgJson(o, s.orgId));
				}
			}
			return r.ok(list);
		});
		server.route("/basicUserInfoRest/updateOrgUseStatus.json", this::selectOrg);
		server.route("/basicUserInfoRest/deleteOrganization.json", this::deleteOrg);
		server.route("/report/generate.json", this::generate);
		server.route("/accountVoucherRest/getOccurDateByTimeStatus.json", r -> {
			Store.Session s = r.session();
			if (s == null) {
				return r.notLoggedIn();
			}
			if (r.store().orgs.get(s.orgId).isBalance != 0) {
				return r.fail(1, "期初余额不平衡，请先设置期初余额");
			}
			List<Map<String, Object>> reports = r.store().table("generatedReport", s.orgId);
			if (reports.isEmpty()) {
				return r.fail(1, "尚未生成报表");
			}
			return r.ok(reports.get(reports.size() - 1).get("endTime"));
		});
	}

	/** Adds a home record to the organisation's feed: the user did what the content says. */
	public static void record(Store store, String orgId, String userId, String content) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("id", store.newId("h"));
		row.put("userId", userId);
		row.put("content", content);
		row.put("createTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
		store.table("home", orgId).add(row);
	}

	/**
	 * The feed of the organisation in use, newest first, one page (pageIndex from 1). With product
	 * "UDZ" (an agency's management) it spans the agency's customers too.
	 */
	private Object homePage(Request r) {
		Store store = r.store();
		Store.Session s = r.session();
		if (s == null) {
			return r.notLoggedIn();
		}
		List<String> orgIds = new ArrayList<String>();
		orgIds.add(s.orgId);
		if ("UDZ".equals(r.param("product"))) {
			for (Store.Org o : store.orgs.values()) {
				if (s.orgId.equals(o.agencyId)) {
					orgIds.add(o.id);
				}
			}
		}
		List<Map<String, Object>> feed = new ArrayList<Map<String, Object>>();
		for (String orgId : orgIds) {
			for (Map<String, Object> row : store.table("home", orgId)) {
				Map<String, Object> m = new LinkedHashMap<String, Object>(row);
				Store.User u = store.users.get(row.get("userId"));
				m.put("userName", u == null ? "" : u.name);
				m.put("orgName", store.orgs.get(orgId).orgName);
				feed.add(m);
			}
		}
		// Newest first: rows were added oldest first, and the sort keeps that order within a minute.
		Collections.reverse(feed);
		feed.sort((a, b) -> String.valueOf(b.get("createTime")).compareTo(String.valueOf(a.get("createTime"))));
		int from = (Math.max(1, r.intParam("pageIndex", 1)) - 1) * PAGE_SIZE;
		return r.ok(from >= feed.size() ? new ArrayList<Object>() : feed.subList(from, Math.min(feed.size(), from + PAGE_SIZE)));
	}

	/** 切换账套: a new session (a new token) in the chosen organisation ends the old one. */
	private Object selectOrg(Request r) {
		Store store = r.store();
		Store.Session s = r.session();
		if (s == null) {
			return r.notLoggedIn();
		}
		Store.User u = store.users.get(s.userId);
		String orgId = r.param("orgId");
		if (orgId == null || !u.orgIds.contains(orgId) || !store.orgs.containsKey(orgId)) {
			return r.fail(1, "没有该账套的权限");
		}
		store.sessions.remove(s.token);
		Store.Session now = store.login(u, orgId);
		record(store, orgId, u.id, "进入了账套");
		return r.ok(store.sessionDatas(now));
	}

	/** 删除账套: takes it off the user's list; the one in use cannot be deleted. */
	private Object deleteOrg(Request r) {
		Store store = r.store();
		Store.Session s = r.session();
		if (s == null) {
			return r.notLoggedIn();
		}
		Store.User u = store.users.get(s.userId);
		String orgId = r.param("orgId");
		if (s.orgId.equals(orgId)) {
			return r.fail(1, "正在使用的账套不能删除");
		}
		if (!u.orgIds.contains(orgId)) {
			return r.fail(1, "账套不存在");
		}
		u.orgIds.remove(orgId);
		Store.Org o = store.orgs.get(orgId);
		record(store, s.orgId, u.id, "删除了账套 " + (o == null ? orgId : o.orgName));
		return r.ok(null);
	}

	/** 生成报表 for this month up to today, refused while the opening balances are not balanced. */
	private Object generate(Request r) {
		Store store = r.store();
		Store.Session s = r.session();
		if (s == null) {
			return r.notLoggedIn();
		}
		if (store.orgs.get(s.orgId).isBalance != 0) {
			return r.fail(1, "期初余额不平衡，请先设置期初余额");
		}
		LocalDate today = LocalDate.now();
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("id", store.newId("g"));
		row.put("startTime", today.withDayOfMonth(1).toString());
		row.put("endTime", today.toString());
		row.put("userId", s.userId);
		store.table("generatedReport", s.orgId).add(row);
		record(store, s.orgId, s.userId, "生成了报表（" + row.get("startTime") + " 至 " + row.get("endTime") + "）");
		return r.ok(row.get("endTime"));
	}
}
