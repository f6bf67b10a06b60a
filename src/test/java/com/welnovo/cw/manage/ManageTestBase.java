/*
 * Holds the steps shared by the manage tests: the accountant logs in, the home activity is built
 * and a side-menu entry is clicked, and lists and the latest dialogs are then reached. openMenu
 * must run before list, because list reads the activity through the controller that openMenu
 * stores in home.
 */
package com.welnovo.cw.manage;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.welnovo.cw.AppTest;
import com.welnovo.cw.R;
import com.welnovo.cw.activity.HomePageActivity;
import com.welnovo.cw.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** What the manage tests share: the accountant's menu screens and the dialogs they open. */
abstract class ManageTestBase extends AppTest {

	/**
	 * Controller of the home activity built by the last openMenu call; tests pause and resume it
	 * before waiting for the screen to load again.
	 */
	ActivityController<HomePageActivity> home;

	/** The SME's accountant logs in, and the side menu's entry is clicked. */
	HomePageActivity openMenu(int entry) {
		loginAs("13800000003", "123456");
		home = Robolectric.buildActivity(HomePageActivity.class).setup();
		home.get().findViewById(entry).performClick();
		// Idles the main looper, so work posted by the menu click runs before the caller inspects
		// the screen.
		shadowOf(Looper.getMainLooper()).idle();
		return home.get();
	}

	/** The list inside a pull-to-refresh view of the screen (its row 0 is the pull hint). */
	ListView list(int id) {
		// Returns the inner ListView, which owns the adapter including the hint row at position 0.
		return ((PullToRefreshListView) home.get().findViewById(id)).getRefreshableView();
	}

	/** Picks a line of the choice dialog shown last. */
	static void choose(int position) {
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_choose)).performItemClick(position);
	}

	/** Presses a button (DialogInterface.BUTTON_...) of the alert shown last. */
	static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
	}
}
