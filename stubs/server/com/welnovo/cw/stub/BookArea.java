/*
 * Part of the stand-in server (see StubServer): statements, account books and statement mails.
 * Each page is a small HTML page made, when asked for, from the organisation's opening balances
 * (SubjectArea) and its vouchers (table "voucher") for the period; it is kept
 * and served at the URL answered (/Akk/bookPage/ID.html). Mails are recorded (table "statementMail").
 */
package com.welnovo.cw.stub;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class BookArea implements Area {

	private static final String[] STATEMENTS = { "", "资产负债表", "利润表", "现金流量表" };

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/** One line of a voucher: the subject is the detail subject where there is one. */
	private static class Entry {
		LocalDate date;
		String voucherNo;
		String summary;
		String code;
		double debit;
		double credit;
	}

	/** What a page is made from: the organisation's chart and vouchers, and the period asked for. */
	private static class Books {
		Store store;
		String org;
		List<Map<String, Object>> chart;
		List<Entry> entries = new ArrayList<Entry>();
		LocalDate start;
		LocalDate end;
		String title;
		List<String[]> rows = new ArrayList<String[]>();
	}

	private interface Maker {
		String[] make(Books b, Request r);
	}

	@Override
	public void register(StubServer server) {
		String[] statementPaths = { "", "balanceSheetJump", "incomeStatementJump", "cashflowStatementJump" };
		String[] mailPaths = { "", "balanceSheet", "incomeStatement", "cashflowAccrualBalance" };
		for (int type = 1; type <= 3; type++) {
			final int t = type;
			server.route("/reportRest/" + statementPaths[type] + ".json", page((b, q) -> statement(b, q, t)));
			server.route("/mailing/report/" + mailPaths[type] + ".json", StubServer.withSession((r, s) -> mail(r, s, t)));
		}
		server.route("/accountBookJumpRest/generalLedgerJump.json", page((b, q) -> generalLedger(b, q.param("code"))));
		server.route("/accountBookJumpRest/threeColumnAccountsJump.json", page((b, q) -> ledger(b, q.param("code"))));
		server.route("/accountBookJumpRest/cashJournalJump.json", page((b, q) -> ledger(b, "1001")));
		server.route("/accountBookJumpRest/cashInBankJournalJump.json", page((b, q) -> ledger(b, "1002")));
		server.route("/accountBookJumpRest/payableAppreciationTaxJump.json", page((b, q) -> ledger(b,
				SubjectArea.byCode(b.store, b.org, "222101") != null ? "222101" : "2221")));
		server.route("/accountBookJumpRest/accountsSummaryJump.json", page((b, q) -> summary(b, q.param("codes"), false)));
		server.route("/accountBookJumpRest/accrualAndBalanceJump.json", page((b, q) -> summary(b, q.param("codes"), true)));
		server.route("/bookPage/", r -> {
			Map<String, Object> page = r.store().row("bookPage", "all", r.rest().replace(".html", ""));
			return page == null ? r.fail(404, "no such page") : r.html((String) page.get("html"));
		});
	}

	/** "2024-3-1" or "2024-03-01"; null when unreadable. */
	private static LocalDate date(String text) {
		try {
			String[] p = text.trim().split("-");
			return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2].substring(0, Math.min(2, p[2].length()))));
		} catch (Exception e) {
			return null;
		}
	}

	/** The books of the session's organisation for the request's startTime..endTime, or the refusal. */
	private static Object books(Request r, Store.Session s, Books b) {
		b.store = r.store();
		b.org = s.orgId;
		b.start = r.param("startTime") == null ? null : date(r.param("startTime"));
		b.end = r.param("endTime") == null ? null : date(r.param("endTime"));
		if (b.start == null || b.end == null) {
			return r.fail(1, "请选择日期");
		}
		if (b.start.isAfter(b.end)) {
			return r.fail(1, "开始日期不能晚于结束日期");
		}
		b.chart = SubjectArea.chart(b.store, b.org);
		for (Map<String, Object> v : b.store.table("voucher", b.org)) {
			LocalDate day = v.get("occurDate") == null ? null : date(String.valueOf(v.get("occurDate")));
			Object items = v.get("accountVoucherItems");
			if (day == null || day.isBefore(SubjectArea.startDate()) || !(items instanceof List)) {
				continue;
			}
			for (Object o : (List<?>) items) {
				Map<?, ?> item = (Map<?, ?>) o;
				Object subject = item.get("accountItemByDetailAccountItem") != null ? item.get("accountItemByDetailAccountItem")
						: item.get("accountItemByMainAccountItem");
				if (!(subject instanceof Map)) {
					continue;
				}
				Entry e = new Entry();
				e.date = day;
				e.voucherNo = String.valueOf(v.get("code"));
				e.summary = v.get("summary") == null ? "" : String.valueOf(v.get("summary"));
				e.code = String.valueOf(((Map<?, ?>) subject).get("code"));
				double money = SubjectArea.doubleOf(item.get("money"));
				if (SubjectArea.doubleOf(item.get("direction")) == 2) {
					e.credit = money;
				} else {
					e.debit = money;
				}
				b.entries.add(e);
			}
		}
		b.entries.sort((x, y) -> x.date.equals(y.date) ? Double.compare(SubjectArea.doubleOf(x.voucherNo),
				SubjectArea.doubleOf(y.voucherNo)) : x.date.compareTo(y.date));
		return null;
	}

	/** The endpoint that makes the page, keeps it and answers its URL. */
	private static StubServer.Handler page(Maker maker) {
		return StubServer.withSession((r, s) -> {
			Books b = new Books();
			Object refusal = books(r, s, b);
			if (refusal != null) {
				return refusal;
			}
			String[] header = maker.make(b, r);
			if (header == null) {
				return r.fail(1, "请选择科目");
			}
			Map<String, Object> page = new LinkedHashMap<String, Object>();
			page.put("id", b.store.newId("p"));
			page.put("html", html(b, header));
			b.store.table("bookPage", "all").add(page);
			return r.ok("http://" + r.host + "/Akk/bookPage/" + page.get("id") + ".html");
		});
	}

	private static Object mail(Request r, Store.Session s, int type) {
		String email = r.param("email") == null ? "" : r.param("email").trim();
		if (!EMAIL.matcher(email).matches()) {
			return r.fail(1, email.isEmpty() ? "请输入邮箱" : "邮箱格式不正确");
		}
		Books b = new Books();
		Object refusal = books(r, s, b);
		if (refusal != null) {
			return refusal;
		}
		Map<String, Object> mail = new LinkedHashMap<String, Object>();
		mail.put("email", email);
		mail.put("type", type);
		mail.put("startTime", b.start.toString());
		mail.put("endTime", b.end.toString());
		mail.put("dateType", r.intParam("dateType", 4));
		mail.put("page", html(b, statement(b, r, type)));
		mail.put("title", b.title);
		b.store.table("statementMail", b.org).add(mail);
		return r.ok(null);
	}

	private static String money(double value) {
		return String.format("%.2f", value);
	}

	/** Debit less credit of the entries of the subject (and those under it) from..to, in the subject's direction. */
	private static double[] movement(Books b, Map<String, Object> subject, LocalDate from, LocalDate to) {
		double debit = 0;
		double credit = 0;
		String code = (String) subject.get("code");
		for (Entry e : b.entries) {
			if (e.code.startsWith(code) && !e.date.isBefore(from) && !e.date.isAfter(to)) {
				debit += e.debit;
				credit += e.credit;
			}
		}
		return new double[] { debit, credit, "2".equals(subject.get("direction")) ? credit - debit : debit - credit };
	}

	/** The balance of the subject at the end of the day, in its direction. */
	private static double balance(Books b, Map<String, Object> subject, LocalDate day) {
		return SubjectArea.opening(b.chart, subject) + movement(b, subject, SubjectArea.startDate(), day)[2];
	}

	private static String direction(Map<String, Object> subject, double balance) {
		return Math.abs(balance) < 0.005 ? "平" : "2".equals(subject.get("direction")) == balance > 0 ? "贷" : "借";
	}

	/** The level-1 subjects in use of the categories given. */
	private static List<Map<String, Object>> tops(Books b, Integer... classifies) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : b.chart) {
			if (SubjectArea.intOf(row.get("level")) == 1 && SubjectArea.inUse(row)
					&& Arrays.asList(classifies).contains(SubjectArea.intOf(row.get("classify")))) {
				found.add(row);
			}
		}
		return found;
	}

	private static String name(Map<String, Object> subject) {
		return subject.get("oldCode") + " " + subject.get("name");
	}

	private static String[] statement(Books b, Request r, int type) {
		int dateType = r.intParam("dateType", 4);
		b.title = STATEMENTS[type] + (dateType == 1 ? "（年报）" : dateType == 2 ? "（季报）" : dateType == 3 ? "（月报）" : "");
		if (dateType == 3) {
			b.start = b.end.withDayOfMonth(1); // a month's statement: the month endTime falls in
		}
		LocalDate before = b.start.minusDays(1);
		if (type == 1) {
			double assets = 0;
			double claims = 0;
			for (Map<String, Object> row : tops(b, 1, 4, 2, 3)) {
				double end = balance(b, row, b.end);
				boolean debitSide = SubjectArea.intOf(row.get("classify")) == 1 || SubjectArea.intOf(row.get("classify")) == 4;
				double sign = "1".equals(row.get("direction")) == debitSide ? 1 : -1;
				if (debitSide) {
					assets += sign * end;
				} else {
					claims += sign * end;
				}
				b.rows.add(new String[] { name(row), money(SubjectArea.opening(b.chart, row)), money(end) });
			}
			double profit = 0;
			for (Map<String, Object> row : tops(b, 5)) {
				profit += ("2".equals(row.get("direction")) ? 1 : -1) * balance(b, row, b.end);
			}
			claims += profit;
			b.rows.add(new String[] { "本年利润（未结转）", money(0), money(profit) });
			b.rows.add(new String[] { "资产合计", "", money(assets) });
			b.rows.add(new String[] { "负债和所有者权益合计", "", money(claims) });
			return new String[] { "项目", "年初余额", "期末余额" };
		}
		if (type == 2) {
			double income = 0;
			double expense = 0;
			LocalDate yearStart = b.end.withDayOfYear(1);
			for (Map<String, Object> row : tops(b, 5)) {
				double period = movement(b, row, b.start, b.end)[2];
				if ("2".equals(row.get("direction"))) {
					income += period;
				} else {
					expense += period;
				}
				b.rows.add(new String[] { name(row), money(period), money(movement(b, row, yearStart, b.end)[2]) });
			}
			b.rows.add(new String[] { "收入合计", money(income), "" });
			b.rows.add(new String[] { "成本费用合计", money(expense), "" });
			b.rows.add(new String[] { "净利润", money(income - expense), "" });
			return new String[] { "项目", "本期金额", "本年累计" };
		}
		double[] total = new double[4];
		for (Map<String, Object> row : b.chart) {
			String code = (String) row.get("code");
			if (SubjectArea.intOf(row.get("level")) == 1 && (code.equals("1001") || code.equals("1002") || code.equals("1012"))) {
				double[] m = movement(b, row, b.start, b.end);
				double[] line = { balance(b, row, before), m[0], m[1], balance(b, row, b.end) };
				String[] cells = { name(row), "", "", "", "" };
				for (int i = 0; i < 4; i++) {
					total[i] += line[i];
					cells[i + 1] = money(line[i]);
				}
				b.rows.add(cells);
			}
		}
		b.rows.add(new String[] { "合计", money(total[0]), money(total[1]), money(total[2]), money(total[3]) });
		b.rows.add(new String[] { "现金净增加额", "", "", "", money(total[1] - total[2]) });
		return new String[] { "项目", "期初现金", "现金流入", "现金流出", "期末现金" };
	}

	/** 三栏账: the opening balance, each entry with the running balance, the period's totals. */
	private static String[] ledger(Books b, String code) {
		Map<String, Object> subject = code == null ? null : SubjectArea.byCode(b.store, b.org, code.trim());
		if (subject == null) {
			return null;
		}
		b.title = "明细账 " + name(subject);
		double running = balance(b, subject, b.start.minusDays(1));
		b.rows.add(new String[] { b.start.toString(), "", "期初余额", "", "", direction(subject, running), money(Math.abs(running)) });
		double sign = "2".equals(subject.get("direction")) ? -1 : 1;
		for (Entry e : b.entries) {
			if (e.code.startsWith(code.trim()) && !e.date.isBefore(b.start) && !e.date.isAfter(b.end)) {
				running += sign * (e.debit - e.credit);
				b.rows.add(new String[] { e.date.toString(), e.voucherNo, e.summary, e.debit == 0 ? "" : money(e.debit),
						e.credit == 0 ? "" : money(e.credit), direction(subject, running), money(Math.abs(running)) });
			}
		}
		double[] m = movement(b, subject, b.start, b.end);
		b.rows.add(new String[] { b.end.toString(), "", "本期合计", money(m[0]), money(m[1]), direction(subject, running),
				money(Math.abs(running)) });
		return new String[] { "日期", "凭证号", "摘要", "借方", "贷方", "方向", "余额" };
	}

	/** 总账: the opening balance, then each month's totals and balance. */
	private static String[] generalLedger(Books b, String code) {
		Map<String, Object> subject = code == null ? null : SubjectArea.byCode(b.store, b.org, code.trim());
		if (subject == null) {
			return null;
		}
		b.title = "总账 " + name(subject);
		double opening = balance(b, subject, b.start.minusDays(1));
		b.rows.add(new String[] { b.start.toString(), "期初余额", "", "", direction(subject, opening), money(Math.abs(opening)) });
		for (LocalDate from = b.start; !from.isAfter(b.end); from = from.withDayOfMonth(1).plusMonths(1)) {
			LocalDate to = from.withDayOfMonth(from.lengthOfMonth()).isAfter(b.end) ? b.end : from.withDayOfMonth(from.lengthOfMonth());
			double[] m = movement(b, subject, from, to);
			double end = balance(b, subject, to);
			b.rows.add(new String[] { to.toString(), "本月合计", money(m[0]), money(m[1]), direction(subject, end), money(Math.abs(end)) });
		}
		return new String[] { "日期", "摘要", "借方", "贷方", "方向", "余额" };
	}

	/** 科目汇总表 (each subject's debits and credits) or 发生额及余额表 (with opening and closing balances). */
	private static String[] summary(Books b, String codes, boolean balances) {
		List<Map<String, Object>> subjects = new ArrayList<Map<String, Object>>();
		if (codes == null || codes.trim().isEmpty()) {
			subjects = tops(b, 1, 2, 3, 4, 5);
		} else {
			for (String code : codes.split(",")) {
				Map<String, Object> subject = SubjectArea.byCode(b.store, b.org, code.trim());
				if (subject == null) {
					return null;
				}
				subjects.add(subject);
			}
		}
		b.title = balances ? "发生额及余额表" : "科目汇总表";
		double[] total = new double[6];
		for (Map<String, Object> subject : subjects) {
			double sign = "2".equals(subject.get("direction")) ? -1 : 1;
			double[] m = movement(b, subject, b.start, b.end);
			double opening = sign * balance(b, subject, b.start.minusDays(1));
			double closing = sign * balance(b, subject, b.end);
			double[] line = { Math.max(opening, 0), Math.max(-opening, 0), m[0], m[1], Math.max(closing, 0), Math.max(-closing, 0) };
			String[] cells = new String[balances ? 8 : 4];
			cells[0] = (String) subject.get("oldCode");
			cells[1] = (String) subject.get("name");
			for (int i = 0; i < 6; i++) {
				total[i] += line[i];
				if (balances || i == 2 || i == 3) {
					cells[balances ? i + 2 : i] = money(line[i]);
				}
			}
			b.rows.add(cells);
		}
		if (!balances) {
			b.rows.add(new String[] { "", "合计", money(total[2]), money(total[3]) });
			return new String[] { "科目编码", "科目名称", "借方发生额", "贷方发生额" };
		}
		String[] cells = { "", "合计", "", "", "", "", "", "" };
		for (int i = 0; i < 6; i++) {
			cells[i + 2] = money(total[i]);
		}
		b.rows.add(cells);
		return new String[] { "科目编码", "科目名称", "期初借方", "期初贷方", "本期借方", "本期贷方", "期末借方", "期末贷方" };
	}

	private static String escape(Object text) {
		return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String html(Books b, String[] header) {
		Store.Org org = b.store.orgs.get(b.org);
		StringBuilder s = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(escape(b.title))
				.append("</title></head><body><h3>").append(escape(b.title)).append("</h3><p>")
				.append(escape(org == null ? "" : org.orgName)).append(" ").append(b.start).append(" 至 ").append(b.end)
				.append("</p><table border=\"1\" cellspacing=\"0\"><tr>");
		for (String h : header) {
			s.append("<th>").append(escape(h)).append("</th>");
		}
		s.append("</tr>");
		for (String[] row : b.rows) {
			s.append("<tr>");
			for (String cell : row) {
				s.append("<td>").append(escape(cell == null ? "" : cell)).append("</td>");
			}
			s.append("</tr>");
		}
		return s.append("</table></body></html>").toString();
	}
}
