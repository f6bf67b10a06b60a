package com.welnovo.cw.books;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnovo.cw.R;
import com.welnovo.cw.activity.HomePageActivity;
import com.welnovo.cw.fragment.SearchFragment;
import com.welnovo.cw.stub.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.YearMonth;
import java.util.Arrays;
import java.util.List;

/** Issue 11, job 4: each account book for a date range, with its subject where it needs one. */
public class AccountBookTest extends BookScreens {

	private static void chooseType(HomePageActivity home, int type) {
		click(home.findViewById(R.id.tv_book_type));
		ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_account_type);
		types.performItemClick(null, type, type);
		idle();
	}

	/** The subjects named, picked in the list the subject field opens. */
	private static void pick(HomePageActivity home, String... subjects) {
		int asked = StubServer.requests("/getSubAccountItems.json").size();
		click(home.findViewById(R.id.tv_subject));
		waitUntil(() -> StubServer.requests("/getSubAccountItems.json").size() > asked
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				&& ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		List<CharSequence> items = Arrays.asList(shadowOf(dialog).getItems());
		for (String subject : subjects) {
			shadowOf(dialog).clickOnItem(items.indexOf(subject));
		}
		if (subjects.length > 1) {
			click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		}
		idle();
	}

	private static String query(HomePageActivity home) throws Exception {
		WebView web = (WebView) home.findViewById(R.id.wv_account_book);
		String before = shadowOf(web).getLastLoadedUrl();
		click(home.findViewById(R.id.btn_query));
		waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null && !shadowOf(web).getLastLoadedUrl().equals(before));
		return page(shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void eachBookOpensItsPageForTheRangeAndItsSubjects() throws Exception {
		sale("o1");
		HomePageActivity home = home("13800000002").get();
		assertTrue(menu(home, R.id.tvAccountBook) instanceof SearchFragment);
		((TextView) home.findViewById(R.id.tv_date_start)).setText(YEAR + "-01-01");
		((TextView) home.findViewById(R.id.tv_date_end)).setText(YEAR + "-03-31");

		// the general ledger needs its subject
		click(home.findViewById(R.id.btn_query));
		assertEquals("请选择科目", ShadowToast.getTextOfLatestToast());
		assertTrue(StubServer.requests("/accountBookJumpRest/").isEmpty());
		pick(home, "1002 银行存款");
		String page = query(home);
		assertTrue(page.contains("总账 1002 银行存款"));
		assertTrue(page, page.contains("<td>" + YearMonth.of(YEAR, 2).atEndOfMonth() + "</td><td>本月合计</td><td>1130.00</td><td>0.00</td><td>借</td><td>196130.00</td>"));

		chooseType(home, 1);
		pick(home, "222101 应交增值税");
		page = query(home);
		assertTrue(page, page.contains("<td>" + YEAR + "-02-10</td><td>1</td><td>销售商品</td><td></td><td>130.00</td><td>贷</td><td>130.00</td>"));

		String[] journals = { "", "", "明细账 1001 库存现金", "明细账 222101 应交增值税", "明细账 1002 银行存款" };
		for (int type = 2; type <= 4; type++) {
			chooseType(home, type);
			assertEquals(android.view.View.GONE, home.findViewById(R.id.tv_subject).getVisibility());
			assertTrue(query(home).contains(journals[type]));
		}

		chooseType(home, 5);
		pick(home, "1002 银行存款", "5001 主营业务收入");
		page = query(home);
		assertTrue(page, page.contains("<td>1002</td><td>银行存款</td><td>1130.00</td><td>0.00</td></tr><tr><td>5001</td>"));
		assertEquals("1002,5001", StubServer.requests("/accountsSummaryJump.json").get(0).param("codes"));

		chooseType(home, 6);
		page = query(home);
		assertTrue(page.contains("发生额及余额表"));
		assertTrue(page, page.contains("<td></td><td>合计</td><td>260000.00</td><td>260000.00</td><td>1130.00</td><td>1130.00</td><td>261130.00</td><td>261130.00</td>"));
	}
}
