/*
 * Part of the stand-in server (see StubServer): application forms (申请单) and their conversion into
 * vouchers, with the lists their filters choose from (departments, projects, members) and the common
 * approval remarks. Tables per organisation, seeded on first use by forms(): "applicationForm",
 * "department", "project", "approvalRemark".
 */
package com.welnovo.cw.stub;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillArea implements Area {

	/** Approval status of a form that may be converted; a converted one takes CONVERTED. */
	static final int APPROVED = 2;
	static final int CONVERTED = 6;

	/** Seed forms: template name, money, status, department (index), project (index or -1), days ago. */
	private static final Object[][] FORMS = { { "支付办公费", "520.00", APPROVED, 1, 0, 10 },
			{ "支付办公费", "180.00", APPROVED, 0, -1, 5 }, { "支付银行手续费", "35.00", APPROVED, 0, -1, 2 },
			{ "支付办公费", "1200.00", APPROVED, 1, 1, 1 }, { "支付办公费", "300.00", 1, 0, -1, 0 } };

	private static final String[] DEPARTMENTS = { "财务部", "销售部" };

	private static final String[] PROJECTS = { "新品推广", "办公室装修" };

	private static final String[] REMARKS = { "票据不全，请补充后再提交", "金额与票据不符", "不属于报销范围" };

	@Override
	public void register(StubServer server) {
		server.route("/applicationForm/change/list.json", StubServer.withSession((r, s) -> {
			List<Map<String, Object>> found = matching(r, s);
			return r.ok(ReasonArea.page(found, r.intParam("currentPage", 1), r.intParam("pageSize", 10)));
		}));
		server.route("/applicationForm/change/vouthers.json", StubServer.withSession((r, s) -> {
			List<Map<String, Object>> chosen = new ArrayList<Map<String, Object>>();
			if (r.intParam("isCheckAll", 0) == 1) {
				chosen = matching(r, s);
			} else if (r.has("ids")) {
				for (String id : r.param("ids").split(",")) {
					Map<String, Object> form = r.store().row("applicationForm", s.orgId, id.trim());
					if (form == null || SubjectArea.intOf(form.get("status")) != APPROVED) {
						return r.fail(1, "单据不存在或不能转化");
					}
					chosen.add(form);
				}
			}
			if (chosen.isEmpty()) {
				return r.fail(1, "没有可转化的单据");
			}
			for (Map<String, Object> form : chosen) {
				if (convert(r.store(), s, form) == null) {
					return r.fail(1, "单据分录借贷不平衡");
				}
			}
			return r.ok(chosen.size());
		}));
		server.route("/applicationForm/change/vouthers/", StubServer.withSession((r, s) -> {
			forms(r.store(), s.orgId);
			Map<String, Object> form = r.store().row("applicationForm", s.orgId, r.rest().replace(".json", ""));
			if (form == null || SubjectArea.intOf(form.get("status")) != APPROVED) {
				return r.fail(1, "单据不存在或不能转化");
			}
			Map<String, Object> voucher = convert(r.store(), s, form);
			return voucher == null ? r.fail(1, "单据分录借贷不平衡") : r.ok(voucher.get("id"));
		}));
		server.route("/employee/applicationForm/approval/description/list.json", StubServer.withSession((r, s) -> {
			forms(r.store(), s.orgId);
			List<Object> remarks = new ArrayList<Object>();
			for (Map<String, Object> row : r.store().table("approvalRemark", s.orgId)) {
				remarks.add(row.get("content"));
			}
			return r.ok(remarks);
		}));
		server.route("/organization/department/list.json", StubServer.withSession((r, s) -> {
			forms(r.store(), s.orgId);
			return r.ok(r.store().table("department", s.orgId));
		}));
		server.route("/organization/project/list.json", StubServer.withSession((r, s) -> {
			forms(r.store(), s.orgId);
			return r.ok(r.store().table("project", s.orgId));
		}));
		server.route("/authority/userList.json", StubServer.withSession((r, s) -> {
			List<Map<String, Object>> members = new ArrayList<Map<String, Object>>();
			for (Store.User u : members(r.store(), s.orgId)) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("id", u.id);
				m.put("name", u.name);
				m.put("mobile", u.mobile);
				m.put("iconUrl", u.iconUrl);
				members.add(m);
			}
			return r.ok(members);
		}));
	}

	/** The users who keep or use the organisation's books. */
	private static List<Store.User> members(Store store, String orgId) {
		List<Store.User> found = new ArrayList<Store.User>();
		for (Store.User u : store.users.values()) {
			if (u.orgIds.contains(orgId)) {
				found.add(u);
			}
		}
		return found;
	}

	private static Map<String, Object> named(Store store, String table, String orgId, String name) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("id", store.newId(table.substring(0, 2)));
		row.put("name", name);
		store.table(table, orgId).add(row);
		return row;
	}

	/** The organisation's forms, with its departments, projects and remarks, made from the seed on first use. */
	static List<Map<String, Object>> forms(Store store, String orgId) {
		List<Map<String, Object>> forms = store.table("applicationForm", orgId);
		if (!store.table("department", orgId).isEmpty()) {
			return forms;
		}
		List<Map<String, Object>> departments = new ArrayList<Map<String, Object>>();
		for (String name : DEPARTMENTS) {
			departments.add(named(store, "department", orgId, name));
		}
		List<Map<String, Object>> projects = new ArrayList<Map<String, Object>>();
		for (String name : PROJECTS) {
			projects.add(named(store, "project", orgId, name));
		}
		for (String content : REMARKS) {
			Map<String, Object> remark = new LinkedHashMap<String, Object>();
			remark.put("content", content);
			store.table("approvalRemark", orgId).add(remark);
		}
		List<Store.User> members = members(store, orgId);
		long day = 24L * 3600 * 1000;
		for (int i = 0; i < FORMS.length; i++) {
			Object[] seed = FORMS[i];
			Store.User applicant = members.isEmpty() ? null : members.get(i % members.size());
			Map<String, Object> form = new LinkedHashMap<String, Object>();
			form.put("id", store.newId("af"));
			form.put("type", 1);
			form.put("userId", applicant == null ? null : applicant.id);
			form.put("userName", applicant == null ? "" : applicant.name);
			form.put("departmentId", departments.get((Integer) seed[3]).get("id"));
			form.put("projectId", (Integer) seed[4] < 0 ? null : projects.get((Integer) seed[4]).get("id"));
			form.put("particularsMatter", null);
			form.put("money", seed[1]);
			form.put("createTime", String.valueOf(System.currentTimeMillis() - (Integer) seed[5] * day));
			form.put("status", seed[2]);
			useTemplate(form, template(store, orgId, (String) seed[0]));
			forms.add(form);
		}
		return forms;
	}

	private static Map<String, Object> template(Store store, String orgId, String name) {
		for (Map<String, Object> t : VoucherArea.templates(store, orgId)) {
			if (name.equals(t.get("name"))) {
				return t;
			}
		}
		return null;
	}

	/**
	 * The form's entries from a template, as a reviewed business record's are: with two entries both
	 * take the form's money, the second negated when both are on one side; with more, the first
	 * entry of each side takes it.
	 */
	@SuppressWarnings("unchecked")
	private static void useTemplate(Map<String, Object> form, Map<String, Object> template) {
		Map<String, Object> business = new LinkedHashMap<String, Object>();
		business.put("id", template.get("id"));
		business.put("name", template.get("name"));
		form.put("accountingBusiness", business);
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		boolean[] sideTaken = new boolean[3];
		List<Map<String, Object>> entries = (List<Map<String, Object>>) template.get("accountingBusinessItems");
		for (Map<String, Object> entry : entries) {
			Map<String, Object> item = new LinkedHashMap<String, Object>(entry);
			item.remove("formula");
			int side = (int) SubjectArea.doubleOf(entry.get("direction"));
			String money = "0.00";
			if (entries.size() == 2 || !sideTaken[side]) {
				money = String.valueOf(form.get("money"));
				if (entries.size() == 2 && items.size() == 1 && entries.get(0).get("direction").equals(entry.get("direction"))) {
					money = "-" + money;
				}
			}
			sideTaken[side] = true;
			item.put("money", money);
			items.add(item);
		}
		form.put("accountingBusinessItems", items);
	}

	/** The organisation's forms of the type and status asked for that pass the filter, newest first. */
	private static List<Map<String, Object>> matching(Request r, Store.Session s) {
		int type = r.intParam("type", 0);
		int status = r.intParam("approvalStatus", APPROVED);
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> form : forms(r.store(), s.orgId)) {
			String date = day.format(new Date(Long.parseLong(String.valueOf(form.get("createTime")))));
			BigDecimal money = new BigDecimal(String.valueOf(form.get("money")));
			Object reason = form.get("particularsMatter");
			if ((type != 0 && SubjectArea.intOf(form.get("type")) != type) || SubjectArea.intOf(form.get("status")) != status
					|| !ManageArea.inRange(r, date, money)
					|| !same(r, "accountingBusiness.id", ((Map<?, ?>) form.get("accountingBusiness")).get("id"))
					|| !same(r, "departmentId", form.get("departmentId")) || !same(r, "projectId", form.get("projectId"))
					|| !same(r, "userId", form.get("userId"))
					|| !same(r, "particularsMatter.id", reason instanceof Map ? ((Map<?, ?>) reason).get("id") : null)) {
				continue;
			}
			found.add(0, form);
		}
		return found;
	}

	/** Whether the filter field is not sent, or names the value. */
	private static boolean same(Request r, String param, Object value) {
		return !r.has(param) || r.param(param).equals(String.valueOf(value));
	}

	/** A voucher dated today from the form's entries (VoucherArea.save); the form is then converted. */
	private static Map<String, Object> convert(Store store, Store.Session s, Map<String, Object> form) {
		Map<?, ?> business = (Map<?, ?>) form.get("accountingBusiness");
		Map<String, Object> voucher = new LinkedHashMap<String, Object>();
		voucher.put("occurDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		voucher.put("summary", business.get("name"));
		voucher.put("accountingBusinessId", business.get("id"));
		voucher.put("remark", form.get("userName") + "的申请单");
		voucher.put("accountVoucherItems", form.get("accountingBusinessItems"));
		Map<String, Object> row = VoucherArea.save(store, s, voucher);
		if (row != null) {
			form.put("status", CONVERTED);
			form.put("voucherId", row.get("id"));
		}
		return row;
	}
}
