/*
 * Drives the opening-balance screen of org o2 through HomePageActivity and StubServer in one
 * ordered scenario. First an asset balance is set and the books stay unbalanced. Then an equity
 * balance of the same amount balances them. After that, clearing the sessions leaves the reloads
 * refused. Each helper notes a StubServer request count before it acts and waits for that count to
 * grow, so the assertion that follows sees the new response and not the list from before. The
 * helpers leave home on the subject-settings menu so the next step can use the same list.
 */
package com.welnovo.cw.books;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.welnovo.cw.R;
import com.welnovo.cw.activity.HomePageActivity;
import com.welnovo.cw.activity.OpeningBalanceDetailActivity;
import com.welnovo.cw.fragment.OpeningBalanceFragment;
import com.welnovo.cw.response.OpiningBalanceResponse;
import com.welnovo.cw.stub.StubServer;
import com.welnovo.cw.utils.Sharedpreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

/** Opening balances by category, one edited, the trial balance and what it allows. */
public class OpeningBalanceTest extends BookScreens {

	/**
	 * Reads the bean the adapter holds rather than a row view, so the value reflects the latest
	 * reload; in the test, position 1 of the assets is 1002.
	 */
	private static OpiningBalanceResponse.LiabilitiesList shown(HomePageActivity home, int position) {
		return (OpiningBalanceResponse.LiabilitiesList) ((ListView) home.findViewById(R.id.list_detail)).getAdapter().getItem(position);
	}

	/** The row opened, its balance typed and saved, and back on the list, which reloads. */
	private static void edit(ActivityController<HomePageActivity> controller, int position, String balance) {
		HomePageActivity home = controller.get();
		ListView list = (ListView) home.findViewById(R.id.list_detail);
		// The click only records an Intent; started(home) takes it so the detail activity can be
		// built from it by hand.
		list.performItemClick(row(list, position), position, position);
		Intent intent = started(home);
		// Pausing home now makes the resume below the point where it reloads, which the request
		// count after the resume confirms.
		controller.pause();
		OpeningBalanceDetailActivity detail = Robolectric.buildActivity(OpeningBalanceDetailActivity.class, intent).setup().get();
		((TextView) detail.findViewById(R.id.et_balance)).setText(balance);
		// Counted before the click so the wait matches this save's request and not an earlier one.
		int saved = StubServer.requests("/updateAccountItemBalance.json").size();
		click(detail.findViewById(R.id.btn_save));
		waitUntil(() -> StubServer.requests("/updateAccountItemBalance.json").size() > saved);
		settle();
		click(detail.findViewById(R.id.go_back));
		// Counted before the resume, so only the reload that the resume causes ends the wait
		// below.
		int loads = StubServer.requests("/getStairAccountItems.json").size();
		controller.resume();
		// while it reloads, the list shows no rows its adapter no longer holds
		assertEquals(list.getAdapter().getCount(), list.getCount());
		waitUntil(() -> StubServer.requests("/getStairAccountItems.json").size() > loads);
		settle();
	}

	/**
	 * The message is read from ShadowDialog's latest dialog, so this must follow the click and the
	 * wait directly, before any other dialog can show.
	 */
	private static String trialBalance(HomePageActivity home) {
		int asked = StubServer.requests("/getTrialBalancingMsg.json").size();
		click(home.findViewById(R.id.trial_balance));
		waitUntil(() -> StubServer.requests("/getTrialBalancingMsg.json").size() > asked);
		settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		return ((TextView) dialog.findViewById(R.id.tv_dialog_message)).getText().toString();
	}

	/** Home's "generate report": whether it asks the stand-in for the report. */
	private static boolean generatesReport(HomePageActivity home) {
		// No wait here, because in the unbalanced case no request is ever sent and a wait would
		// never end; settle then a count comparison covers both cases. Switching back to subject
		// settings leaves the caller on the opening-balance list.
		int asked = StubServer.requests("/report/generate.json").size();
		menu(home, R.id.tvHomePage);
		click(home.findViewById(R.id.home_create_report_btn));
		settle();
		boolean sent = StubServer.requests("/report/generate.json").size() > asked;
		menu(home, R.id.tvSubjectSettings);
		return sent;
	}

	@Test
	public void balancesByCategoryEditedThenTheTrialBalanceDecidesWhetherReportsMayBeGenerated() {
		// With a row in o2's subjectSetup table, the subject-settings menu opens
		// OpeningBalanceFragment (asserted below), whereas SubjectSettingsTest shows the same
		// login without it opening SubjectFragment.
		StubServer.store().table("subjectSetup", "o2").add(new HashMap<String, Object>());
		ActivityController<HomePageActivity> controller = home("13800000003");
		HomePageActivity home = controller.get();
		assertTrue(menu(home, R.id.tvSubjectSettings) instanceof OpeningBalanceFragment);
		ListView list = (ListView) home.findViewById(R.id.list_detail);
		// the assets in use: 1221 and 1403 are unused in the seed chart
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
		assertEquals("1002", shown(home, 1).getOldCode());

		edit(controller, 1, "1000");
		assertEquals(1000.0, shown(home, 1).getBalance(), 0.001);
		assertTrue(trialBalance(home).startsWith("试算不平衡"));
		// The unbalanced trial balance stores 1 in shared preferences, and the generatesReport
		// false that follows shows the flag gating the report request.
		assertEquals(1, new Sharedpreferences().ReadIsBalance(home));
		assertEquals(false, generatesReport(home));

		click(home.findViewById(R.id.rb_owners_equity));
		// Waits for 3001 at position 0 because the adapter can still hold the asset rows for a
		// moment after the tab changes.
		waitUntil(() -> ((ListView) home.findViewById(R.id.list_detail)).getAdapter() != null && "3001".equals(shown(home, 0).getOldCode()));
		edit(controller, 0, "1000");
		assertEquals("3001", shown(home, 0).getOldCode());
		assertEquals(1000.0, shown(home, 0).getBalance(), 0.001);
		assertTrue(trialBalance(home).startsWith("试算平衡"));
		assertEquals(0, new Sharedpreferences().ReadIsBalance(home));
		// The balanced result is kept both in shared preferences and on StubServer's org record,
		// so both read 0.
		assertEquals(0, StubServer.store().orgs.get("o2").isBalance);
		assertEquals(true, generatesReport(home));

		// back on the list after the session ended: the reload is refused, another category shows nothing
		ListView shownNow = (ListView) home.findViewById(R.id.list_detail);
		waitUntil(() -> shownNow.getAdapter() != null && shownNow.getAdapter().getCount() > 0);
		shownNow.performItemClick(row(shownNow, 0), 0, 0);
		started(home);
		// With the sessions gone, every later request from this login is refused, including the
		// reload that the pause and resume cause.
		StubServer.store().sessions.clear();
		int loads = StubServer.requests("/getStairAccountItems.json").size();
		controller.pause().resume();
		waitUntil(() -> StubServer.requests("/getStairAccountItems.json").size() > loads);
		settle();
		click(home.findViewById(R.id.rb_liabilities));
		// After a refused load, switching to liabilities leaves the list with no rows rather than
		// the equity rows it held.
		assertEquals(0, shownNow.getCount());
	}
}
