/*
 * Checks AccountSelectSummaryActivity's two tabs against vouchers saved into StubServer's store
 * before the screen opens. Each test logs in and saves vouchers through VoucherArea under the
 * logged-in session. It then opens the activity and waits on listOf until a tab's fragment has a
 * view and its list has rows, because the fragments fill their lists after the activity is set up.
 * The second tab is reached by clicking rb_summary, and the same wait is repeated for its
 * fragment.
 */
package com.welnovo.cw.voucher;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welnovo.cw.R;
import com.welnovo.cw.activity.AccountSelectSummaryActivity;
import com.welnovo.cw.fragment.AccountCostSummaryFragment;
import com.welnovo.cw.fragment.AccountMySummaryFragment;
import com.welnovo.cw.bean.AllListItem;
import com.welnovo.cw.stub.StubServer;
import com.welnovo.cw.stub.VoucherArea;
import com.welnovo.cw.utils.Sharedpreferences;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The summary screen nothing starts: its cost tab and its "my summaries" tab. */
public class SummaryScreensTest extends VoucherTestBase {

	/**
	 * Gives null until a fragment of that type is attached and has built its view, so the waits
	 * test for null before reading the adapter; the first such fragment with a view wins.
	 */
	private static ListView listOf(AccountSelectSummaryActivity activity, Class<? extends Fragment> type) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f) && f.getView() != null) {
				return (ListView) f.getView().findViewById(R.id.summaryList);
			}
		}
		return null;
	}

	@Test
	public void bothTabsListTheirSummariesWithTheCommonOnesFirst() {
		loginAs("13800000003", "123456");
		AllListItem used = template("o2", "支付办公费");
		// A balanced voucher that uses the template, with a debit of 5 and a credit of 5 and the
		// template's name as its summary.
		String json = "{\"accountingBusinessId\":\"" + used.getId() + "\",\"summary\":\"支付办公费\",\"accountVoucherItems\":"
				+ "[{\"direction\":1,\"money\":\"5\"},{\"direction\":2,\"money\":\"5\"}]}";
		Map<String, Object> voucher = new Gson().fromJson(json, new TypeToken<Map<String, Object>>() {
		}.getType());
		// The save goes through the session found from the token the login stored.
		VoucherArea.save(StubServer.store(), StubServer.store().session(new Sharedpreferences().getUserToken(app())), voucher);

		final AccountSelectSummaryActivity activity = open(AccountSelectSummaryActivity.class,
				new Intent(app(), AccountSelectSummaryActivity.class));
		waitUntil(() -> listOf(activity, AccountCostSummaryFragment.class) != null
				&& listOf(activity, AccountCostSummaryFragment.class).getAdapter().getCount() > 0);
		ListView cost = listOf(activity, AccountCostSummaryFragment.class);
		// The cost tab holds five summaries, and the used one is at position 0 ahead of 结转销售成本;
		// its name there starts with a space, so the exact string is asserted.
		assertEquals(5, cost.getAdapter().getCount());
		assertEquals(" 支付办公费", ((AllListItem) cost.getAdapter().getItem(0)).getName());
		assertEquals("结转销售成本", ((AllListItem) cost.getAdapter().getItem(1)).getName());

		activity.findViewById(R.id.rb_summary).performClick();
		waitUntil(() -> listOf(activity, AccountMySummaryFragment.class) != null
				&& listOf(activity, AccountMySummaryFragment.class).getAdapter().getCount() > 0);
		ListView mine = listOf(activity, AccountMySummaryFragment.class);
		// My summaries lists only the one summary a voucher used, and there its name has no
		// leading space.
		assertEquals(1, mine.getAdapter().getCount());
		assertEquals("支付办公费", ((AllListItem) mine.getAdapter().getItem(0)).getName());
	}

	@Test
	public void summariesWithoutALetterKeepTheirOrderUnderHashInBothTabs() {
		loginAs("13800000003", "123456");
		// This voucher has neither a summary nor a template; each pass of the loop below sets
		// accountingBusinessId before it saves.
		Map<String, Object> voucher = new Gson().fromJson("{\"accountVoucherItems\":[{\"direction\":1,\"money\":\"5\"},"
				+ "{\"direction\":2,\"money\":\"5\"}]}", new TypeToken<Map<String, Object>>() {
				}.getType());
		List<Map<String, Object>> templates = VoucherArea.templates(StubServer.store(), "o2");
		for (String name : new String[] { "1号费用", "2号费用" }) {
			// Each new template copies the org's template at index 9 and gets its own id and a
			// name that begins with a digit rather than a letter.
			Map<String, Object> t = new HashMap<String, Object>(templates.get(9));
			t.put("id", "ab-" + name);
			t.put("name", name);
			templates.add(t);
			voucher.put("accountingBusinessId", t.get("id"));
			// Saved once for each name, pointing at that pass's template.
			VoucherArea.save(StubServer.store(), StubServer.store().session(new Sharedpreferences().getUserToken(app())), voucher);
		}
		final AccountSelectSummaryActivity activity = open(AccountSelectSummaryActivity.class,
				new Intent(app(), AccountSelectSummaryActivity.class));
		// Waits for exactly 8 rows rather than any row, so that both new names are present before
		// positions 6 and 7 are read.
		waitUntil(() -> listOf(activity, AccountCostSummaryFragment.class) != null
				&& listOf(activity, AccountCostSummaryFragment.class).getAdapter().getCount() == 8);
		ListView cost = listOf(activity, AccountCostSummaryFragment.class);
		// The digit-led names come last, in the order they were added.
		assertEquals("1号费用", ((AllListItem) cost.getAdapter().getItem(6)).getName());
		assertEquals("2号费用", ((AllListItem) cost.getAdapter().getItem(7)).getName());

		activity.findViewById(R.id.rb_summary).performClick();
		waitUntil(() -> listOf(activity, AccountMySummaryFragment.class) != null
				&& listOf(activity, AccountMySummaryFragment.class).getAdapter().getCount() == 2);
		ListView mine = listOf(activity, AccountMySummaryFragment.class);
		// My summaries holds just the two used names, and the first one added is on top.
		assertEquals("1号费用", ((AllListItem) mine.getAdapter().getItem(0)).getName());
	}
}
