/*
 * Tests the two screens that write employees: the hand-to-hand add screen reached from the
 * invitation screen, and the detail screen of an existing user. fill types a mobile, a password
 * and a name and presses save. Invalid input stops at a toast with no save request, while valid
 * input finishes the screen and changes the user in the StubServer store.
 */
package com.welnovo.cw.staff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.welnovo.cw.AppTest;
import com.welnovo.cw.R;
import com.welnovo.cw.activity.UDZHandToHandStaffActivity;
import com.welnovo.cw.activity.UDZInvitationOptionsActivity;
import com.welnovo.cw.activity.UDZStaffManagerDetailActivity;
import com.welnovo.cw.stub.Store;
import com.welnovo.cw.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Adding an employee hand to hand, and an employee's detail: change, save, stop. */
public class StaffDetailTest extends AppTest {

	/**
	 * Sets all three fields before each save, so each call replaces everything the previous call
	 * typed.
	 */
	private static void fill(android.app.Activity screen, String mobile, String password, String name) {
		((EditText) screen.findViewById(R.id.staff_num)).setText(mobile);
		((EditText) screen.findViewById(R.id.staff_pwd)).setText(password);
		((EditText) screen.findViewById(R.id.staff_name)).setText(name);
		screen.findViewById(R.id.save).performClick();
	}

	@Test
	public void addsAnEmployeeHandToHandAfterRefusingBadInput() {
		loginAs("13800000006", "123456");
		UDZInvitationOptionsActivity invite = Robolectric.buildActivity(UDZInvitationOptionsActivity.class).setup().get();
		// The hand-to-hand button starts the add screen, whose intent is replayed into a built
		// activity.
		invite.findViewById(R.id.handInHand).performClick();
		Intent started = shadowOf(invite).getNextStartedActivity();
		UDZHandToHandStaffActivity screen = Robolectric.buildActivity(UDZHandToHandStaffActivity.class, started).setup().get();

		// An empty name is refused first, then a six-digit mobile; neither sends a save request.
		fill(screen, "13912345678", "abc123", "");
		assertEquals(screen.getString(R.string.name_not_null), ShadowToast.getTextOfLatestToast());
		fill(screen, "139123", "abc123", "赵六");
		assertEquals(screen.getString(R.string.basicinfo_phone_err_msg), ShadowToast.getTextOfLatestToast());
		assertTrue(StubServer.requests("/employee/save.json").isEmpty());

		fill(screen, "13912345678", "abc123", "赵六");
		waitUntil(screen::isFinishing);
		// The new user joins unit o3 as an employee, not an admin, with the typed password, and
		// the invitation screen finishes as well.
		Store.User u = StubServer.store().userByMobile("13912345678");
		assertEquals("o3", u.unitId);
		assertEquals("赵六", u.name);
		assertEquals("abc123", u.password);
		assertEquals(1, u.role.employee);
		assertEquals(0, u.role.admin);
		assertTrue(invite.isFinishing());
	}

	@Test
	public void changesAnEmployeesDetailThenStopsThem() {
		loginAs("13800000006", "123456");
		// The detail screen loads user u7 from the id extra; the wait ends once the name field
		// shows the loaded name.
		Intent intent = new Intent(app(), UDZStaffManagerDetailActivity.class).putExtra("id", "u7");
		UDZStaffManagerDetailActivity screen = Robolectric.buildActivity(UDZStaffManagerDetailActivity.class, intent).setup().get();
		EditText name = (EditText) screen.findViewById(R.id.staff_name);
		waitUntil(() -> "钱出纳".equals(name.getText().toString()));
		assertEquals("13800000007", ((EditText) screen.findViewById(R.id.staff_num)).getText().toString());

		// The edit button is pressed before the name is typed.
		screen.findViewById(R.id.editName).performClick();
		name.setText("钱四");
		GridView roles = (GridView) screen.findViewById(R.id.staff_invitation_options);
		shadowOf(roles).performItemClick(0); // 员工
		// a mobile already taken is refused; once mended, saving again needs no password
		screen.findViewById(R.id.editNum).performClick();
		EditText mobile = (EditText) screen.findViewById(R.id.staff_num);
		mobile.setText("13800000001");
		screen.findViewById(R.id.save).performClick();
		// The save is refused with the toast saying the number is registered, which waits for the
		// server's answer.
		waitUntil(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		mobile.setText("13800000007");
		screen.findViewById(R.id.save).performClick();
		waitUntil(screen::isFinishing);
		Store.User u7 = StubServer.store().users.get("u7");
		assertEquals("钱四", u7.name);
		assertEquals(1, u7.role.employee);
		// The password is unchanged and the save request carries no password parameter.
		assertEquals("123456", u7.password);
		assertNull(StubServer.requests("/employee/save.json").get(0).param("password"));

		// A fresh detail screen is used for the stop: the right menu asks first, and confirming
		// sets u7's status to 0.
		screen = Robolectric.buildActivity(UDZStaffManagerDetailActivity.class, intent).setup().get();
		screen.findViewById(R.id.right_menu).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		waitUntil(screen::isFinishing);
		assertEquals(0, u7.status);
	}
}
