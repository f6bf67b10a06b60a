package com.welnovo.cw.books;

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
import com.welnovo.cw.stub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The home screen after a login, its side menu, and what the book tests do on the screens it opens. */
abstract class BookScreens extends AppTest {

	static final int YEAR = LocalDate.now().getYear();

	/** The home screen of the user, once its menu knows whether the subject chart is set up. */
	static ActivityController<HomePageActivity> home(String mobile) {
		loginAs(mobile, "123456");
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
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 3000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** A page the stand-in serves, fetched as the WebView would (through the HTTP proxy setting). */
	static String page(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** A voucher of the organisation in the voucher table's format: lines of {direction, main code, detail code or null, money}. */
	static void voucher(String org, String date, String summary, Object[]... lines) {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (Object[] line : lines) {
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("direction", line[0]);
			item.put("accountItemByMainAccountItem", subject(line[1]));
			item.put("accountItemByDetailAccountItem", subject(line[2]));
			item.put("money", line[3]);
			items.add(item);
		}
		Map<String, Object> voucher = new LinkedHashMap<String, Object>();
		voucher.put("id", StubServer.store().newId("v"));
		voucher.put("code", String.valueOf(StubServer.store().table("voucher", org).size() + 1));
		voucher.put("occurDate", date);
		voucher.put("summary", summary);
		voucher.put("accountVoucherItems", items);
		StubServer.store().table("voucher", org).add(voucher);
	}

	private static Map<String, Object> subject(Object code) {
		if (code == null) {
			return null;
		}
		Map<String, Object> subject = new LinkedHashMap<String, Object>();
		subject.put("code", code);
		return subject;
	}

	/** A sale into the bank on 10 February: 1130 debit bank, 1000 credit sales, 130 credit output VAT. */
	static void sale(String org) {
		voucher(org, YEAR + "-02-10", "销售商品", new Object[] { 1, "1002", null, "1130.00" },
				new Object[] { 2, "5001", null, "1000.00" }, new Object[] { 2, "2221", "222101", "130.00" });
	}
}
