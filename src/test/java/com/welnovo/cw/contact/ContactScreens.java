/*
 * Shared helpers for the contact tests, each logged in as the admin of o1. host() shows a fragment
 * on the home screen, and open() builds an activity from an intent a screen started, which next()
 * pops. contacts() and pickAll() drive the contact picker, waiting for its asynchronous load
 * before acting. pickDepartment() runs the department picker a screen starts for a result and
 * feeds its answer back.
 */
package com.welnovo.cw.contact;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.welnovo.cw.AppTest;
import com.welnovo.cw.R;
import com.welnovo.cw.activity.AddContactActivity;
import com.welnovo.cw.activity.ContactSelectDepartmentActivity;
import com.welnovo.cw.activity.HomePageActivity;
import com.welnovo.cw.adapter.ContactAdapter;
import com.welnovo.cw.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** The contact screens as their callers open them, with 王管理 (admin of the agency o1) logged in. */
abstract class ContactScreens extends AppTest {

	/** The home screen showing the fragment as it shows its menu screens. */
	static HomePageActivity host(Fragment fragment) {
		// Login must come before the activity is built, since the fragment loads from the stub
		// server while being set up.
		loginAs("13800000001", "123456");
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		// The fragment is shown with an empty title and the value 1. settle() then lets the
		// loading start.
		home.switchConent(fragment, "", 1);
		settle();
		return home;
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		// The activity runs through the whole setup lifecycle, so its views are ready when it is
		// returned.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static Intent next(Activity screen) {
		// Each call takes the next started intent off the shadow's queue, so two calls return
		// different intents, or null once none are left.
		return shadowOf(screen).getNextStartedActivity();
	}

	/** The picker's list once loaded: letter headers and contacts (o1: 李会计, 王管理). */
	static ContactAdapter contacts(AddContactActivity pick) {
		ListView list = ((PullToRefreshListView) pick.findViewById(R.id.contactList)).getRefreshableView();
		// Five items: the list's own header view, then two letter headers and two contacts.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		return (ContactAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** Ticks every contact in the picker and confirms; waits until it closes. */
	static void pickAll(AddContactActivity pick) {
		// The picker must have loaded before "select all" is clicked, or there would be nothing to
		// tick.
		contacts(pick);
		pick.findViewById(R.id.ll_select_all).performClick();
		pick.findViewById(R.id.btn_ok).performClick();
		waitUntil(pick::isFinishing);
	}

	/** Picks the department at that place in the department picker the screen opens, and hands it back. */
	static void pickDepartment(Activity screen, int index) {
		screen.findViewById(R.id.account_department).performClick();
		ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
		// The department picker is started with request code 20. The result is fed back with that
		// same intent.
		assertEquals(20, started.requestCode);
		ContactSelectDepartmentActivity picker = open(ContactSelectDepartmentActivity.class, started.intent);
		ListView list = (ListView) picker.findViewById(R.id.item_list);
		// Organisation o1 has two departments. The index chooses between them: 0 is 财务部 and 1 is
		// 销售部 in the tests that use it.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		list.setItemChecked(index, true);
		picker.findViewById(R.id.menu_text).performClick();
		// The picker's result intent is handed to the screen as RESULT_OK, as if the picker had
		// returned.
		shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
	}
}
