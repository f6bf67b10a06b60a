package com.welnovo.cw.staff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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

	/** Seed staff 李会计 and 王管理, plus 张三: headers L, W, Z, each over its one member. */
	private ListView openStaffList() {
		Store store = StubServer.store();
		store.user("u9", "13900000009", "123456", "张三", new Store.Role(0, 0), store.orgs.get("o1"));
		loginAs("13800000001", "123456");
		// the app starts on its launcher screen, whose base class readies the image loader the list uses
		Robolectric.buildActivity(LoginActivity.class).setup();
		home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		home.findViewById(R.id.tvStaffManager).performClick();
		waitUntil(() -> home.findViewById(R.id.staffList) != null);
		final ListView list = (ListView) home.findViewById(R.id.staffList);
		waitUntil(() -> list.getAdapter().getCount() == 6);
		return list;
	}

	private static String label(ListView list, int position) {
		UDaiZhangStaffManagerResponse.Datas row = (UDaiZhangStaffManagerResponse.Datas) list.getAdapter().getItem(position);
		return row.getUserBaseInfo() == null ? row.getInitial() : row.getUserBaseInfo().getName();
	}

	@Test
	public void listsByInitialJumpsByLetterAndOpensTheSearchedPerson() {
		ListView list = openStaffList();
		String shown = "";
		for (int i = 0; i < 6; i++) {
			shown += label(list, i) + " ";
		}
		assertEquals("L 李会计 W 王管理 Z 张三 ", shown);

		View bar = home.findViewById(R.id.select_staff_sidebar);
		long now = SystemClock.uptimeMillis();
		float y = bar.getHeight() * 25.5f / 27; // the 26th of the bar's 27 letters
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, y, 0));
		assertEquals("Z", ((TextView) home.findViewById(R.id.contact_dialog)).getText().toString());

		((EditText) home.findViewById(R.id.staff_search)).setText("张");
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(UDZStaffManagerDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("u9", detail.getStringExtra("id"));
	}

	@Test
	public void rowDeleteStopsTheEmployeeAndReloads() {
		ListView list = openStaffList();
		View row = list.getAdapter().getView(1, null, list);
		row.findViewById(R.id.delete_action).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.confirm).performClick();

		waitUntil(() -> list.getAdapter().getCount() == 4);
		assertEquals(0, StubServer.store().users.get("u2").status);
		assertEquals("W", label(list, 0));
		assertTrue(!confirm.isShowing());
	}
}
