/*
 * Tests the studio's staff list, reached by logging in through the real login screen and replaying
 * its started intent into the home activity. openStaffList seeds extra users before the login, so
 * the first load already includes them. The list mixes letter header rows with person rows, and
 * label returns a header's initial or a person's name. Tests check grouping, the side letter bar,
 * search and a row's delete action.
 */
package com.welnovo.cw.staff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welnovo.cw.AppTest;
import com.welnovo.cw.R;
import com.welnovo.cw.activity.HomePageActivity;
import com.welnovo.cw.activity.LoginActivity;
import com.welnovo.cw.activity.UDZStaffManagerDetailActivity;
import com.welnovo.cw.response.UDaiZhangStaffManagerResponse;
import com.welnovo.cw.stub.Store;
import com.welnovo.cw.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The staff list of the studio (a unit of type 1), opened from the side menu of its admin's home screen. */
public class StaffListTest extends AppTest {

	/**
	 * Home activity built from the login's started intent; the tests read the staff list and side
	 * bar from it.
	 */
	private HomePageActivity home;

	/**
	 * Logs in on the login screen as the studio's admin (13800000006) and opens the staff list from the menu: the
	 * seed staff 钱出纳, 孙主任 and 赵兼职 (headers Q, S, Z), and the more staff of the studio given.
	 */
	private ListView openStaffList(String... more) {
		Store store = StubServer.store();
		for (int i = 0; i < more.length; i++) {
			// Extra users get ids u9 plus the index and mobiles 139 followed by the index padded
			// to eight digits, all in unit o3; a name may be null.
			store.user("u9" + i, String.format("139%08d", i), "123456", more[i], new Store.Role(0, 0), store.orgs.get("o3"));
		}
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText("13800000006");
		((EditText) login.findViewById(R.id.password)).setText("123456");
		login.findViewById(R.id.submit).performClick();
		// Waits until the login has started the next activity, since the login request answers
		// asynchronously.
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		home = Robolectric.buildActivity(HomePageActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		// The staff manager menu must be visible for this admin before its entry is clicked.
		assertEquals(View.VISIBLE, home.findViewById(R.id.llStaffManagerMenu).getVisibility());
		home.findViewById(R.id.tvStaffManager).performClick();
		waitUntil(() -> home.findViewById(R.id.staffList) != null);
		final ListView list = (ListView) home.findViewById(R.id.staffList);
		waitUntil(() -> list.getAdapter().getCount() > 0);
		return list;
	}

	private static String label(ListView list, int position) {
		UDaiZhangStaffManagerResponse.Datas row = (UDaiZhangStaffManagerResponse.Datas) list.getAdapter().getItem(position);
		// Header rows carry no user info, so their initial is shown instead of a name.
		return row.getUserBaseInfo() == null ? row.getInitial() : row.getUserBaseInfo().getName();
	}

	@Test
	public void listsByInitialWithDigitsLastJumpsByLetterAndOpensTheSearchedPerson() {
		ListView list = openStaffList("张0", "张1", "张2", "张3", "张4", "8号技师", "张5", "张6", "张7", "张8", "张9", "007特工", null);
		String shown = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			shown += label(list, i) + " ";
		}
		// The 张 names group under Z after 赵兼职; names starting with a digit and the null name go
		// under # at the end, in the order they were added.
		assertEquals("Q 钱出纳 S 孙主任 Z 赵兼职 张0 张1 张2 张3 张4 张5 张6 张7 张8 张9 # 8号技师 007特工 null ", shown);

		View bar = home.findViewById(R.id.select_staff_sidebar);
		long now = SystemClock.uptimeMillis();
		// 18.5 of 27 bar heights is the middle of the 19th letter; the S header is row 2, after
		// the Q header and its one person.
		float y = bar.getHeight() * 18.5f / 27; // S, the 19th of the bar's 27 letters
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, y, 0));
		settle();
		assertEquals("S", ((TextView) home.findViewById(R.id.contact_dialog)).getText().toString());
		assertEquals(2, list.getFirstVisiblePosition());

		((EditText) home.findViewById(R.id.staff_search)).setText("张1");
		// Typing filters at once to the single match, with no header row, and its click opens the
		// detail screen for u91.
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(UDZStaffManagerDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("u91", detail.getStringExtra("id"));
	}

	@Test
	public void rowDeleteStopsTheEmployeeAndReloads() {
		ListView list = openStaffList();
		// Row 1 is the first person, u7; its delete action opens a confirmation dialog.
		View row = list.getAdapter().getView(1, null, list);
		row.findViewById(R.id.delete_action).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.confirm).performClick();

		// After the reload u7 is stopped and gone: four rows remain, the S header now comes first,
		// and the dialog is closed.
		waitUntil(() -> list.getAdapter().getCount() == 4);
		assertEquals(0, StubServer.store().users.get("u7").status);
		assertEquals("S", label(list, 0));
		assertFalse(confirm.isShowing());
	}
}
