/*
 * Logs in, opens the account-book screen from the side menu and sets the first quarter of the
 * current year as the date range. For each book type it picks subjects where needed, queries, and
 * uses sent() to check the request's range and the page the web view loaded.
 */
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
import com.welnovo.cw.stub.Request;
import com.welnovo.cw.stub.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Each account book for a date range, with its subject where it needs one. */
public class AccountBookTest extends BookScreens {

	private static void chooseType(HomePageActivity home, int type) {
		click(home.findViewById(R.id.tv_book_type));
		ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_account_type);
		// The position is the book type, and it also indexes the journals array below.
		types.performItemClick(null, type, type);
		idle();
	}

	/** The subjects named, picked in the list the subject field opens. */
	private static void pick(HomePageActivity home, String... subjects) {
		// Counting earlier requests lets the wait below require a new subject fetch made by this
		// click.
		int asked = StubServer.requests("/getSubAccountItems.json").size();
		click(home.findViewById(R.id.tv_subject));
		waitUntil(() -> StubServer.requests("/getSubAccountItems.json").size() > asked
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				&& ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		List<CharSequence> items = Arrays.asList(shadowOf(dialog).getItems());
		for (String subject : subjects) {
			// Subjects are clicked by their label's position in the dialog's item list.
			shadowOf(dialog).clickOnItem(items.indexOf(subject));
		}
		// With several subjects the dialog needs its positive button; with one, the item click
		// alone closes it.
		if (subjects.length > 1) {
			click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		}
		idle();
	}

	/** Queries; the book asked at the path for the first quarter, its page shown; returns what was sent. */
	private static Request query(HomePageActivity home, String path) {
		WebView web = (WebView) home.findViewById(R.id.wv_account_book);
		// Remembering the last URL makes the wait end only when a new page loads, not on the
		// previous book's page.
		String before = shadowOf(web).getLastLoadedUrl();
		click(home.findViewById(R.id.btn_query));
		waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null && !shadowOf(web).getLastLoadedUrl().equals(before));
		return sent(path, YEAR + "-01-01", YEAR + "-03-31", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void eachBookOpensItsPageForTheRangeAndItsSubjects() {
		HomePageActivity home = home("13800000002").get();
		assertTrue(menu(home, R.id.tvAccountBook) instanceof SearchFragment);
		((TextView) home.findViewById(R.id.tv_date_start)).setText(YEAR + "-01-01");
		((TextView) home.findViewById(R.id.tv_date_end)).setText(YEAR + "-03-31");

		// the general ledger needs its subject
		click(home.findViewById(R.id.btn_query));
		// Without a subject the query is refused on the device.
		assertEquals("请选择科目", ShadowToast.getTextOfLatestToast());
		assertTrue(StubServer.requests("/accountBookJumpRest/").isEmpty());
		pick(home, "1002 银行存款");
		assertEquals("1002", query(home, "/generalLedgerJump.json").param("code"));

		chooseType(home, 1);
		pick(home, "222101 应交增值税");
		assertEquals("222101", query(home, "/threeColumnAccountsJump.json").param("code"));

		// The first two slots stay empty because types 0 and 1 need a subject and are queried
		// above.
		String[] journals = { "", "", "/cashJournalJump.json", "/payableAppreciationTaxJump.json", "/cashInBankJournalJump.json" };
		for (int type = 2; type <= 4; type++) {
			chooseType(home, type);
			assertEquals(android.view.View.GONE, home.findViewById(R.id.tv_subject).getVisibility());
			query(home, journals[type]);
		}

		chooseType(home, 5);
		pick(home, "1002 银行存款", "5001 主营业务收入");
		// Several subjects are sent as one comma-joined "codes" value, in the order picked.
		assertEquals("1002,5001", query(home, "/accountsSummaryJump.json").param("codes"));

		chooseType(home, 6);
		// This type needs no subject and sends an empty codes value.
		assertEquals("", query(home, "/accrualAndBalanceJump.json").param("codes"));
	}
}
