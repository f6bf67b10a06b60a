/*
 * Drives the permission screens against StubServer in one ordered test. The grid of permission
 * kinds hands a permission_type extra to the holders screen. That screen's menu opens the contact
 * picker, and picking contacts writes rows to the store's "authority" table for o1. The holders
 * list is then reloaded by a pause and resume, and one holder is removed through a confirm dialog.
 * Each step reads the store state the step before it left, so the steps can't be reordered.
 */
package com.welnovo.cw.contact;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.welnovo.cw.R;
import com.welnovo.cw.activity.AddContactActivity;
import com.welnovo.cw.activity.HomePageActivity;
import com.welnovo.cw.activity.PermissionManageActivity;
import com.welnovo.cw.fragmnet.PermissionManageFragment;
import com.welnovo.cw.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

/** The kinds of permission, and who holds one: granting it through the picker, taking it away. */
public class PermissionTest extends ContactScreens {

	@Test
	public void grantsAPermissionToContactsAndTakesItFromOne() {
		HomePageActivity home = host(new PermissionManageFragment());
		GridView kinds = (GridView) home.findViewById(R.id.gv_permission_manage);
		assertEquals(4, kinds.getAdapter().getCount());
		// Clicking grid position 1 must produce permission_type 2 in the intent that opens the
		// holders screen.
		kinds.performItemClick(null, 1, 1);
		Intent toHolders = next(home);
		assertEquals(2, toHolders.getIntExtra("permission_type", 0));

		ActivityController<PermissionManageActivity> controller = Robolectric.buildActivity(PermissionManageActivity.class,
				toHolders).setup();
		PermissionManageActivity holders = controller.get();
		ListView list = (ListView) holders.findViewById(R.id.item_list);
		// The adapter is set only once the holders reply has been handled, so reading its count
		// before this wait could hit null.
		waitUntil(() -> list.getAdapter() != null);
		assertEquals(0, list.getAdapter().getCount());
		holders.findViewById(R.id.menu_text).performClick();
		pickAll(open(AddContactActivity.class, next(holders)));
		List<Map<String, Object>> granted = StubServer.store().table("authority", "o1");
		// Picking every offered contact grants two rows, and the first of them carries maxMoney
		// "0".
		assertEquals(2, granted.size());
		assertEquals("0", granted.get(0).get("maxMoney"));

		// The two new holders are expected only after the screen resumes, which is why the wait
		// comes after the pause-resume cycle.
		controller.pause().resume();
		waitUntil(() -> list.getAdapter().getCount() == 2);
		list.performItemClick(null, 0, 0);
		// Confirming the dialog removes the clicked first holder, leaving u2 with the type 2
		// chosen at the start.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("u2", granted.get(0).get("userId"));
		assertEquals(2, granted.get(0).get("type"));
	}
}
