/*
 * Drives the statements flow. A tap on the month wheel of StatementsFragment, or a custom period
 * typed in StatementsSelectTimeActivity, yields an Intent with startTime, endTime and dateType. A
 * StatementsActivity built from that Intent loads a WebView page, and the page URL is checked
 * against the request StubServer received. The title popup switches between the three statement
 * types. The mail dialog needs a well-formed address, and for an unbalanced org it never appears.
 * Vouchers saved straight into the Store through VoucherArea supply the figures the pages show.
 */
package com.welnovo.cw.books;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welnovo.cw.R;
import com.welnovo.cw.activity.HomePageActivity;
import com.welnovo.cw.activity.StatementsActivity;
import com.welnovo.cw.activity.StatementsSelectTimeActivity;
import com.welnovo.cw.fragment.StatementsFragment;
import com.welnovo.cw.stub.Store;
import com.welnovo.cw.stub.StubServer;
import com.welnovo.cw.stub.VoucherArea;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import antistatic.spinnerwheel.AbstractWheel;

/** Statements for a period picked on the wheels or typed, and mailed. */
public class StatementsTest extends BookScreens {

	/** The statements screen the month wheel opens for the item at its middle, tapped. */
	private static Intent tapMonth(HomePageActivity home, int item) {
		// setCurrentItem alone starts nothing; a DOWN then an UP at the wheel's centre, 50 ms
		// apart, is the tap that opens the statements for that item. In these tests item 4 opens
		// the first quarter and item 6 opens May.
		AbstractWheel wheel = (AbstractWheel) home.findViewById(R.id.ampm_bottom);
		wheel.setCurrentItem(item);
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, wheel.getWidth() / 2f, wheel.getHeight() / 2f, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, wheel.getWidth() / 2f, wheel.getHeight() / 2f, 0));
		return started(home);
	}

	/** Once the statements screen has loaded another page: it asked the path for the first quarter and shows the answer. */
	private static void shows(StatementsActivity statements, String path, String before) {
		WebView web = (WebView) statements.findViewById(R.id.wv_disclaimer);
		// The WebView keeps its last URL, so the wait is for one that differs from before; a null
		// before accepts any first page.
		waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null && !shadowOf(web).getLastLoadedUrl().equals(before));
		// The "2" agrees with the dateType int extra that firstQuarter asserts for a quarter; the
		// custom period below sends 4.
		assertEquals("2", sent(path, YEAR + "-01-01", YEAR + "-03-31", shadowOf(web).getLastLoadedUrl()).param("dateType"));
	}

	private static StatementsActivity firstQuarter(HomePageActivity home) {
		Intent intent = tapMonth(home, 4);
		assertEquals(StatementsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(YEAR + "-01-01", intent.getStringExtra("startTime"));
		assertEquals(YEAR + "-03-31", intent.getStringExtra("endTime"));
		assertEquals(2, intent.getIntExtra("dateType", 0));
		return Robolectric.buildActivity(StatementsActivity.class, intent).setup().get();
	}

	@Test
	public void theWheelsPickAPeriodAndEachStatementShowsItsPage() {
		HomePageActivity home = home("13800000002").get();
		assertTrue(menu(home, R.id.tvStatements) instanceof StatementsFragment);
		AbstractWheel years = (AbstractWheel) home.findViewById(R.id.ampm_top);
		// The year wheel's index counts years from 1999, so the current year sits at YEAR - 1999.
		assertEquals(YEAR - 1999, years.getCurrentItem());
		((AbstractWheel) home.findViewById(R.id.ampm_bottom)).setCurrentItem(1);
		assertEquals("年度", text(home, R.id.tv_previous_month));
		assertEquals("2月", text(home, R.id.tv_next_month));

		StatementsActivity statements = firstQuarter(home);
		shows(statements, "/balanceSheetJump.json", null);

		// Indexed by popup position: position 0 is the balance sheet already on screen, so the
		// empty entries keep the indexes aligned and the loop starts at 1.
		String[] pages = { "", "利润表", "现金流量表" };
		String[] paths = { "", "/incomeStatementJump.json", "/cashflowStatementJump.json" };
		for (int type = 1; type <= 2; type++) {
			String before = shadowOf((WebView) statements.findViewById(R.id.wv_disclaimer)).getLastLoadedUrl();
			click(statements.findViewById(R.id.title));
			ListView types = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
					.findViewById(R.id.lv_account_type);
			// A null view is passed, so the popup's listener acts on the position alone.
			types.performItemClick(null, type, type);
			shows(statements, paths[type], before);
			assertEquals(pages[type], text(statements, R.id.title));
		}
	}

	/** The agency's voucher of the template "销售商品收款" (1002 to 5001) on the day. */
	@SuppressWarnings("unchecked")
	private static void sale(String day, String money) {
		Store store = StubServer.store();
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		// Each template entry is copied into a new map before its money is set, so the Store's
		// template rows stay unchanged.
		for (Map<String, Object> entry : (List<Map<String, Object>>) VoucherArea.templates(store, "o1").get(6).get("accountingBusinessItems")) {
			Map<String, Object> item = new LinkedHashMap<String, Object>(entry);
			item.put("money", money);
			items.add(item);
		}
		Map<String, Object> voucher = new LinkedHashMap<String, Object>();
		voucher.put("occurDate", day);
		voucher.put("accountVoucherItems", items);
		// Saved through a session of u2 in o1, so the voucher belongs to the same org that
		// 13800000002 opens.
		VoucherArea.save(store, store.login(store.users.get("u2"), "o1"), voucher);
	}

	@Test
	public void aMonthsStatementsShowThatMonthForThePeriodAndTheYearSoFarBeside() {
		sale(YEAR + "-02-10", "8765.43");
		sale(YEAR + "-05-10", "1234.00");
		HomePageActivity home = home("13800000002").get();
		menu(home, R.id.tvStatements);
		// The start extra is the unpadded start of the year, while the page asserted below states
		// the May range; year-to-date totals then span January to May.
		Intent may = tapMonth(home, 6);
		assertEquals(YEAR + "-1-1", may.getStringExtra("startTime"));
		StatementsActivity statements = Robolectric.buildActivity(StatementsActivity.class, may).setup().get();
		WebView web = (WebView) statements.findViewById(R.id.wv_disclaimer);
		// 利润表: 本期金额 and 本年累计; 现金流量表: opening, inflow and outflow of 1002
		String[] shown = { "主营业务收入</td><td>1234.00</td><td>9999.43</td>", "</td><td>1234.00</td><td>0.00</td>" };
		for (int type = 1; type <= 2; type++) {
			// On the first pass this waits for the initial page; on later passes the previous
			// change has already loaded.
			waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
			String before = shadowOf(web).getLastLoadedUrl();
			click(statements.findViewById(R.id.title));
			((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
					.findViewById(R.id.lv_account_type)).performItemClick(null, type, type);
			waitUntil(() -> !before.equals(shadowOf(web).getLastLoadedUrl()));
			// The last bookPage row is the most recently rendered HTML, and passing it as the
			// assertion message prints the page if it fails.
			List<Map<String, Object>> pages = StubServer.store().table("bookPage", "all");
			String page = (String) pages.get(pages.size() - 1).get("html");
			assertTrue(page, page.contains(YEAR + "-05-01 至 " + YEAR + "-05-31") && page.contains(shown[type - 1]));
		}
	}

	@Test
	public void aCustomPeriodWithItsEndBeforeItsStartIsRefused() {
		HomePageActivity home = home("13800000002").get();
		menu(home, R.id.tvStatements);
		click(home.findViewById(R.id.right_btn));
		StatementsSelectTimeActivity period = Robolectric.buildActivity(StatementsSelectTimeActivity.class, started(home)).setup().get();
		((TextView) period.findViewById(R.id.tv_date_start)).setText(YEAR + "-03-01");
		((TextView) period.findViewById(R.id.tv_date_end)).setText(YEAR + "-02-01");
		click(period.findViewById(R.id.btn_search));
		assertEquals("开始日期不能晚于结束日期", ShadowToast.getTextOfLatestToast());
		// A refused period shows the toast and starts no activity.
		assertNull(shadowOf(period).getNextStartedActivity());

		((TextView) period.findViewById(R.id.tv_date_end)).setText(YEAR + "-03-31");
		click(period.findViewById(R.id.btn_search));
		Intent intent = started(period);
		assertEquals(StatementsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(YEAR + "-03-01", intent.getStringExtra("startTime"));
		assertEquals(4, intent.getIntExtra("dateType", 0));
		// A valid period finishes the picker, so going back does not return to it.
		assertTrue(period.isFinishing());
		Robolectric.buildActivity(StatementsActivity.class, intent).setup();
		waitUntil(() -> !StubServer.requests("/balanceSheetJump.json").isEmpty());
		// Only the first balance-sheet request is read; it carries the typed end date unchanged.
		assertEquals(YEAR + "-03-31", StubServer.requests("/balanceSheetJump.json").get(0).param("endTime"));
	}

	@Test
	public void aStatementIsMailedToAWellFormedAddressOnly() {
		HomePageActivity home = home("13800000002").get();
		menu(home, R.id.tvStatements);
		StatementsActivity statements = firstQuarter(home);
		shows(statements, "/balanceSheetJump.json", null);
		click(statements.findViewById(R.id.right_btn_l));
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText email = (EditText) dialog.findViewById(R.id.edit_email);
		// An empty field and an address with nothing after the at-sign both give the same toast.
		for (String wrong : new String[] { "", "boss@" }) {
			email.setText(wrong);
			click(dialog.findViewById(R.id.confirm));
			assertEquals("请输入正确的邮箱地址", ShadowToast.getTextOfLatestToast());
		}
		// No mailing request reaches StubServer until an address is accepted.
		assertTrue(StubServer.requests("/mailing/report/").isEmpty());
		email.setText("boss@example.com");
		click(dialog.findViewById(R.id.confirm));
		waitUntil(() -> "报表已发送到邮箱".equals(ShadowToast.getTextOfLatestToast()));
		// The mail is checked through what StubServer stored for o1: the address, the quarter's
		// end date and the quarterly balance-sheet page.
		List<Map<String, Object>> mails = StubServer.store().table("statementMail", "o1");
		assertEquals(1, mails.size());
		assertEquals("boss@example.com", mails.get(0).get("email"));
		assertEquals(YEAR + "-03-31", mails.get(0).get("endTime"));
		assertTrue(((String) mails.get(0).get("page")).contains("资产负债表（季报）"));
	}

	@Test
	public void anOrganisationWhoseBalancesDoNotBalanceMailsNoStatement() {
		HomePageActivity home = home("13800000003").get();
		menu(home, R.id.tvStatements);
		StatementsActivity statements = firstQuarter(home);
		click(statements.findViewById(R.id.right_btn_l));
		assertEquals("期初余额不平衡，请先设置期初余额", ShadowToast.getTextOfLatestToast());
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The latest dialog may be an earlier one or none at all, so the check is only that no
		// mail dialog is showing.
		assertTrue(dialog == null || dialog.findViewById(R.id.edit_email) == null);
	}
}
