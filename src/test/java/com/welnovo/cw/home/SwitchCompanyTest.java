/*
 * Tests switching the organisation in use for 13800000002, first from the menu's company list and
 * then from the title popup. A switch stores a new token whose session is in o4, and
 * assertSwitchedToTheCustomer checks this, along with the cached organisation, the menu label and
 * a fresh subject-status request. The list test also deletes the organisation no longer in use.
 * The title test pages the feed before switching, to show that the new organisation's feed starts
 * at page 1.
 */
package com.welnovo.cw.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnovo.cw.R;
import com.welnovo.cw.activity.HomePageActivity;
import com.welnovo.cw.adapter.HomeAdapter;
import com.welnovo.cw.pulltorefresh.library.PullToRefreshListView;
import com.welnovo.cw.stub.HomeArea;
import com.welnovo.cw.stub.Request;
import com.welnovo.cw.stub.StubServer;
import com.welnovo.cw.utils.Sharedpreferences;
import com.welnovo.cw.view.ZTPopupWindow;

import org.junit.Test;

import java.util.List;

/** Switching the organisation in use from the menu's current-company row and from the home title. */
public class SwitchCompanyTest extends HomeScreens {

	/**
	 * Reads the session data the app stores, including the token and the cached organisation.
	 */
	private final Sharedpreferences shared = new Sharedpreferences();

	private static String row(ListView list, int position, int id) {
		// Builds a fresh view for the position from the adapter, so the read does not depend on
		// which rows are laid out.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** The stored session is now in the customer's organisation, with a new token, and the menu names it. */
	private void assertSwitchedToTheCustomer(HomePageActivity home, String oldToken) {
		String token = shared.getUserToken(app());
		assertNotEquals(oldToken, token);
		assertEquals("o4", StubServer.store().session(token).orgId);
		assertEquals("客户甲有限公司", shared.getDatas(app()).getOrganization().getOrgName());
		// The cached original-unit type must be "2" after the switch.
		assertEquals("2", shared.getDatas(app()).getOriginalUnit().getType());
		assertEquals("客户甲有限公司", ((TextView) home.findViewById(R.id.tvCurrentZtName)).getText().toString());
		// the menu asks the subject status again, for the new organisation
		waitUntil(() -> {
			List<Request> status = StubServer.requests("/getGoToPageStatus.json");
			// Only the latest status request counts, and it must carry the new token.
			return !status.isEmpty() && token.equals(status.get(status.size() - 1).param("token"));
		});
	}

	@Test
	public void theMenuRowListsSwitchesAndDeletesOrganisations() {
		HomePageActivity home = home("13800000002");
		String oldToken = shared.getUserToken(app());
		click(home.findViewById(R.id.rl_current_zt));
		ListView list = (ListView) home.findViewById(R.id.lv_change_company_list);
		// Two rows: o1, in use, then the customer.
		waitUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals("示例代账公司", row(list, 0, R.id.tv_company_name));
		assertEquals("使用中", row(list, 0, R.id.tv_company_enter));
		assertEquals("进入", row(list, 1, R.id.tv_company_enter));

		list.getAdapter().getView(1, null, list).findViewById(R.id.tv_company_enter).performClick();
		// Waits for both the new token and row 1's label to turn 使用中, so the list has reloaded.
		waitUntil(() -> !oldToken.equals(shared.getUserToken(app())) && "使用中".equals(row(list, 1, R.id.tv_company_enter)));
		assertSwitchedToTheCustomer(home, oldToken);
		// The second organisation-list request, the reload after the switch, carries the new
		// token.
		assertEquals(shared.getUserToken(app()), StubServer.requests("/organization/list.json").get(1).param("token"));

		// the organisation in use offers no delete; the other one is deleted through its popup
		PopupWindow before = latestPopup();
		// A long press on the row in use shows no popup, so the latest popup is still the one from
		// before.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
		idle();
		assertSame(before, latestPopup());
		// Row 0, no longer in use, gets the delete popup.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		idle();
		PopupWindow popup = latestPopup();
		assertTrue(popup != before && popup.isShowing());
		click(popup.getContentView().findViewById(R.id.btn_delete));
		waitUntil(() -> list.getAdapter().getCount() == 1);
		assertFalse(StubServer.store().users.get("u2").orgIds.contains("o1"));
		// The delete sends o1's id and removes o1 from u2's organisations.
		assertEquals("o1", StubServer.requests("/deleteOrganization.json").get(0).param("orgId"));
	}

	@Test
	public void theHomeTitleOpensTheListAndSwitches() {
		// Eleven records, so page 2 holds exactly one and the pull-up makes 12 items.
		for (int i = 1; i <= 11; i++) {
			HomeArea.record(StubServer.store(), "o1", "u2", "凭证 " + i);
		}
		HomePageActivity home = home("13800000002");
		String oldToken = shared.getUserToken(app());
		PullToRefreshListView pull = (PullToRefreshListView) home.findViewById(R.id.home_list);
		HomeAdapter adapter = (HomeAdapter) ((HeaderViewListAdapter) pull.getRefreshableView().getAdapter()).getWrappedAdapter();
		waitUntil(() -> adapter.getCount() == 11);
		pull(pull, false);
		waitUntil(() -> adapter.getCount() == 12);
		click(home.findViewById(R.id.title));
		waitUntil(() -> latestPopup() instanceof ZTPopupWindow);
		ZTPopupWindow menu = (ZTPopupWindow) latestPopup();
		assertTrue(menu.isShowing());
		// The popup marks row 0, the organisation in use.
		assertEquals(0, menu.mListView.getCheckedItemPosition());
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_layer).getVisibility());

		menu.mListView.performItemClick(null, 1, 1);
		assertFalse(menu.isShowing());
		waitUntil(() -> !oldToken.equals(shared.getUserToken(app())));
		// Three feed requests: page 1, page 2, then page 1 for the customer.
		waitForRequests("/getHomePage.json", 3);
		assertSwitchedToTheCustomer(home, oldToken);
		assertEquals("客户甲有限公司", title(home));
		Request feed = StubServer.requests("/getHomePage.json").get(2);
		assertEquals(shared.getUserToken(app()), feed.param("token"));
		// after the pull-up, the customer's feed starts again at page 1: the heading, then its one record
		assertEquals("1", feed.param("pageIndex"));
		// Two items: the heading and the customer's single record.
		assertEquals(2, adapter.getCount());
		assertEquals("进入了账套", adapter.getItem(1).getContent());
	}
}
