/*
 * Part of the stand-in server (see StubServer): summaries (accounting-business templates, table
 * "accountingBusiness"), voucher numbers, formula results, voucher photos and the vouchers made (table "voucher").
 */
package com.welnovo.cw.stub;

import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VoucherArea implements Area {

	/**
	 * The seed templates: name, classify (1..8), common, then entries "direction:mainCode[:detailCode]"; an entry
	 * ending in "=formula" is worked out by the formula of that name (FORMULAS).
	 */
	private static final String[][] TEMPLATES = { { "提取现金", "1", "1", "1:1001", "2:1002" },
			{ "现金存入银行", "1", "0", "1:1002", "2:1001" }, { "收回应收账款", "1", "1", "1:1002", "2:1122" },
			{ "支付应付账款", "1", "0", "1:2202", "2:1002" }, { "购进商品", "2", "1", "1:1405", "2:2202" },
			{ "购置固定资产", "2", "0", "1:1601", "2:1002" }, { "销售商品收款", "3", "1", "1:1002", "2:5001" },
			{ "赊销商品", "3", "0", "1:1122", "2:5001" }, { "结转销售成本", "4", "1", "1:5401", "2:1405" },
			{ "支付办公费", "4", "1", "1:5602", "2:1001" }, { "支付银行手续费", "4", "0", "1:5603", "2:1002" },
			{ "计提折旧", "4", "0", "1:5602", "2:1602" }, { "计提工资", "5", "1", "1:5602", "2:2211" },
			{ "发放工资", "5", "0", "1:2211", "2:1002" }, { "缴纳增值税", "6", "1", "1:2221:222101", "2:1002" },
			{ "计提税金及附加", "6", "0", "1:5403=tax", "2:2221=tax" }, { "计提所得税", "6", "0", "1:5801=income", "2:2221=income" },
			{ "收到投资款", "7", "1", "1:1002", "2:3001" }, { "取得短期借款", "7", "0", "1:1002", "2:2001" },
			{ "结转收入", "8", "1", "1:5001", "2:3103" }, { "结转费用", "8", "0", "1:3103", "2:5602" } };

	/** Formula name: shown text, expression, then the variables' key and name. */
	private static final String[][] FORMULAS = { { "tax", "税金及附加 = 本月应交增值税 × 12%", "a*0.12", "a", "本月应交增值税" },
			{ "income", "所得税费用 = 利润总额 × 25%", "a*25/100", "a", "利润总额" } };

	@Override
	public void register(StubServer server) {
		server.route("/accountVoucherRest/getAccBs.json", StubServer.withSession(VoucherArea::summaries));
		server.route("/accountVoucherRest/accountingBusiness/", StubServer.withSession((r, s) -> {
			Map<String, Object> template = template(r.store(), s, r.rest().replace(".json", ""));
			return template == null ? r.fail(1, "该摘要不存在") : r.ok(template);
		}));
		server.route("/accountVoucherRest/getAccVCode.json", StubServer.withSession((r, s) -> {
			if (!r.has("date")) {
				return r.fail(1, "请选择日期");
			}
			return r.ok(nextCode(r.store(), s.orgId, r.param("date")));
		}));
		server.route("/accountVoucherRest/getCalculateResult.json", this::calculate);
		server.route("/accountVoucherRest/updateAccV.json", StubServer.withSession((r, s) -> {
			Map<String, Object> voucher = StubServer.GSON.fromJson(r.param("accountVoucher"),
					new TypeToken<Map<String, Object>>() {
					}.getType());
			Map<String, Object> row = save(r.store(), s, voucher);
			return row == null ? r.fail(1, "借贷不平衡") : r.ok(row.get("id"));
		}));
		server.route("/accountVoucherRest/savePhotos.json", StubServer.withSession((r, s) -> {
			List<Map<String, Object>> saved = new ArrayList<Map<String, Object>>();
			for (Map.Entry<String, byte[]> upload : r.uploads()) {
				String fileName = upload.getKey() == null ? "" : upload.getKey();
				String name = r.store().newId("p") + (fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : ".jpg");
				r.store().files.put(name, upload.getValue());
				Map<String, Object> photo = new LinkedHashMap<String, Object>();
				photo.put("path", name);
				photo.put("url", "http://" + r.host + "/files/" + name);
				saved.add(photo);
			}
			return saved.isEmpty() ? r.fail(1, "没有上传的图片") : r.ok(saved);
		}));
	}

	/** The organisation's templates, made from the seed on first use with the subjects of its chart. */
	public static List<Map<String, Object>> templates(Store store, String orgId) {
		List<Map<String, Object>> rows = store.table("accountingBusiness", orgId);
		if (rows.isEmpty()) {
			for (int i = 0; i < TEMPLATES.length; i++) {
				String[] seed = TEMPLATES[i];
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("id", "ab" + (i + 1));
				row.put("name", seed[0]);
				row.put("classify", Integer.parseInt(seed[1]));
				row.put("common", "1".equals(seed[2]));
				List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
				for (int j = 3; j < seed.length; j++) {
					String[] entry = seed[j].split("=");
					String[] parts = entry[0].split(":");
					Map<String, Object> item = new LinkedHashMap<String, Object>();
					item.put("direction", parts[0]);
					item.put("money", "");
					item.put("accountItemByMainAccountItem", subject(store, orgId, parts[1]));
					item.put("accountItemByDetailAccountItem", parts.length > 2 ? subject(store, orgId, parts[2]) : null);
					item.put("collectionItem", "");
					item.put("augmentOrReduce", null);
					item.put("formula", entry.length > 1 ? formula(entry[1]) : null);
					items.add(item);
				}
				row.put("accountingBusinessItems", items);
				rows.add(row);
			}
		}
		return rows;
	}

	private static Map<String, Object> subject(Store store, String orgId, String code) {
		Map<String, Object> row = SubjectArea.byCode(store, orgId, code);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", row.get("id"));
		m.put("code", row.get("code"));
		m.put("name", row.get("name"));
		return m;
	}

	private static Map<String, Object> formula(String name) {
		for (String[] f : FORMULAS) {
			if (f[0].equals(name)) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("showContent", f[1]);
				m.put("formula", f[2]);
				List<Map<String, Object>> variables = new ArrayList<Map<String, Object>>();
				for (int i = 3; i < f.length; i += 2) {
					Map<String, Object> v = new LinkedHashMap<String, Object>();
					v.put("key", f[i]);
					v.put("name", f[i + 1]);
					v.put("inputTxt", "");
					variables.add(v);
				}
				m.put("formulaVariables", variables);
				return m;
			}
		}
		return null;
	}

	/**
	 * A template by id: of the session's organisation, else of the organisations its user keeps books for or of
	 * the customers of its organisation (a customer's business record names the customer's template).
	 */
	private static Map<String, Object> template(Store store, Store.Session s, String id) {
		List<String> orgIds = new ArrayList<String>();
		orgIds.add(s.orgId);
		orgIds.addAll(store.users.get(s.userId).orgIds);
		for (Store.Org o : store.orgs.values()) {
			if (s.orgId.equals(o.agencyId)) {
				orgIds.add(o.id);
			}
		}
		for (String orgId : orgIds) {
			for (Map<String, Object> t : templates(store, orgId)) {
				if (t.get("id").equals(id)) {
					return t;
				}
			}
		}
		return null;
	}

	/**
	 * The summaries of a category: all of them, and the common ones (those this organisation's vouchers use most,
	 * else those marked common). Category 9, "my summaries", are the ones its vouchers have used.
	 */
	private static Object summaries(Request r, Store.Session s) {
		int classify = r.intParam("classify", 0);
		final Map<String, Integer> uses = new LinkedHashMap<String, Integer>();
		for (Map<String, Object> v : r.store().table("voucher", s.orgId)) {
			Object id = v.get("accountingBusinessId");
			if (id != null) {
				uses.merge(String.valueOf(id), 1, Integer::sum);
			}
		}
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> common = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> t : templates(r.store(), s.orgId)) {
			if (classify == 9 ? uses.containsKey(t.get("id")) : t.get("classify").equals(classify)) {
				all.add(t);
			}
		}
		if (classify != 9) {
			for (Map<String, Object> t : all) {
				if (uses.containsKey(t.get("id"))) {
					common.add(t);
				}
			}
			common.sort((a, b) -> uses.get(b.get("id")) - uses.get(a.get("id")));
			if (common.isEmpty()) {
				for (Map<String, Object> t : all) {
					if (Boolean.TRUE.equals(t.get("common"))) {
						common.add(t);
					}
				}
			}
		}
		Map<String, Object> datas = new LinkedHashMap<String, Object>();
		datas.put("allList", all);
		datas.put("common", common);
		return r.ok(datas);
	}

	/** The next voucher number in the month of the date: one more than the largest of that month. */
	static String nextCode(Store store, String orgId, String date) {
		int max = 0;
		for (Map<String, Object> v : store.table("voucher", orgId)) {
			if (String.valueOf(v.get("occurDate")).startsWith(date.substring(0, 7))) {
				max = Math.max(max, Integer.parseInt(String.valueOf(v.get("code"))));
			}
		}
		return String.valueOf(max + 1);
	}

	private static BigDecimal money(Object value) {
		String text = value == null ? "" : String.valueOf(value).trim();
		return text.isEmpty() ? BigDecimal.ZERO : new BigDecimal(text).setScale(2, RoundingMode.HALF_UP);
	}

	/**
	 * Puts the voucher's entries as stored and their total into the row; false, leaving the row as it
	 * was, when it has no entries or their debits and credits differ.
	 */
	@SuppressWarnings("unchecked")
	static boolean putEntries(Map<String, Object> row, Map<String, Object> voucher) {
		List<Map<String, Object>> sent = (List<Map<String, Object>>) voucher.get("accountVoucherItems");
		if (sent == null || sent.isEmpty()) {
			return false;
		}
		BigDecimal debit = BigDecimal.ZERO;
		BigDecimal credit = BigDecimal.ZERO;
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> item : sent) {
			int direction = (int) SubjectArea.doubleOf(item.get("direction"));
			BigDecimal amount = money(item.get("money"));
			if (direction == 1) {
				debit = debit.add(amount);
			} else {
				credit = credit.add(amount);
			}
			Map<String, Object> entry = new LinkedHashMap<String, Object>();
			entry.put("direction", direction);
			entry.put("money", amount.toPlainString());
			entry.put("accountItemByMainAccountItem", item.get("accountItemByMainAccountItem"));
			Map<String, Object> detail = (Map<String, Object>) item.get("accountItemByDetailAccountItem");
			entry.put("accountItemByDetailAccountItem", detail == null || "".equals(detail.get("id")) ? null : detail);
			entry.put("collectionItem", item.get("collectionItem") == null ? "" : item.get("collectionItem"));
			entry.put("augmentOrReduce", item.get("augmentOrReduce"));
			items.add(entry);
		}
		if (debit.compareTo(credit) != 0) {
			return false;
		}
		row.put("money", debit.toPlainString());
		row.put("accountVoucherItems", items);
		return true;
	}

	/**
	 * Stores a voucher as sent: numbered in its month (the number sent, unless that month already
	 * has it), its entries and total as putEntries leaves them; the business record it is made from is no longer
	 * pending. Null when it has no entries or its debits and credits differ.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> save(Store store, Store.Session s, Map<String, Object> voucher) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		if (!putEntries(row, voucher)) {
			return null;
		}
		String date = voucher.get("occurDate") == null ? new SimpleDateFormat("yyyy-MM-dd").format(new Date())
				: String.valueOf(voucher.get("occurDate"));
		String code = voucher.get("code") == null ? "" : String.valueOf(voucher.get("code"));
		for (Map<String, Object> v : store.table("voucher", s.orgId)) {
			if (String.valueOf(v.get("occurDate")).startsWith(date.substring(0, 7)) && code.equals(v.get("code"))) {
				code = "";
			}
		}
		List<Map<String, Object>> photos = new ArrayList<Map<String, Object>>();
		if (voucher.get("underlyingDocumentPhotos") != null) {
			for (Map<String, Object> p : (List<Map<String, Object>>) voucher.get("underlyingDocumentPhotos")) {
				Map<String, Object> photo = new LinkedHashMap<String, Object>();
				photo.put("photoPath", p.get("photoPath") != null ? p.get("photoPath") : p.get("photoUrl"));
				photo.put("photoUrl", p.get("photoUrl") != null ? p.get("photoUrl") : p.get("photoPath"));
				photos.add(photo);
			}
		}
		row.put("id", store.newId("v"));
		row.put("code", code.matches("\\d+") ? code : nextCode(store, s.orgId, date));
		row.put("occurDate", date);
		row.put("summary", voucher.get("summary"));
		row.put("accountingBusinessId", voucher.get("accountingBusinessId"));
		row.put("remark", voucher.get("remark"));
		row.put("creatorId", s.userId);
		row.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		row.put("businessId", voucher.get("businessId"));
		row.put("underlyingDocumentPhotos", photos);
		store.table("voucher", s.orgId).add(row);
		if (voucher.get("businessId") != null) {
			Map<String, Object> business = BusinessArea.record(store, String.valueOf(voucher.get("businessId")));
			if (business != null) {
				business.put("status", 1);
			}
		}
		return row;
	}

	/** The formula sent, worked out over the values of its variables (variableMap, JSON). */
	private Object calculate(Request r) {
		Map<String, String> values = r.has("variableMap") ? StubServer.GSON.fromJson(r.param("variableMap"),
				new TypeToken<Map<String, String>>() {
				}.getType()) : new LinkedHashMap<String, String>();
		try {
			Calculation c = new Calculation(r.param("formula"), values);
			BigDecimal result = c.sum();
			if (c.at < c.text.length()) {
				throw new IllegalArgumentException("公式有误");
			}
			return r.ok(result.setScale(2, RoundingMode.HALF_UP).toPlainString());
		} catch (ArithmeticException e) {
			return r.fail(1, "除数不能为零");
		} catch (IllegalArgumentException e) {
			return r.fail(1, e.getMessage());
		}
	}

	/** Arithmetic over numbers, variables, + - * / and brackets. */
	private static class Calculation {
		final String text;
		final Map<String, String> values;
		int at;

		Calculation(String text, Map<String, String> values) {
			if (text == null || text.trim().isEmpty()) {
				throw new IllegalArgumentException("公式为空");
			}
			this.text = text.replace(" ", "");
			this.values = values;
		}

		BigDecimal sum() {
			BigDecimal value = product();
			while (at < text.length() && (text.charAt(at) == '+' || text.charAt(at) == '-')) {
				value = text.charAt(at++) == '+' ? value.add(product()) : value.subtract(product());
			}
			return value;
		}

		BigDecimal product() {
			BigDecimal value = factor();
			while (at < text.length() && (text.charAt(at) == '*' || text.charAt(at) == '/')) {
				value = text.charAt(at++) == '*' ? value.multiply(factor()) : value.divide(factor(), MathContext.DECIMAL64);
			}
			return value;
		}

		BigDecimal factor() {
			if (at >= text.length()) {
				throw new IllegalArgumentException("公式有误");
			}
			char c = text.charAt(at);
			if (c == '-') {
				at++;
				return factor().negate();
			}
			if (c == '(') {
				at++;
				BigDecimal value = sum();
				if (at >= text.length() || text.charAt(at++) != ')') {
					throw new IllegalArgumentException("公式有误");
				}
				return value;
			}
			int start = at;
			if (Character.isDigit(c) || c == '.') {
				while (at < text.length() && (Character.isDigit(text.charAt(at)) || text.charAt(at) == '.')) {
					at++;
				}
				return new BigDecimal(text.substring(start, at));
			}
			while (at < text.length() && Character.isLetterOrDigit(text.charAt(at))) {
				at++;
			}
			String name = text.substring(start, at);
			String value = values.get(name);
			if (name.isEmpty() || value == null || value.trim().isEmpty()) {
				throw new IllegalArgumentException(name.isEmpty() ? "公式有误" : "请输入 " + name + " 的值");
			}
			try {
				return new BigDecimal(value.trim());
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException(name + " 的值不是数字");
			}
		}
	}
}
