/*
 * Checks the two home-bar buttons on HomePageActivity as HomeScreens opens it. For 13800000003 the
 * report button is refused with the not_isBalance toast and sends no generate request. For
 * 13800000002 it leads to StatementsActivity for the current month. The voucher button shows
 * DigestClassifyPopupWindow over main_layer; a category starts SelectSummaryActivity, and closing
 * the popup hides the layer.
 */
package com.welnovo.cw.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.welnovo.cw.R;
import com.welnovo.cw.activity.HomePageActivity;
import com.welnovo.cw.activity.SelectSummaryActivity;
import com.welnovo.cw.activity.StatementsActivity;
import com.welnovo.cw.stub.StubServer;
import com.welnovo.cw.view.DigestClassifyPopupWindow;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** The home bar's report and voucher buttons. */
public class HomeBarTest extends HomeScreens {

	private static Intent started(HomePageActivity home) {
		// The next activity is started only after a reply arrives, so peek until one is queued.
		// getNextStartedActivity then takes it off the queue.
		waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void aReportIsRefusedWhileTheOrganisationIsNotBalanced() {
		HomePageActivity home = home("13800000003");
		click(home.findViewById(R.id.home_create_report_btn));
		assertEquals(home.getString(R.string.not_isBalance), ShadowToast.getTextOfLatestToast());
		// settle first, so that a request sent late would already be in the log.
		settle();
		assertTrue(StubServer.requests("/report/generate.json").isEmpty());
	}

	@Test
	public void aReportIsGeneratedThenStatementsOpenForItsPeriod() {
		HomePageActivity home = home("13800000002");
		click(home.findViewById(R.id.home_create_report_btn));
		Intent statements = started(home);
		assertEquals(StatementsActivity.class.getName(), statements.getComponent().getClassName());
		LocalDate today = LocalDate.now();
		assertEquals(today.toString(), statements.getStringExtra("endTime"));
		// Month to date: run on the 17th, the range is the 1st through the 17th.
		assertEquals(today.withDayOfMonth(1).toString(), statements.getStringExtra("startTime"));
		assertEquals(4, statements.getIntExtra("dateType", 0));
		// Exactly one occur-date request is sent before the statements open.
		assertEquals(1, StubServer.requests("/getOccurDateByTimeStatus.json").size());
	}

	@Test
	public void aVoucherCategoryOpensTheSummaryChoice() {
		HomePageActivity home = home("13800000002");
		click(home.findViewById(R.id.home_add_proof_btn));
		DigestClassifyPopupWindow menu = (DigestClassifyPopupWindow) latestPopup();
		assertTrue(menu.isShowing());
		assertEquals(View.VISIBLE, home.findViewById(R.id.main_layer).getVisibility());
		GridView grid = (GridView) menu.getContentView().findViewById(R.id.home_bottom_menu_gv);
		assertEquals(9, grid.getAdapter().getCount());

		// Position 3 must start the summary choice with classify 4 and skipType 0.
		grid.performItemClick(null, 3, 3);
		Intent summary = started(home);
		assertEquals(SelectSummaryActivity.class.getName(), summary.getComponent().getClassName());
		assertEquals(4, summary.getIntExtra("classify", 0));
		assertEquals(0, summary.getIntExtra("skipType", -1));

		click(menu.getContentView().findViewById(R.id.home_bottom_menu_close_btn));
		assertEquals(View.GONE, home.findViewById(R.id.main_layer).getVisibility());
	}
}
