/*
 * Checks the voucher management screen over vouchers saved straight into the StubServer store.
 * openVouchers copies the first template's items for each day-and-amount pair and saves them
 * through VoucherArea under the logged-in session. It then opens the menu and waits for the first
 * page. Tests act on a row through a choice dialog of preview, change or delete, then check the
 * requests and the stored voucher table.
 */
package com.welnovo.cw.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.welnovo.cw.voucher.VoucherTestBase.nextStarted;
import static com.welnovo.cw.voucher.VoucherTestBase.typeAmount;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnovo.cw.R;
import com.welnovo.cw.activity.AccountVoucherActivity;
import com.welnovo.cw.activity.SelectSummaryActivity;
import com.welnovo.cw.pulltorefresh.library.PullToRefreshListView;
import com.welnovo.cw.response.BaseStringResponse;
import com.welnovo.cw.stub.Store;
import com.welnovo.cw.stub.StubServer;
import com.welnovo.cw.stub.VoucherArea;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Voucher management (menu "proof manage") over vouchers the stand-in's editor endpoint stored. */
public class VoucherManageTest extends ManageTestBase {

	/**
	 * List of the screen that openVouchers opened; row and act read it.
	 */
	private ListView list;

	/** Vouchers of the template "提取现金" (1002 to 1001), as the editor saves them, on the given days. */
	@SuppressWarnings("unchecked")
	private ListView openVouchers(String... dayAndMoney) {
		// Arguments come in pairs, day then amount, so an even count is required. Every copied
		// item gets the same amount. The wait expects the hint row plus at most ten vouchers: 12
		// pairs give 1 + min(10, 12) = 11 rows, and no pairs give 1.
		BaseStringResponse.Datas session = loginAs("13800000003", "123456");
		Store store = StubServer.store();
		Map<String, Object> template = VoucherArea.templates(store, "o2").get(0);
		for (int i = 0; i < dayAndMoney.length; i += 2) {
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> entry : (List<Map<String, Object>>) template.get("accountingBusinessItems")) {
				// Each template entry is copied, so setting money never changes the template's own
				// maps.
				Map<String, Object> item = new LinkedHashMap<String, Object>(entry);
				item.put("money", dayAndMoney[i + 1]);
				items.add(item);
			}
			Map<String, Object> voucher = new LinkedHashMap<String, Object>();
			voucher.put("occurDate", dayAndMoney[i]);
			voucher.put("summary", template.get("name"));
			voucher.put("accountVoucherItems", items);
			VoucherArea.save(store, store.session(session.getUserToken()), voucher);
		}
		openMenu(R.id.tvProofManage);
		list = list(R.id.lv_vouchers);
		waitUntil(() -> list.getAdapter().getCount() == 1 + Math.min(10, dayAndMoney.length / 2));
		return list;
	}

	private String row(int position, String key) {
		// Rows are maps, and the value is turned into a String, so a missing key throws a
		// NullPointerException.
		return ((Map<?, ?>) list.getAdapter().getItem(position)).get(key).toString();
	}

	/** Clicks the voucher's row and picks an action: 0 preview, 1 change, 2 delete. */
	private void act(int position, int action) {
		// Clicking a row opens the choice dialog that choose then answers.
		list.performItemClick(null, position, position);
		choose(action);
	}

	@Test
	public void listsTheVouchersNewestFirstPagesAndFilters() {
		String[] vouchers = new String[24];
		for (int i = 0; i < 12; i++) {
			// Day i + 1 of the month gets the amount (i + 1) followed by 00.00, so i = 9 gives
			// 1000.00 and i = 11 gives 1200.00.
			vouchers[2 * i] = String.format("2024-05-%02d", i + 1);
			vouchers[2 * i + 1] = (i + 1) + "00.00";
		}
		openVouchers(vouchers);
		assertEquals("2024-05-12", row(1, "date"));
		assertEquals("1200.00", row(1, "money"));

		// The pull with false loads the next page, which adds the two oldest vouchers: 11 rows
		// become 13, and the oldest is last at row 12.
		pull((PullToRefreshListView) home.get().findViewById(R.id.lv_vouchers), false);
		waitUntil(() -> list.getAdapter().getCount() == 13);
		assertEquals("2024-05-01", row(12, "date"));

		((EditText) home.get().findViewById(R.id.et_voucher_min_money)).setText("1000");
		// A minimum of 1000 keeps 1200.00, 1100.00 and 1000.00, newest first, so 1000.00 lands at
		// row 3 after the hint row.
		home.get().findViewById(R.id.btn_voucher_search).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 4);
		assertEquals("1000.00", row(3, "money"));
	}

	@Test
	public void previewSendsTheVoucherAndLoadsThePageAnsweredForIt() {
		openVouchers("2024-05-06", "250.00");
		// Action 0 is preview; the dialog's web view is awaited because it appears only after the
		// preview request returns.
		act(1, 0);
		waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.wv_voucher_preview) != null);
		WebView page = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.wv_voucher_preview);
		// The preview request sends the voucher's id as a one-element JSON array.
		assertEquals("[\"" + StubServer.store().table("voucher", "o2").get(0).get("id") + "\"]",
				StubServer.requests("accountVoucherPreviewWayOne.json").get(0).param("accountVoucherIds"));
		Object answered = StubServer.store().table("voucherPreview", "all").get(0).get("id");
		// The loaded page URL ends with the id of the preview record that the server stored.
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/voucherPreview/" + answered + ".html"));
	}

	@Test
	public void changesAVouchersAmountAndTheListShowsIt() {
		openVouchers("2024-05-06", "250.00");
		// Action 1 is change; it starts the editor, whose intent is replayed into a built
		// AccountVoucherActivity.
		act(1, 1);
		Intent edit = nextStarted(home.get());
		assertEquals(AccountVoucherActivity.class.getName(), edit.getComponent().getClassName());
		AccountVoucherActivity editor = Robolectric.buildActivity(AccountVoucherActivity.class, edit).setup().get();
		// a day in the same month keeps the voucher's number
		((TextView) editor.findViewById(R.id.av_tv_date)).setText("2024-05-20");
		// Typing 30000 in both amount rows keeps debit and credit equal and is stored as 300.00,
		// as the checks below show.
		typeAmount(editor, 0, "30000");
		typeAmount(editor, 1, "30000");
		editor.findViewById(R.id.av_btn_save).performClick();
		waitUntil(editor::isFinishing);
		// No new voucher number is requested, so the voucher keeps code 1.
		assertTrue(StubServer.requests("getAccVCode.json").isEmpty());

		home.pause().resume();
		waitUntil(() -> "300.00".equals(row(1, "money")));
		assertEquals("300.00", StubServer.store().table("voucher", "o2").get(0).get("money"));
		assertEquals("1", StubServer.store().table("voucher", "o2").get(0).get("code"));
	}

	@Test
	public void addOpensTheSummariesOfTheChosenCategoryAsTheHomeBarDoes() {
		openVouchers();
		// The right menu shows the grid popup; item 2 starts summary selection with classify 3 and
		// skipType 0.
		home.get().findViewById(R.id.right_menu).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((GridView) menu.getContentView().findViewById(R.id.home_bottom_menu_gv)).performItemClick(null, 2, 2);
		Intent summaries = shadowOf(home.get()).getNextStartedActivity();
		assertEquals(SelectSummaryActivity.class.getName(), summaries.getComponent().getClassName());
		assertEquals(3, summaries.getIntExtra("classify", 0));
		assertEquals(0, summaries.getIntExtra("skipType", -1));
	}

	@Test
	public void deletesAVoucherOnlyAfterConfirming() {
		openVouchers("2024-05-06", "250.00");
		act(1, 2);
		// Action 2 is delete; the negative answer sends no delete request, and only the second
		// try, answered positively, deletes.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0, StubServer.requests("deleteAccountVoucher.json").size());
		act(1, 2);
		answer(DialogInterface.BUTTON_POSITIVE);
		// Only the hint row remains, and organisation o2's voucher table is empty.
		waitUntil(() -> list.getAdapter().getCount() == 1);
		assertTrue(StubServer.store().table("voucher", "o2").isEmpty());
	}
}
