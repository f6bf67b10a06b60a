/*
 * Drives the bill conversion screen of the home activity under Robolectric, and checks both what
 * the list shows and what the StubServer received or stored. Each test starts with openForms,
 * which waits for five adapter rows. Row 0 is the pull hint and rows 1 to 4 are the four approved
 * forms, so the pending form is never listed. Conversions are checked through the organisation's
 * voucher table, which grows as forms leave the list. They are also checked through the recorded
 * requests, where index 0 is always the screen's first load.
 */
package com.welnovo.cw.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.welnovo.cw.R;
import com.welnovo.cw.activity.BillRejectActivity;
import com.welnovo.cw.response.AccountExamineResponse;
import com.welnovo.cw.stub.Request;
import com.welnovo.cw.stub.StubServer;
import com.welnovo.cw.view.ExamineFilterPopupWindow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

/**
 * Bill conversion (menu "bill conversion") over the stand-in's seed forms of the SME: approved ones of 1200.00
 * (销售部), 35.00, 180.00 (财务部) and 520.00 (销售部), newest first, and one still pending.
 */
public class BillConversionTest extends ManageTestBase {

	/**
	 * Opens the menu as the accountant and waits until the adapter holds five rows, so callers can
	 * index positions 1 to 4 at once; the awaited count depends on the four approved seed forms.
	 */
	private ListView openForms() {
		openMenu(R.id.tvConversion);
		final ListView list = list(R.id.lv_account_examine);
		waitUntil(() -> list.getAdapter().getCount() == 5);
		return list;
	}

	/**
	 * Casts the adapter item to the form model and returns its amount string; this is meant for
	 * positions 1 and up, since position 0 is the pull hint row.
	 */
	private static String money(ListView list, int position) {
		return ((AccountExamineResponse.DatasList) list.getAdapter().getItem(position)).getMoney();
	}

	/**
	 * Builds a fresh row view with no recycled view, so the checkbox's state can only come from
	 * what the adapter itself records for that position.
	 */
	private static CheckBox tick(ListView list, int position) {
		return (CheckBox) list.getAdapter().getView(position, null, list).findViewById(R.id.staff_bill_left_cb);
	}

	private static List<Map<String, Object>> vouchers() {
		return StubServer.store().table("voucher", "o2");
	}

	@Test
	public void listsTheApprovedFormsAndFiltersThem() {
		final ListView list = openForms();
		// Newest first: 1200.00 is in row 1 and 520.00 is in row 4, the last of the four forms.
		assertEquals("1200.00", money(list, 1));
		assertEquals("520.00", money(list, 4));

		// The right menu opens the filter popup, which is fetched as the application's latest
		// popup window.
		home.get().findViewById(R.id.right_menu).performClick();
		ExamineFilterPopupWindow filter = (ExamineFilterPopupWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		filter.mEtMaxMoney.setText("1000");
		filter.mLlDepartment.performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		// Position 2 of the department choice dialog is expected to be 销售部, as the next assertion
		// checks.
		choose(2);
		assertEquals("销售部", filter.mTvDepartment.getText().toString());
		filter.mBtnFilter.performClick();
		// Of 1200.00, 35.00, 180.00 and 520.00, a maximum of 1000 in department 销售部 leaves only
		// 520.00, so the list has the hint row plus one form.
		waitUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals("520.00", money(list, 1));
		// Request 0 is the screen's first load; request 1 is the filtered one, and its endMoney
		// carries the typed maximum.
		Request sent = StubServer.requests("change/list.json").get(1);
		assertEquals("1000", sent.param("endMoney"));
	}

	@Test
	public void convertsTheTickedFormsKeepingTheirTicksThenAllTheRest() {
		final ListView list = openForms();
		// Ticks rows 1 and 2, the forms of 1200.00 and 35.00.
		tick(list, 1).performClick();
		tick(list, 2).performClick();
		// the ticked row's view drawn again for an unticked one, as a scrolled list does
		list.getAdapter().getView(3, list.getAdapter().getView(1, null, list), list);
		// The re-render above reused row 1's view for row 3; building row 1 again must still show
		// it ticked.
		assertTrue("a ticked row stays ticked when drawn again", tick(list, 1).isChecked());
		// Converting takes only the ticked forms, so five rows drop to three and the voucher table
		// gains 1200.00, then 35.00.
		home.get().findViewById(R.id.btn_examine_convert).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 3);
		assertEquals(2, vouchers().size());
		assertEquals("1200.00", vouchers().get(0).get("money"));
		assertEquals("35.00", vouchers().get(1).get("money"));
		// With 1200.00 and 35.00 gone, 180.00 moves up to row 1.
		assertEquals("180.00", money(list, 1));

		((CheckBox) home.get().findViewById(R.id.cb_examine_all)).setChecked(true);
		// With the select-all box set, the second conversion takes both remaining forms, leaving
		// only the hint row and four vouchers in all.
		home.get().findViewById(R.id.btn_examine_convert).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals(4, vouchers().size());
		// Request 1 to the conversion endpoint is this second call, and it carries isCheckAll set
		// to 1.
		assertEquals("1", StubServer.requests("change/vouthers.json").get(1).param("isCheckAll"));
	}

	@Test
	public void convertsOneFormAfterConfirming() {
		final ListView list = openForms();
		// The id is read before the click, because the row disappears once it is converted.
		String id = ((AccountExamineResponse.DatasList) list.getAdapter().getItem(4)).getId();
		// A row click asks for confirmation; only the positive answer converts that single form,
		// through the endpoint named by its id.
		list.performItemClick(null, 4, 4);
		answer(DialogInterface.BUTTON_POSITIVE);
		waitUntil(() -> list.getAdapter().getCount() == 4);
		assertEquals(1, StubServer.requests("vouthers/" + id + ".json").size());
		// The only voucher carries the form's amount and its summary.
		assertEquals("520.00", vouchers().get(0).get("money"));
		assertEquals("支付办公费", vouchers().get(0).get("summary"));
	}

	@Test
	public void rejectScreenReturnsAChosenOrATypedReason() {
		loginAs("13800000003", "123456");
		// The reject screen is built on its own, without the home activity, and it loads three
		// common reasons.
		BillRejectActivity screen = Robolectric.buildActivity(BillRejectActivity.class).setup().get();
		final ListView reasons = (ListView) screen.findViewById(R.id.lv_common_reasons);
		waitUntil(() -> reasons.getAdapter() != null && reasons.getAdapter().getCount() == 3);
		// Picking reason 1 sets result code 100 and returns that reason's text in the reason
		// extra.
		shadowOf(reasons).performItemClick(1);
		assertEquals(100, shadowOf(screen).getResultCode());
		assertEquals("金额与票据不符", shadowOf(screen).getResultIntent().getStringExtra("reason"));

		// A second instance covers the typed path: the done action on the text field finishes the
		// screen and returns the typed text as the reason.
		screen = Robolectric.buildActivity(BillRejectActivity.class).setup().get();
		EditText typed = (EditText) screen.findViewById(R.id.edt_bill_search);
		typed.setText("发票抬头有误");
		typed.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(screen.isFinishing());
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals("发票抬头有误", result.getStringExtra("reason"));
	}
}
