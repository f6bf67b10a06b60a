/*
 * Part of the stand-in server (see StubServer): subject charts, opening balances and the trial balance.
 * Each organisation's chart (table "subject") starts from a small seed chart of its own;
 * it counts as set up once saved (table "subjectSetup").
 */
package com.welnovo.cw.stub;

import com.google.gson.reflect.TypeToken;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SubjectArea implements Area {

	/** code, name, direction, status (0 in use), opening balance of a balanced organisation. */
	private static final Object[][] SEED = { { "1001", "库存现金", "1", 0, 5000 }, { "1002", "银行存款", "1", 0, 195000 },
			{ "1122", "应收账款", "1", 0, 0 }, { "1221", "其他应收款", "1", 1, 0 }, { "1403", "原材料", "1", 1, 0 },
			{ "1405", "库存商品", "1", 0, 0 }, { "1601", "固定资产", "1", 0, 60000 }, { "1602", "累计折旧", "2", 0, 10000 },
			{ "2001", "短期借款", "2", 1, 0 }, { "2202", "应付账款", "2", 0, 50000 }, { "2211", "应付职工薪酬", "2", 0, 0 },
			{ "2221", "应交税费", "2", 0, 0 }, { "222101", "应交增值税", "2", 0, 0 }, { "3001", "实收资本", "2", 0, 200000 },
			{ "3101", "盈余公积", "2", 1, 0 }, { "3103", "本年利润", "2", 0, 0 }, { "3104", "利润分配", "2", 0, 0 },
			{ "4001", "生产成本", "1", 0, 0 }, { "4101", "制造费用", "1", 1, 0 }, { "5001", "主营业务收入", "2", 0, 0 },
			{ "5051", "其他业务收入", "2", 1, 0 }, { "5401", "主营业务成本", "1", 0, 0 }, { "5403", "营业税金及附加", "1", 0, 0 },
			{ "5601", "销售费用", "1", 0, 0 }, { "5602", "管理费用", "1", 0, 0 }, { "5603", "财务费用", "1", 0, 0 },
			{ "5801", "所得税费用", "1", 0, 0 } };

	private static final String[] CATEGORY_LISTS = { "propertyList", "liabilitiesList", "ownersEquityList", "costList",
			"profitAndLossList" };

	@Override
	public void register(StubServer server) {
		server.route("/accountItemRest/getGoToPageStatus.json", StubServer.withSession((r, s) -> {
			chart(r.store(), s.orgId);
			return r.ok(r.store().table("subjectSetup", s.orgId).isEmpty() ? "0" : "1");
		}));
		server.route("/accRest/getOrgAcc.json", StubServer.withSession((r, s) -> r.ok(category(chart(r.store(), s.orgId),
				r.intParam("classify", 1), false))));
		server.route("/accountItemRest/getSubAccountItems.json", StubServer.withSession((r, s) -> subAccountItems(r, s.orgId)));
		server.route("/accountItemRest/updateAccountItems.json", StubServer.withSession((r, s) -> saveChart(r, s.orgId)));
		server.route("/accountItemRest/getStairAccountItems.json", StubServer.withSession((r, s) -> openingBalances(r, s.orgId)));
		server.route("/accountItemRest/updateAccountItemBalance.json", StubServer.withSession((r, s) -> saveBalance(r, s.orgId)));
		server.route("/accountItemRest/getTrialBalancingMsg.json", StubServer.withSession((r, s) -> trialBalance(r, s.orgId)));
	}

	/** The day the books start at, which the opening balances stand at: 1 January of this year. */
	static LocalDate startDate() {
		return LocalDate.now().withDayOfYear(1);
	}

	/** The organisation's chart, made from the seed on first use (with balances for an organisation seeded balanced). */
	static List<Map<String, Object>> chart(Store store, String orgId) {
		List<Map<String, Object>> rows = store.table("subject", orgId);
		if (rows.isEmpty()) {
			Store.Org org = store.orgs.get(orgId);
			boolean balanced = org != null && org.isBalance == 0;
			for (Object[] seed : SEED) {
				String code = (String) seed[0];
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("id", store.newId("s"));
				row.put("code", code);
				row.put("oldCode", code);
				row.put("name", seed[1]);
				row.put("level", (code.length() - 2) / 2);
				row.put("classify", code.charAt(0) - '0');
				row.put("direction", seed[2]);
				row.put("status", seed[3]);
				row.put("balance", balanced ? ((Integer) seed[4]).doubleValue() : 0.0);
				rows.add(row);
			}
			if (balanced) {
				store.table("subjectSetup", orgId).add(new LinkedHashMap<String, Object>());
			}
		}
		return rows;
	}

	static Map<String, Object> byCode(Store store, String orgId, String code) {
		for (Map<String, Object> row : chart(store, orgId)) {
			if (row.get("code").equals(code)) {
				return row;
			}
		}
		return null;
	}

	static int intOf(Object value) {
		return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(String.valueOf(value).trim());
	}

	static double doubleOf(Object value) {
		return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(String.valueOf(value).trim());
	}

	static boolean inUse(Map<String, Object> row) {
		return intOf(row.get("status")) == 0;
	}

	static boolean isUnder(Map<String, Object> row, Map<String, Object> parent) {
		String code = (String) row.get("code");
		String parentCode = (String) parent.get("code");
		return code.length() > parentCode.length() && code.startsWith(parentCode);
	}

	/** The rows directly under the row. */
	static List<Map<String, Object>> children(List<Map<String, Object>> chart, Map<String, Object> parent) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : chart) {
			if (isUnder(row, parent) && intOf(row.get("level")) == intOf(parent.get("level")) + 1) {
				found.add(row);
			}
		}
		return found;
	}

	/** The opening balance of the row: its own, or the sum of its subjects in use when it has any. */
	static double opening(List<Map<String, Object>> chart, Map<String, Object> row) {
		double sum = 0;
		boolean hasChildren = false;
		for (Map<String, Object> child : children(chart, row)) {
			if (inUse(child)) {
				hasChildren = true;
				sum += opening(chart, child);
			}
		}
		return hasChildren ? sum : doubleOf(row.get("balance"));
	}

	/** A copy of the row as the app reads it. */
	private static Map<String, Object> json(List<Map<String, Object>> chart, Map<String, Object> row) {
		Map<String, Object> m = new LinkedHashMap<String, Object>(row);
		m.put("balance", opening(chart, row));
		return m;
	}

	/** The rows of a category in tree order, flat or as level-1 rows holding their subjects (accountItems). */
	private static List<Map<String, Object>> category(List<Map<String, Object>> chart, int classify, boolean nested) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : chart) {
			if (intOf(row.get("classify")) == classify && (!nested || intOf(row.get("level")) == 1)) {
				rows.add(nested ? tree(chart, row) : json(chart, row));
			}
		}
		return rows;
	}

	private static Map<String, Object> tree(List<Map<String, Object>> chart, Map<String, Object> row) {
		Map<String, Object> m = json(chart, row);
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> child : children(chart, row)) {
			items.add(tree(chart, child));
		}
		m.put("accountItems", items.isEmpty() ? null : items);
		return m;
	}

	/** The subjects in use of a category ("" for all), or those under the subject accId. */
	private Object subAccountItems(Request r, String org) {
		List<Map<String, Object>> chart = chart(r.store(), org);
		Map<String, Object> parent = r.has("accId") ? r.store().row("subject", org, r.param("accId")) : null;
		if (r.has("accId") && parent == null) {
			return r.fail(1, "科目不存在");
		}
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : chart) {
			boolean wanted = parent != null ? isUnder(row, parent)
					: !r.has("classify") || String.valueOf(row.get("classify")).equals(r.param("classify").trim());
			if (wanted && inUse(row)) {
				found.add(json(chart, row));
			}
		}
		return r.ok(found);
	}

	/**
	 * Saves the chart of each category sent: its rows in the order sent (ticked or not, renamed,
	 * renumbered); new rows get an id and a code of their own; rows of those categories not sent are
	 * deleted. The chart counts as set up from then on.
	 */
	private Object saveChart(Request r, String org) {
		List<Map<String, Object>> sent = StubServer.GSON.fromJson(r.param("accountItems"),
				new TypeToken<List<Map<String, Object>>>() {
				}.getType());
		if (sent == null || sent.isEmpty()) {
			return r.fail(1, "没有要保存的科目");
		}
		Store store = r.store();
		List<Map<String, Object>> chart = chart(store, org);
		List<Map<String, Object>> saved = new ArrayList<Map<String, Object>>();
		List<String> codes = new ArrayList<String>();
		for (Map<String, Object> row : chart) {
			codes.add((String) row.get("code"));
		}
		List<Integer> classifies = new ArrayList<Integer>();
		for (Map<String, Object> item : sent) {
			String name = item.get("name") == null ? "" : String.valueOf(item.get("name")).trim();
			if (name.isEmpty()) {
				return r.fail(1, "科目名称不能为空");
			}
			Map<String, Object> row = item.get("id") == null ? null : store.row("subject", org, String.valueOf(item.get("id")));
			if (row == null) {
				row = new LinkedHashMap<String, Object>();
				String code = String.valueOf(item.get("code"));
				String parentCode = code.substring(0, code.length() - 2);
				for (int n = 1; codes.contains(code); n++) {
					code = parentCode + (n < 10 ? "0" + n : String.valueOf(n));
				}
				codes.add(code);
				row.put("id", store.newId("s"));
				row.put("code", code);
				row.put("level", intOf(item.get("level")));
				row.put("classify", code.charAt(0) - '0');
				row.put("direction", item.get("direction"));
				row.put("balance", 0.0);
			} else {
				row = new LinkedHashMap<String, Object>(row);
			}
			row.put("oldCode", item.get("oldCode") == null ? row.get("code") : item.get("oldCode"));
			row.put("name", name);
			row.put("status", intOf(item.get("status")));
			saved.add(row);
			if (!classifies.contains(intOf(row.get("classify")))) {
				classifies.add(intOf(row.get("classify")));
			}
		}
		List<Map<String, Object>> next = new ArrayList<Map<String, Object>>();
		for (int classify = 1; classify <= 5; classify++) {
			for (Map<String, Object> row : classifies.contains(classify) ? saved : chart) {
				if (intOf(row.get("classify")) == classify) {
					next.add(row);
				}
			}
		}
		chart.clear();
		chart.addAll(next);
		if (store.table("subjectSetup", org).isEmpty()) {
			store.table("subjectSetup", org).add(new LinkedHashMap<String, Object>());
		}
		return r.ok(null);
	}

	private Object openingBalances(Request r, String org) {
		List<Map<String, Object>> chart = chart(r.store(), org);
		Map<String, Object> datas = new LinkedHashMap<String, Object>();
		for (int i = 0; i < CATEGORY_LISTS.length; i++) {
			datas.put(CATEGORY_LISTS[i], category(chart, i + 1, true));
		}
		datas.put("date", startDate().toString());
		return r.ok(datas);
	}

	/** The opening balance of one subject with no subjects in use under it. */
	private Object saveBalance(Request r, String org) {
		Map<String, Object> item = StubServer.GSON.fromJson(r.param("accountItem"), new TypeToken<Map<String, Object>>() {
		}.getType());
		Map<String, Object> row = item == null || item.get("id") == null ? null
				: r.store().row("subject", org, String.valueOf(item.get("id")));
		if (row == null) {
			return r.fail(1, "科目不存在");
		}
		for (Map<String, Object> child : children(chart(r.store(), org), row)) {
			if (inUse(child)) {
				return r.fail(1, "请在下级科目中录入期初余额");
			}
		}
		row.put("balance", doubleOf(item.get("balance")));
		return r.ok(null);
	}

	/** Debits and credits of the opening balances of the subjects in use that hold their own figure. */
	private Object trialBalance(Request r, String org) {
		List<Map<String, Object>> chart = chart(r.store(), org);
		double debit = 0;
		double credit = 0;
		for (Map<String, Object> row : chart) {
			boolean leaf = true;
			for (Map<String, Object> child : children(chart, row)) {
				leaf &= !inUse(child);
			}
			if (inUse(row) && leaf) {
				if ("2".equals(row.get("direction"))) {
					credit += doubleOf(row.get("balance"));
				} else {
					debit += doubleOf(row.get("balance"));
				}
			}
		}
		int isBalance = Math.abs(debit - credit) < 0.005 ? 0 : 1;
		Store.Org o = r.store().orgs.get(org);
		if (o != null) {
			o.isBalance = isBalance;
		}
		Map<String, Object> datas = new LinkedHashMap<String, Object>();
		datas.put("message", String.format("%s\n借方合计：%.2f\n贷方合计：%.2f", isBalance == 0 ? "试算平衡" : "试算不平衡",
				debit, credit));
		datas.put("isBalance", isBalance);
		return r.ok(datas);
	}
}
