/*
 * Tests the home feed of HomePageFragment against records in StubServer's store. Records are
 * counted through the adapter wrapped inside the header adapter, whose item 0 is a heading, so ten
 * records make eleven items. Pulling down reloads page 1, pulling up appends page 2, and resuming
 * the screen starts again at page 1, as the pageIndex log confirms. A second test shows that with
 * no stored login, choosing the home entry sends the user to LoginActivity without sending another
 * feed request.
 */
package com.welnovo.cw.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.welnovo.cw.R;
import com.welnovo.cw.activity.HomePageActivity;
import com.welnovo.cw.activity.LoginActivity;
import com.welnovo.cw.adapter.HomeAdapter;
import com.welnovo.cw.fragment.HomePageFragment;
import com.welnovo.cw.pulltorefresh.library.PullToRefreshListView;
import com.welnovo.cw.stub.HomeArea;
import com.welnovo.cw.stub.Request;
import com.welnovo.cw.stub.StubServer;
import com.welnovo.cw.utils.Sharedpreferences;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The home feed after login, pull down to reload, pull up for the next page. */
public class HomeFeedTest extends HomeScreens {

	@Test
	public void feedListsTheRecordsOfTheTokenPullDownReloadsAndPullUpAppends() {
		for (int i = 1; i <= 12; i++) {
			HomeArea.record(StubServer.store(), "o1", "u2", "凭证 " + i);
		}
		// One record in o2 checks that only the logged-in organisation's records appear.
		HomeArea.record(StubServer.store(), "o2", "u3", "别的账套");
		ActivityController<HomePageActivity> screen = started("13800000002");
		HomePageActivity home = screen.get();
		assertTrue(content(home) instanceof HomePageFragment);
		PullToRefreshListView pull = (PullToRefreshListView) home.findViewById(R.id.home_list);
		ListView list = pull.getRefreshableView();
		HomeAdapter adapter = (HomeAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// Eleven items: the heading plus records 12 down to 3.
		waitUntil(() -> adapter.getCount() == 11);
		// the heading, then the newest ten of the organisation in use
		assertEquals("凭证 12", adapter.getItem(1).getContent());
		assertEquals("李会计", adapter.getItem(1).getUserName());
		assertEquals("凭证 3", adapter.getItem(10).getContent());

		HomeArea.record(StubServer.store(), "o1", "u2", "凭证 13");
		pull(pull, true);
		waitUntil(() -> "凭证 13".equals(adapter.getItem(1).getContent()));
		// With 13 records, page 1 is now 13 down to 4, so the count stays at 11.
		assertEquals(11, adapter.getCount());

		pull(pull, false);
		// Page 2 appends records 3, 2 and 1, giving 14 items.
		waitUntil(() -> adapter.getCount() == 14);
		assertEquals("凭证 3", adapter.getItem(11).getContent());
		assertEquals("凭证 1", adapter.getItem(13).getContent());

		// back on the home screen after another one, the feed starts again at page 1
		screen.pause().resume();
		// The fourth request is the page 1 reload caused by the resume.
		waitForRequests("/getHomePage.json", 4);
		assertEquals(11, adapter.getCount());
		assertEquals("凭证 13", adapter.getItem(1).getContent());

		List<Request> sent = StubServer.requests("/getHomePage.json");
		assertEquals(4, sent.size());
		// The requests run: the first load, the pull-down (index 1), the pull-up (index 2) and the
		// resume (index 1).
		assertEquals("1", sent.get(1).param("pageIndex"));
		assertEquals("2", sent.get(2).param("pageIndex"));
		assertEquals("1", sent.get(3).param("pageIndex"));
		// The token sent is the key of the first session in the store's sessions map.
		assertEquals(StubServer.store().sessions.keySet().iterator().next(), sent.get(2).param("token"));
	}

	@Test
	public void withoutAStoredLoginTheFeedSendsTheUserToLogIn() {
		HomePageActivity home = home("13800000002");
		waitForRequests("/getHomePage.json", 1);
		new Sharedpreferences().cleanUserCache(app());
		click(home.findViewById(R.id.left_menu));
		click(home.findViewById(R.id.tvHomePage));
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.isFinishing());
		settle();
		// Still one request: with the cache cleared, the entry leads to login rather than to a
		// feed reload.
		assertEquals(1, StubServer.requests("/getHomePage.json").size());
	}
}
