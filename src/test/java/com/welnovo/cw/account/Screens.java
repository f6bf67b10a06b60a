/*
 * Static screen helpers for the account tests. Every click idles the main looper, so work the
 * click posted runs before the test checks. Answers from the server arrive later, so the helpers
 * that read a result poll with waitUntil.
 */
package com.welnovo.cw.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.welnovo.cw.AppTest;
import com.welnovo.cw.activity.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** What the account tests do on screens: open, type, click, and wait for what the app shows. */
abstract class Screens extends AppTest {

	/** The launcher's activity, opened as the launcher opens it. */
	static LoginActivity launchLogin() {
		// The same intent the launcher sends, so the activity sees the MAIN action and launcher
		// category.
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		return open(LoginActivity.class, launch);
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup() carries the activity through create, start and resume before it is returned.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/** Clicks the view and lets the main looper run what the click posted (a dialog's answer, a menu's screen). */
	static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in on the login screen with the given account and password. */
	static void submitLogin(LoginActivity login, String mobile, String password) {
		type(login, com.welnovo.cw.R.id.username, mobile);
		// The fields are filled before the click, which is the point at which the screen validates
		// and sends them.
		type(login, com.welnovo.cw.R.id.password, password);
		click(login, com.welnovo.cw.R.id.submit);
	}

	/** The next screen the given one starts, once it has. */
	static Intent started(Activity screen) {
		// peek waits without using up the intent.
		waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
		// Here the started intent is taken, so a later call sees the next start.
		return shadowOf(screen).getNextStartedActivity();
	}

	static void waitForToast(String text) {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Throws ClassCastException if the view is not a TextView.
	 */
	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
