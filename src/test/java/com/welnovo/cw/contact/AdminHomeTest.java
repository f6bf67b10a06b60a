/*
 * Robolectric test of the admin's home records. It seeds records for the agency o1 and its
 * customer o4 in the stub store and hosts the admin home fragment. It then checks that a
 * customer's record names its organisation and that the request carries the product value.
 */
package com.welnovo.cw.contact;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welnovo.cw.R;
import com.welnovo.cw.activity.HomePageActivity;
import com.welnovo.cw.adapter.HomeAdapter;
import com.welnovo.cw.fragmnet.AdminHomePageFragment;
import com.welnovo.cw.pulltorefresh.library.PullToRefreshListView;
import com.welnovo.cw.stub.HomeArea;
import com.welnovo.cw.stub.StubServer;

import org.junit.Test;

/** The admin's home records, those of the agency's customers too, each naming its organisation. */
public class AdminHomeTest extends ContactScreens {

	@Test
	public void showsTheRecordsOfTheAgencyAndItsCustomers() {
		// Two records are added, one by the agency and one by its customer. The list then waits
		// for three records, including these two.
		HomeArea.record(StubServer.store(), "o1", "u1", "邀请了新成员");
		HomeArea.record(StubServer.store(), "o4", "u2", "生成了报表");
		HomePageActivity home = host(new AdminHomePageFragment());
		ListView list = ((PullToRefreshListView) home.findViewById(R.id.admin_home_list)).getRefreshableView();
		// The pull-to-refresh list wraps its adapter to add header views, so the records' own
		// adapter is unwrapped to index records from 0.
		HomeAdapter records = (HomeAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		waitUntil(() -> records.getCount() == 3);
		assertEquals("生成了报表", records.getItem(1).getContent());
		View row = records.getView(1, null, list);
		TextView org = (TextView) row.findViewById(R.id.tv_home_org);
		// The record at index 1 is the one from o4. Its organisation label must be visible and
		// show the customer's name.
		assertEquals(View.VISIBLE, org.getVisibility());
		assertEquals("客户甲有限公司", org.getText().toString());
		// The first home-page request must carry the product parameter "UDZ".
		assertEquals("UDZ", StubServer.requests("/getHomePage.json").get(0).param("product"));
	}
}
