/*
 * Part of the stand-in server (see StubServer): voucher management over the "voucher" table:
 * lists filtered and paged, one voucher, changes, deletion, and preview pages
 * drawn from a voucher's entries.
 */
package com.welnovo.cw.stub;

import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers voucher management calls for the session's organisation from its voucher table. A list
 * is filtered by date, money and keyword, sorted by date and then code, both descending, and paged
 * through ReasonArea.page. A change goes through VoucherArea.putEntries, and moving a voucher to
 * another month renumbers it with VoucherArea.nextCode. A preview stores the requested ids in a
 * shared voucherPreview table and returns a link; that link's page renders each voucher as an HTML
 * table with its text escaped.
 */
public class ManageArea implements Area {

	/** Vouchers a page of the list holds. */
	static final int PAGE_SIZE = 10;

	@Override
	public void register(StubServer server) {
		server.route("/accountVoucherRest/getAccountVouchers.json", StubServer.withSession(this::list));
		server.route("/accountVoucherRest/getAccountVoucherVById.json", StubServer.withSession((r, s) -> {
			Map<String, Object> row = r.store().row("voucher", s.orgId, r.param("accVId"));
			return row == null ? r.fail(1, "凭证不存在") : r.ok(row);
		}));
		server.route("/accountVoucherRest/modifyAccountVoucher.json", StubServer.withSession(this::modify));
		server.route("/accountVoucherRest/deleteAccountVoucher.json", StubServer.withSession((r, s) -> {
			Map<String, Object> row = r.store().row("voucher", s.orgId, r.param("accountVoucherId"));
			if (row == null) {
				return r.fail(1, "凭证不存在");
			}
			r.store().table("voucher", s.orgId).remove(row);
			return r.ok(null);
		}));
		server.route("/accountVoucherRest/accountVoucherPreviewWayOne.json", StubServer.withSession((r, s) -> {
			List<String> ids = StubServer.GSON.fromJson(r.param("accountVoucherIds"), new TypeToken<List<String>>() {
			}.getType());
			for (String id : ids) {
				if (r.store().row("voucher", s.orgId, id) == null) {
					return r.fail(1, "凭证不存在");
				}
			}
			Map<String, Object> preview = new LinkedHashMap<String, Object>();
			preview.put("id", r.store().newId("pv"));
			preview.put("orgId", s.orgId);
			preview.put("voucherIds", ids);
			r.store().table("voucherPreview", "all").add(preview);
			return r.ok("http://" + r.host + "/Akk/accountVoucherRest/voucherPreview/" + preview.get("id") + ".html");
		}));
		server.route("/accountVoucherRest/voucherPreview/", this::page);
	}

	/** The organisation's vouchers matching the filter, newest first, one page. */
	private Object list(Request r, Store.Session s) {
		String keyword = r.param("keyword");
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> v : r.store().table("voucher", s.orgId)) {
			String date = String.valueOf(v.get("occurDate"));
			BigDecimal money = new BigDecimal(String.valueOf(v.get("money")));
			if (inRange(r, date, money) && (!r.has("keyword") || matches(v, keyword))) {
				found.add(v);
			}
		}
		found.sort((a, b) -> {
			int byDate = String.valueOf(b.get("occurDate")).compareTo(String.valueOf(a.get("occurDate")));
			return byDate != 0 ? byDate : Integer.parseInt(String.valueOf(b.get("code"))) - Integer.parseInt(String.valueOf(a.get("code")));
		});
		return r.ok(ReasonArea.page(found, r.intParam("currentPage", 1), PAGE_SIZE));
	}

	/** Whether the date and money lie within the filter's startTime..endTime and startMoney..endMoney, those sent. */
	static boolean inRange(Request r, String date, BigDecimal money) {
		return (!r.has("startTime") || date.compareTo(r.param("startTime")) >= 0)
				&& (!r.has("endTime") || date.compareTo(r.param("endTime")) <= 0)
				&& (!r.has("startMoney") || money.compareTo(new BigDecimal(r.param("startMoney"))) >= 0)
				&& (!r.has("endMoney") || money.compareTo(new BigDecimal(r.param("endMoney"))) <= 0);
	}

	/** The keyword is the voucher's number, or part of its summary, remark or an entry's subject. */
	private static boolean matches(Map<String, Object> v, String keyword) {
		if (keyword.equals(String.valueOf(v.get("code"))) || String.valueOf(v.get("summary")).contains(keyword)
				|| String.valueOf(v.get("remark")).contains(keyword)) {
			return true;
		}
		for (Map<String, Object> item : items(v)) {
			for (String side : new String[] { "accountItemByMainAccountItem", "accountItemByDetailAccountItem" }) {
				Object subject = item.get(side);
				if (subject instanceof Map && (String.valueOf(((Map<?, ?>) subject).get("name")).contains(keyword)
						|| String.valueOf(((Map<?, ?>) subject).get("code")).startsWith(keyword))) {
					return true;
				}
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> items(Map<String, Object> voucher) {
		Object items = voucher.get("accountVoucherItems");
		return items instanceof List ? (List<Map<String, Object>>) items : new ArrayList<Map<String, Object>>();
	}

	/**
	 * A changed voucher: its date, summary, remark, entries and photos replace the stored ones; its
	 * total is worked out again, and debits must still equal credits. Moved to another month, it
	 * takes that month's next number.
	 */
	private Object modify(Request r, Store.Session s) {
		Map<String, Object> sent = StubServer.GSON.fromJson(r.param("accountVoucher"), new TypeToken<Map<String, Object>>() {
		}.getType());
		Map<String, Object> row = sent == null ? null : r.store().row("voucher", s.orgId, String.valueOf(sent.get("id")));
		if (row == null) {
			return r.fail(1, "凭证不存在");
		}
		if (!VoucherArea.putEntries(row, sent)) {
			return r.fail(1, "借贷不平衡");
		}
		String date = String.valueOf(sent.get("occurDate"));
		if (!date.substring(0, 7).equals(String.valueOf(row.get("occurDate")).substring(0, 7))) {
			row.put("code", VoucherArea.nextCode(r.store(), s.orgId, date));
		}
		row.put("occurDate", date);
		for (String key : new String[] { "summary", "remark", "accountingBusinessId", "underlyingDocumentPhotos" }) {
			if (sent.containsKey(key)) {
				row.put(key, sent.get(key));
			}
		}
		return r.ok(row.get("id"));
	}

	/** The preview page: each voucher as a table of its entries. */
	private Object page(Request r) {
		String id = r.rest().replace(".html", "");
		Map<String, Object> preview = r.store().row("voucherPreview", "all", id);
		if (preview == null) {
			return r.file(null);
		}
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>记账凭证</title></head><body>");
		for (Object voucherId : (List<?>) preview.get("voucherIds")) {
			Map<String, Object> v = r.store().row("voucher", String.valueOf(preview.get("orgId")), String.valueOf(voucherId));
			if (v == null) {
				continue;
			}
			html.append("<h3>记账凭证 记-").append(v.get("code")).append("</h3><p>日期 ").append(v.get("occurDate"))
					.append("　摘要 ").append(esc(v.get("summary"))).append("</p><table border=\"1\">")
					.append("<tr><th>科目</th><th>借方</th><th>贷方</th></tr>");
			for (Map<String, Object> item : items(v)) {
				boolean debit = ((Number) item.get("direction")).intValue() == 1;
				html.append("<tr><td>").append(subject(item)).append("</td><td>").append(debit ? item.get("money") : "")
						.append("</td><td>").append(debit ? "" : item.get("money")).append("</td></tr>");
			}
			html.append("<tr><td>合计</td><td>").append(v.get("money")).append("</td><td>").append(v.get("money"))
					.append("</td></tr></table><p>").append(esc(v.get("remark"))).append("</p>");
		}
		return r.html(html.append("</body></html>").toString());
	}

	private static String subject(Map<String, Object> item) {
		StringBuilder text = new StringBuilder();
		for (String side : new String[] { "accountItemByMainAccountItem", "accountItemByDetailAccountItem" }) {
			Object subject = item.get(side);
			if (subject instanceof Map && ((Map<?, ?>) subject).get("name") != null) {
				text.append(text.length() > 0 ? " - " : "").append(((Map<?, ?>) subject).get("code")).append(" ")
						.append(esc(((Map<?, ?>) subject).get("name")));
			}
		}
		return text.toString();
	}

	private static String esc(Object text) {
		return text == null ? "" : String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
