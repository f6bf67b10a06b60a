/*
 * Base class for Robolectric tests of the app. Each test starts with StubServer reset, and the
 * helpers drive the main looper, which delivers the app's HTTP callbacks, until an expected state
 * appears. waitUntil is the building block, used by shownDialogs and loginAs; settle waits for
 * StubServer to go quiet instead, and pull sends a synthetic drag. Every wait polls every 20 ms
 * and stops after 60 seconds of wall time.
 */
package com.welnovo.cw;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.welnovo.cw.http.utils.JsonUtils;
import com.welnovo.cw.http.utils.JsonUtilsLocal;
import com.welnovo.cw.net.PersonalRequestHelper;
import com.welnovo.cw.pulltorefresh.library.PullToRefreshListView;
import com.welnovo.cw.response.BaseStringResponse;
import com.welnovo.cw.stub.StubServer;
import com.welnovo.cw.utils.Sharedpreferences;

import org.apache.http.Header;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Base of the tests: the stand-in server runs (from its seed, afresh for each test), and every
 * request of the app reaches it through the HTTP proxy setting that surefire gives.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void startStandIn() {
		// JUnit runs this before each test method of every subclass, and ahead of the subclass's
		// own @Before methods.
		StubServer.reset();
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper, where the app's HTTP answers arrive, until the condition holds. */
	protected static void waitUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 60000;
		try {
			// The condition is checked before each idle, so a condition that already holds skips
			// the loop.
			while (!Boolean.TRUE.equals(condition.call())) {
				if (System.currentTimeMillis() > end) {
					// fail throws AssertionError, which is rethrown as it is below so that the
					// test reports it; any other exception, including one from the condition, is
					// wrapped in a RuntimeException.
					fail("timed out waiting for the app");
				}
				// Runs every task due on the main looper, then sleeps so that the HTTP threads
				// have time to post their answers.
				ShadowLooper.idleMainLooper();
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// One last idle runs the tasks posted after the condition was met, such as follow-up work
		// from the same answer.
		ShadowLooper.idleMainLooper();
	}

	/** The shown dialogs of a kind, oldest first, once there are that many. */
	protected static List<Dialog> shownDialogs(Class<? extends Dialog> kind, int count) {
		// The list is refilled on every poll and has to match count exactly, so one dialog too
		// many waits until the time-out.
		List<Dialog> shown = new ArrayList<Dialog>();
		waitUntil(() -> {
			shown.clear();
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (kind.isInstance(d)) {
					shown.add(d);
				}
			}
			return shown.size() == count;
		});
		return shown;
	}

	/**
	 * Runs the main looper until the stand-in has been quiet a while, for answers that change
	 * nothing the test can wait on.
	 */
	protected static void settle() {
		long start = System.currentTimeMillis();
		// Polls for at least 500 ms, then until StubServer.quietFor(300) holds, but never past 60
		// seconds; unlike waitUntil it does not fail when time runs out.
		do {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		} while ((System.currentTimeMillis() - start < 500 || !StubServer.quietFor(300))
				&& System.currentTimeMillis() - start < 60000);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Logs in through the app's own helper and stores the session as LoginActivity does; returns
	 * the stored session.
	 */
	protected static BaseStringResponse.Datas loginAs(String mobile, String password) {
		// A one-element array lets the callback, which runs later on the main looper, pass its
		// text back; a failure is stored as text starting with "failed: ".
		final String[] answer = new String[1];
		PersonalRequestHelper.getInstance().login(mobile, password, "", new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				answer[0] = responseString;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				answer[0] = "failed: " + throwable;
			}
		});
		waitUntil(() -> answer[0] != null);
		// The response is parsed twice: the outer envelope with JsonUtils, then its data string
		// with JsonUtilsLocal.
		BaseStringResponse response = JsonUtils.fromJson(answer[0], BaseStringResponse.class);
		if (!response.isSuccess()) {
			fail("login refused: " + response.getMessage());
		}
		BaseStringResponse.Datas datas = JsonUtilsLocal.fromJson(response.getData(), BaseStringResponse.Datas.class);
		Sharedpreferences shared = new Sharedpreferences();
		// Stores the mobile, user id, token and whole session, then the organization's balance
		// flag, so screens the test starts later find a logged-in user.
		shared.WriteSharedPreferences(app(), datas.getUserInfo().getMobile(), datas.getUserInfo().getId(),
				datas.getUserToken(), datas);
		shared.writeIsBalance(app(), datas.getOrganization().getIsBalance());
		return datas;
	}

	/** A pull gesture on a pull-to-refresh list: down from its top, or up at its end. */
	protected static void pull(PullToRefreshListView view, boolean down) {
		ListView list = view.getRefreshableView();
		// Scrolls up to one list height per item, which reaches the top for a pull down and the
		// bottom for a pull up when no row is taller than the list.
		for (int i = 0; i < list.getCount(); i++) { // scroll to that end as a finger would
			list.scrollListBy(down ? -list.getHeight() : list.getHeight());
		}
		ShadowLooper.idleMainLooper();
		// Drags 20 px in from each edge along the middle: on a view 800 high, a pull down goes
		// from y 20 through 400 to 780.
		float top = 20, bottom = view.getHeight() - 20, x = view.getWidth() / 2f;
		float from = down ? top : bottom, to = down ? bottom : top;
		long t = SystemClock.uptimeMillis();
		// All four events share one downTime and are 50 ms apart, so the view reads them as one
		// gesture; the meta state is 0.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, (from + to) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, to, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, to, 0));
		ShadowLooper.idleMainLooper();
	}

	/** A device provider a test registers, answering queries only. */
	public abstract static class QueryOnlyProvider extends ContentProvider {

		/**
		 * Returning true reports the provider as loaded; the write methods return null or 0 rows
		 * and change nothing, and query is left for the subclass to implement.
		 */
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
