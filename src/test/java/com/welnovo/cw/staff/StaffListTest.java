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

/** The agency's staff list, opened from the side menu of the admin's home screen. */
public class StaffListTest extends AppTest {

	private HomePageActivity home;

	/** Seed staff 李会计 and 王管理, plus 张0..张n: headers L, W, Z, each over its members. */
	private ListView openStaffList(int more) {
		Store store = StubServer.store();
		for (int i = 0; i <= more; i++) {
			store.user("u9" + i, "1390000000" + i, "123456", "张" + i, new Store.Role(0, 0), store.orgs.get("o1"));
		}
		// the side menu shows the staff entry to an admin of a unit that is neither type "2" nor "3"
		store.orgs.get("o1").type = "1";
		loginAs("13800000001", "123456");
		// the app starts on its launcher screen, whose base class readies the image loader the list uses
		Robolectric.buildActivity(LoginActivity.class).setup();
		home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		assertEquals(View.VISIBLE, home.findViewById(R.id.llStaffManagerMenu).getVisibility());
		home.findViewById(R.id.tvStaffManager).performClick();
		waitUntil(() -> home.findViewById(R.id.staffList) != null);
		final ListView list = (ListView) home.findViewById(R.id.staffList);
		waitUntil(() -> list.getAdapter().getCount() == 6 + more);
		return list;
	}

	private static String label(ListView list, int position) {
		UDaiZhangStaffManagerResponse.Datas row = (UDaiZhangStaffManagerResponse.Datas) list.getAdapter().getItem(position);
		return row.getUserBaseInfo() == null ? row.getInitial() : row.getUserBaseInfo().getName();
	}

	@Test
	public void listsByInitialJumpsByLetterAndOpensTheSearchedPerson() {
		ListView list = openStaffList(9);
		String shown = "";
		for (int i = 0; i < 7; i++) {
			shown += label(list, i) + " ";
		}
		assertEquals("L 李会计 W 王管理 Z 张0 张1 ", shown);

		View bar = home.findViewById(R.id.select_staff_sidebar);
		long now = SystemClock.uptimeMillis();
		float y = bar.getHeight() * 22.5f / 27; // W, the 23rd of the bar's 27 letters
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, y, 0));
		settle();
		assertEquals("W", ((TextView) home.findViewById(R.id.contact_dialog)).getText().toString());
		assertEquals(2, list.getFirstVisiblePosition());

		((EditText) home.findViewById(R.id.staff_search)).setText("张1");
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(UDZStaffManagerDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("u91", detail.getStringExtra("id"));
	}

	@Test
	public void rowDeleteStopsTheEmployeeAndReloads() {
		ListView list = openStaffList(0);
		View row = list.getAdapter().getView(1, null, list);
		row.findViewById(R.id.delete_action).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.confirm).performClick();

		waitUntil(() -> list.getAdapter().getCount() == 4);
		assertEquals(0, StubServer.store().users.get("u2").status);
		assertEquals("W", label(list, 0));
		assertFalse(confirm.isShowing());
	}
}
