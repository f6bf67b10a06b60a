/*
 * Robolectric tests of the agency side's pending business, run against the stub server's store.
 * record() seeds business rows for customer o4 before login, since the screens fetch their data
 * while the activities are being set up. The test then opens the list of waiting customers from
 * the home screen and opens one customer's records, paging through them with pulls. Last, it
 * clears the stub's sessions to check that a refused reload leaves the list already shown usable.
 */
package com.welnovo.cw.business;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.welnovo.cw.AppTest;
import com.welnovo.cw.R;
import com.welnovo.cw.activity.AccountBookActivity;
import com.welnovo.cw.activity.HomePageActivity;
import com.welnovo.cw.pulltorefresh.library.PullToRefreshListView;
import com.welnovo.cw.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The agency's pending business: the customers with records waiting, and one customer's records. */
public class PendingBusinessTest extends AppTest {

	/** A record of the customer o4 as its upload leaves it (see BusinessArea). */
	static Map<String, Object> record(String id, int status) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("id", id);
		// The code is the id with its first character replaced by "YW", so "b901" gives "YW901",
		// the number the customer's own list shows.
		row.put("code", "YW" + id.substring(1));
		row.put("orgId", "o4");
		row.put("money", "12.5");
		row.put("moneyMode", "1");
		row.put("remark", "备注" + id);
		row.put("status", status);
		row.put("createTime", "1700000000000");
		row.put("photos", new ArrayList<String>());
		// The row goes straight into o4's business table, and the same map is returned. Callers
		// can change fields such as the photos list afterwards and the store sees the change.
		StubServer.store().table("business", "o4").add(row);
		return row;
	}

	@Test
	public void listsWaitingCustomersAndPagesThroughOnesRecords() {
		// This makes twelve waiting records, b901 to b912, since %02d pads to two digits. The
		// status-2 record b990 added next must not be counted, which is why the row reads "12个业务".
		for (int i = 1; i <= 12; i++) {
			record(String.format("b9%02d", i), 0);
		}
		record("b990", 2);
		// Login comes after seeding and before the home screen is built, because the screen loads
		// the customer list as soon as it is set up.
		loginAs("13800000002", "123456");
		ActivityController<HomePageActivity> screen = Robolectric.buildActivity(HomePageActivity.class).setup();
		HomePageActivity home = screen.get();
		home.findViewById(R.id.tvBacklogMatters).performClick();
		settle();
		final ListView orgs = (ListView) home.findViewById(R.id.lvBacklogMatters);
		// The list loads asynchronously, so the test polls until the single customer o4 appears
		// before taking its row view.
		waitUntil(() -> orgs.getAdapter().getCount() == 1);
		android.view.View row = orgs.getAdapter().getView(0, null, orgs);
		assertEquals("客户甲有限公司", ((TextView) row.findViewById(R.id.accountBook)).getText().toString());
		assertEquals("12个业务", ((TextView) row.findViewById(R.id.businessNum)).getText().toString());

		// The same row view is kept and clicked again at the end of the test, after the session
		// has ended.
		orgs.performItemClick(row, 0, 0);
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(AccountBookActivity.class.getName(), open.getComponent().getClassName());
		AccountBookActivity book = Robolectric.buildActivity(AccountBookActivity.class, open).setup().get();
		assertEquals("客户甲有限公司", ((TextView) book.findViewById(R.id.title)).getText().toString());
		PullToRefreshListView records = (PullToRefreshListView) book.findViewById(R.id.lvAccountBook);
		final ListView list = records.getRefreshableView();
		// The first load is expected to show 11 rows. A pull with false appends and reaches 13,
		// and a second such pull adds nothing. A pull with true reloads from the start and returns
		// to 11.
		waitUntil(() -> list.getAdapter().getCount() == 11);
		pull(records, false);
		waitUntil(() -> list.getAdapter().getCount() == 13);
		pull(records, false);
		settle();
		assertEquals(13, list.getAdapter().getCount());
		pull(records, true);
		waitUntil(() -> list.getAdapter().getCount() == 11);
		// The records request must carry the orgId of the customer whose row was clicked.
		assertEquals("o4", StubServer.requests("/supplier/list.json").get(0).param("orgId"));

		// back on the list after the session ended: the reload is refused, the customer shown still opens
		StubServer.store().sessions.clear();
		// Pausing and resuming the home screen makes it reload the customer list, which is the
		// second organization-list request waited for next.
		screen.pause().resume();
		waitUntil(() -> StubServer.requests("/supplier/organization/list.json").size() == 2);
		settle();
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		// The customer loaded before the session ended still opens, carrying its orgId, even
		// though the reload was refused.
		orgs.performItemClick(row, 0, 0);
		assertEquals("o4", shadowOf(home).getNextStartedActivity().getStringExtra("orgId"));
	}
}
