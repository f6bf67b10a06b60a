/*
 * Helpers shared by the home tests. started logs in with password 123456, builds HomePageActivity
 * through setup, and drains the main looper so posted work has run before a test looks. click
 * pairs a view click with the same drain. waitForRequests waits on StubServer's request log and
 * then calls settle.
 */
package com.welnovo.cw.home;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnovo.cw.AppTest;
import com.welnovo.cw.R;
import com.welnovo.cw.activity.HomePageActivity;
import com.welnovo.cw.stub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The home screen as the app opens it after a login, and what the home tests do on it. */
abstract class HomeScreens extends AppTest {

	static HomePageActivity home(String mobile) {
		return started(mobile).get();
	}

	/** The home screen's controller, to leave the screen and come back to it. */
	static ActivityController<HomePageActivity> started(String mobile) {
		loginAs(mobile, "123456");
		ActivityController<HomePageActivity> home = Robolectric.buildActivity(HomePageActivity.class,
				new Intent(app(), HomePageActivity.class)).setup();
		idle();
		return home;
	}

	static void idle() {
		// Runs everything queued on the main looper now, including work posted by clicks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(View view) {
		view.performClick();
		idle();
	}

	static PopupWindow latestPopup() {
		// Returns the most recently created popup; tests compare identities to tell whether a new
		// one appeared.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static Fragment content(HomePageActivity home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	static String title(HomePageActivity home) {
		return ((TextView) home.findViewById(R.id.title)).getText().toString();
	}

	/** Waits until the stand-in has answered as many requests to the path as given, and the app has run the answers. */
	static void waitForRequests(String path, int count) {
		// The check uses >=, so requests sent earlier in the test count too. settle then lets the
		// app handle the replies.
		waitUntil(() -> StubServer.requests(path).size() >= count);
		settle();
	}
}
