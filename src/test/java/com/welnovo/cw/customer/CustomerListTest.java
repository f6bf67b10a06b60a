/*
 * Tests the agency customer list in two places: HomePageActivity for the admin, and
 * UDZOrganizationManageActivity opened for one staff member. Customers are added to agency o1
 * beside its existing one. names() is the shared check. It waits for the expected row count plus
 * the pull header at position 0, then fails if a name repeats, which catches a page appended
 * twice. openHome sets the home field, and pull(boolean) reads it, so openHome must run first.
 */
package com.welnovo.cw.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welnovo.cw.AppTest;
import com.welnovo.cw.R;
import com.welnovo.cw.activity.HomePageActivity;
import com.welnovo.cw.activity.UDZOrganizationDetailActivity;
import com.welnovo.cw.activity.UDZOrganizationManageActivity;
import com.welnovo.cw.bean.UDZOrganizationListBean;
import com.welnovo.cw.pulltorefresh.library.PullToRefreshListView;
import com.welnovo.cw.stub.CustomerArea;
import com.welnovo.cw.stub.Store;
import com.welnovo.cw.stub.StubServer;
import com.welnovo.cw.view.AddZTDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The agency admin's customer list (the home content), adding customers and opening one. */
public class CustomerListTest extends AppTest {

	/**
	 * Set by openHome; pull(boolean) depends on it.
	 */
	private ActivityController<HomePageActivity> home;

	/** The admin's home screen, showing the customer list once its first page has arrived. */
	private ListView openHome() {
		loginAs("13800000001", "123456");
		home = Robolectric.buildActivity(HomePageActivity.class).setup();
		final ListView list = ((PullToRefreshListView) home.get().findViewById(R.id.lv_organization_item))
				.getRefreshableView();
		// More than one item is needed because position 0 is the pull header, so at least one
		// customer must have arrived.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		return list;
	}

	/** Customers of the agency o1 named 客户01.. (beside the seed's o4). */
	private static void addCustomers(int n) {
		Store store = StubServer.store();
		for (int i = 1; i <= n; i++) {
			// %02d gives 客户01..客户12, and the agency id makes each one an o1 customer.
			store.org("c" + i, String.format("客户%02d", i), "1").agencyId = "o1";
		}
	}

	private void pull(boolean down) {
		pull((PullToRefreshListView) home.get().findViewById(R.id.lv_organization_item), down);
	}

	/** The names the list shows, each once (rows are position 1.., after the pull header). */
	private static Set<String> names(ListView list, int expectedRows) {
		// For example, an expectedRows of 10 waits for 11 adapter items, because of the header.
		waitUntil(() -> list.getAdapter().getCount() == expectedRows + 1);
		Set<String> names = new HashSet<String>();
		for (int i = 1; i <= expectedRows; i++) {
			names.add(((UDZOrganizationListBean.ListData) list.getAdapter().getItem(i)).getOrganizationByDemander().getOrgName());
		}
		// A set smaller than expectedRows means some name was shown twice.
		assertEquals("rows repeat", expectedRows, names.size());
		return names;
	}

	@Test
	public void listsByStatusPagesOnAndReloadsFromTheFirstPage() {
		addCustomers(12);
		List<Map<String, Object>> rows = CustomerArea.customers(StubServer.store(), "o1");
		// Status 3 moves the first row, 客户甲有限公司, to the paused tab, leaving the 12 added customers
		// in service.
		rows.get(0).put("status", 3);
		ListView list = openHome();

		// newest first, 10 a page: 客户12..客户03, then 客户02, 客户01
		assertTrue(names(list, 10).contains("客户03"));
		// Pulling up loads page 2, whose two rows bring the list to 12.
		pull(false);
		assertTrue(names(list, 12).contains("客户01"));
		// Pulling down reloads page 1 in place of both pages, so 客户01 is gone again.
		pull(true);
		assertFalse(names(list, 10).contains("客户01"));

		pull(false);
		names(list, 12);
		home.get().findViewById(R.id.rb_service_paused).performClick();
		assertTrue(names(list, 1).contains("客户甲有限公司"));
		// The paused tab holds the single status-3 customer, and view_bottom is hidden while it
		// shows.
		assertEquals(View.GONE, home.get().findViewById(R.id.view_bottom).getVisibility());
		home.get().findViewById(R.id.rb_service_in).performClick();
		// Going back to the in-service tab starts again at page 1, with 10 rows rather than the 12
		// loaded before.
		names(list, 10);

		// back from another screen after a second page: the first page again, once
		pull(false);
		names(list, 12);
		home.pause().resume();
		names(list, 10);

		// four stopped meanwhile: the second page comes back empty, and the next pull asks no page past it
		for (int i = 1; i <= 4; i++) {
			// Rows 1..4 become status 2. That leaves 8 in service, all on page 1, so a page-2
			// request finds nothing.
			rows.get(i).put("status", 2);
		}
		// The first pull-up asks for page 2 and gets an empty reply. The second pull-up sends
		// nothing and shows only the last-page toast, hence asked + 1.
		int asked = StubServer.requests("/customer/list.json").size();
		pull(false);
		settle();
		pull(false);
		settle();
		assertEquals(asked + 1, StubServer.requests("/customer/list.json").size());
		assertEquals("已经是最后一页啦!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addsACustomerWithPhotosAndRefusesAnEmptyName() {
		addCustomers(10);
		ListView list = openHome();
		pull(false);
		// 10 added customers plus the existing one make 11 rows after the pull-up.
		names(list, 11);
		home.get().findViewById(R.id.right_menu).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AddZTDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("100张照片可分配", ((TextView) dialog.findViewById(R.id.tv_addzt_dialog_photototal)).getText().toString());

		dialog.findViewById(R.id.tv_addzt_dialog_confirm).performClick();
		assertEquals("账套名称不能为空", ShadowToast.getTextOfLatestToast());
		// An empty name is refused before any create request is sent.
		assertEquals(0, StubServer.requests("/customer/create.json").size());

		((EditText) dialog.findViewById(R.id.et_addzt_dialog_ztname)).setText("新客户");
		((EditText) dialog.findViewById(R.id.et_addzt_dialog_photonum)).setText("30");
		dialog.findViewById(R.id.tv_addzt_dialog_confirm).performClick();
		// After the add, the list reloads from page 1, and the new customer is among the newest
		// ten.
		assertTrue(names(list, 10).contains("新客户"));
		// Index 11 follows the existing customer and the ten added ones in o1's list.
		Map<String, Object> added = CustomerArea.customers(StubServer.store(), "o1").get(11);
		assertEquals("新客户", StubServer.store().orgs.get(added.get("orgId")).orgName);
		// The photo text "30" is stored as the integer 30.
		assertEquals(30, added.get("photoTotal"));
	}

	@Test
	public void aStaffMembersCustomersReloadFromTheFirstPageAndARefusedAddShowsTheMessage() {
		addCustomers(5);
		// u2 gets c1..c5 in addition to the orgs it already had. The page counts below show six
		// customers in all.
		StubServer.store().users.get("u2").orgIds.addAll(Arrays.asList("c1", "c2", "c3", "c4", "c5"));
		loginAs("13800000001", "123456");
		ActivityController<UDZOrganizationManageActivity> controller = Robolectric
				.buildActivity(UDZOrganizationManageActivity.class,
						new Intent(app(), UDZOrganizationManageActivity.class).putExtra("id", "u2"))
				.setup();
		UDZOrganizationManageActivity screen = controller.get();
		PullToRefreshListView pullList = (PullToRefreshListView) screen.findViewById(R.id.lv_organization_item);
		ListView list = pullList.getRefreshableView();
		// 5 a page, a page added to the last: back from another screen or to the tab after the second, the first again
		names(list, 5);
		pull(pullList, false);
		names(list, 6);
		controller.pause().resume();
		names(list, 5);
		pull(pullList, false);
		names(list, 6);
		screen.findViewById(R.id.rb_service_paused).performClick();
		// settle lets the paused-tab reply be handled, so that names(list, 0), which waits for the
		// header alone, checks the new tab.
		settle();
		names(list, 0);
		screen.findViewById(R.id.rb_service_in).performClick();
		names(list, 5);

		screen.findViewById(R.id.btn_add_zt).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit_email)).setText("客户甲有限公司");
		dialog.findViewById(R.id.confirm).performClick();
		// A name already used by a customer is refused with this toast, and the dialog stays open
		// for another try.
		waitUntil(() -> "账套名称已存在".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(dialog.isShowing());
	}

	@Test
	public void opensACustomerRenamesItAndChangesItsService() {
		Store store = StubServer.store();
		// u9 is linked to o4 but has status 0, and u10 below has an empty name. The accountant
		// text still lists only 王管理 and 李会计, so both are left out.
		Store.User stopped = store.user("u9", "13800000009", "123456", "停用会计", new Store.Role(0, 1), store.orgs.get("o1"));
		stopped.orgIds.add("o4");
		stopped.status = 0;
		// one more accountant, who has not given a name yet
		store.user("u10", "13800000010", "123456", "", new Store.Role(0, 1), store.orgs.get("o1")).orgIds.add("o4");
		ListView list = openHome();
		// Position 1 is the first customer row, 客户甲有限公司.
		assertEquals("王管理，李会计", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_accountant)).getText().toString());
		list.performItemClick(null, 1, 1);
		Intent intent = Shadows.shadowOf(home.get()).getNextStartedActivity();
		assertEquals(UDZOrganizationDetailActivity.class.getName(), intent.getComponent().getClassName());
		UDZOrganizationDetailActivity detail = Robolectric.buildActivity(UDZOrganizationDetailActivity.class, intent)
				.setup().get();
		TextView name = (TextView) detail.findViewById(R.id.tv_organization_name);
		waitUntil(() -> "客户甲有限公司".equals(name.getText().toString()));
		assertEquals("王管理，李会计", ((TextView) detail.findViewById(R.id.tv_accountant)).getText().toString());

		detail.findViewById(R.id.ivEditName).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AddZTDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_addzt_dialog_ztname)).setText("客户乙有限公司");
		((EditText) dialog.findViewById(R.id.et_addzt_dialog_photonum)).setText("20");
		dialog.findViewById(R.id.tv_addzt_dialog_confirm).performClick();
		// The rename is checked in the store, because the reply arrives after the click returns.
		waitUntil(() -> "客户乙有限公司".equals(StubServer.store().orgs.get("o4").orgName));
		assertEquals(20, CustomerArea.customers(StubServer.store(), "o1").get(0).get("photoTotal"));

		detail.findViewById(R.id.btn_pause_service).performClick();
		TextView status = (TextView) detail.findViewById(R.id.tv_organization_status);
		waitUntil(() -> "已暂停".equals(status.getText().toString()));
		// Pausing sets status 3, the same value that puts a customer under the paused tab.
		assertEquals(3, CustomerArea.customers(StubServer.store(), "o1").get(0).get("status"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.start_service).getVisibility());
		// After the pause the screen still shows the new name and the 20 photos, formatted as
		// "20张".
		assertEquals("客户乙有限公司", name.getText().toString());
		assertEquals("20张", ((TextView) detail.findViewById(R.id.tv_photonum)).getText().toString());
	}
}
