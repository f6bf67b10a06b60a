/*
 * Opens the home screen after loginAs and waits until it has asked for the subject chart's status.
 * Helpers then open side-menu entries, click views and idle the main looper so posted work runs.
 * Other helpers read texts and lay out list rows. sent() checks the last recorded request and the
 * page URL against StubServer's bookPage table.
 */
package com.welnovo.cw.books;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welnovo.cw.AppTest;
import com.welnovo.cw.R;
import com.welnovo.cw.activity.HomePageActivity;
import com.welnovo.cw.stub.Request;
import com.welnovo.cw.stub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

/** The home screen after a login, its side menu, and what the book tests do on the screens it opens. */
abstract class BookScreens extends AppTest {

	/**
	 * Read once when the class loads; the tests build their date ranges from it.
	 */
	static final int YEAR = LocalDate.now().getYear();

	/** The home screen of the user, once its menu knows whether the subject chart is set up. */
	static ActivityController<HomePageActivity> home(String mobile) {
		loginAs(mobile, "123456");
		// Counting earlier status requests lets the wait notice the one made by this new home
		// screen.
		int asked = StubServer.requests("/getGoToPageStatus.json").size();
		ActivityController<HomePageActivity> home = Robolectric.buildActivity(HomePageActivity.class,
				new Intent(app(), HomePageActivity.class)).setup();
		waitUntil(() -> StubServer.requests("/getGoToPageStatus.json").size() > asked);
		settle();
		return home;
	}

	/** Opens a side-menu entry; returns the content it shows. */
	static Fragment menu(HomePageActivity home, int entry) {
		click(home.findViewById(R.id.left_menu));
		click(home.findViewById(entry));
		return content(home);
	}

	static Fragment content(HomePageActivity home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(View view) {
		view.performClick();
		idle();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The next screen the given one starts, once it has. */
	static Intent started(Activity screen) {
		waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
		return shadowOf(screen).getNextStartedActivity();
	}

	/** The row view of the list at the position, all rows laid out. */
	static View row(ListView list, int position) {
		// Exact measure and layout make the ListView create row views for up to 3000 pixels of
		// height.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 3000);
		// Child views are indexed from the first visible position, not from the adapter's start.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/**
	 * The last request to the path, checked: it asked for start..end, and the url shown is the page the
	 * stand-in answered (the last it made).
	 */
	static Request sent(String path, String start, String end, String shown) {
		List<Request> sent = StubServer.requests(path);
		// Only the most recent request to the path is checked; an empty log makes get throw.
		Request last = sent.get(sent.size() - 1);
		assertEquals(start, last.param("startTime"));
		assertEquals(end, last.param("endTime"));
		List<Map<String, Object>> pages = StubServer.store().table("bookPage", "all");
		// The last row of the bookPage table is the page last answered, and the shown URL must end
		// with its id. The URL is the failure message.
		assertTrue(shown, shown.endsWith("/Akk/bookPage/" + pages.get(pages.size() - 1).get("id") + ".html"));
		return last;
	}
}
