/*
 * Helpers that the voucher tests share on top of AppTest. They read templates and vouchers from
 * StubServer's store, build activities with Robolectric, find and click list rows by their text,
 * and type amounts on the editor's keypad. The row helpers work on views made fresh by the
 * adapter, not on the ones on screen. typeAmount begins with touchAmount before it presses any
 * key.
 */
package com.welnovo.cw.voucher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welnovo.cw.AppTest;
import com.welnovo.cw.R;
import com.welnovo.cw.activity.AccountVoucherActivity;
import com.welnovo.cw.bean.AccountVoucherItemBean;
import com.welnovo.cw.bean.AllListItem;
import com.welnovo.cw.http.utils.JsonUtils;
import com.welnovo.cw.stub.StubServer;
import com.welnovo.cw.stub.VoucherArea;

import org.robolectric.Robolectric;

import java.util.List;
import java.util.Map;

/** What the voucher tests share: templates of the stand-in, the editor's rows and its keypad. */
public abstract class VoucherTestBase extends AppTest {

	/** The stand-in's template of that name, as the app reads it. */
	static AllListItem template(String orgId, String name) {
		// Round-trips the map through Gson and JsonUtils to get an AllListItem; the first template
		// with that name wins, and a missing name fails the test with an AssertionError.
		for (Map<String, Object> t : VoucherArea.templates(StubServer.store(), orgId)) {
			if (name.equals(t.get("name"))) {
				return JsonUtils.fromJson(new Gson().toJson(t), AllListItem.class);
			}
		}
		throw new AssertionError("no template " + name);
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup runs create, start, postCreate, resume and visible, so the activity comes back
		// resumed with its views attached.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static AccountVoucherActivity editor(AllListItem template) {
		return open(AccountVoucherActivity.class, new Intent(app(), AccountVoucherActivity.class).putExtra("allListItem", template));
	}

	/** The screen the activity starts next, once it has. */
	public static Intent nextStarted(final Activity activity) {
		// peek leaves the intent queued while waiting and get then takes it, so a second call
		// waits for a later start.
		waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The position of the first row whose text is the given one. */
	static int positionOf(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// A row that is a TextView matches if it contains the text. Any other row needs its
			// tv_summary_name to equal the text after trimming, so a name with a leading space
			// still matches.
			if (row instanceof TextView ? ((TextView) row).getText().toString().contains(text)
					: text.equals(((TextView) row.findViewById(R.id.tv_summary_name)).getText().toString().trim())) {
				return i;
			}
		}
		throw new AssertionError("no row " + text);
	}

	static void click(ListView list, int position) {
		// The clicked view is a fresh one from the adapter, and the position is passed as the row
		// id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** A row of the voucher as JournalAdapter draws it. */
	static View row(Activity editor, int position) {
		ListView list = (ListView) editor.findViewById(R.id.av_list);
		// Passing null asks the adapter for a new row view rather than the one on screen.
		return list.getAdapter().getView(position, null, list);
	}

	static AccountVoucherItemBean item(Activity editor, int position) {
		return (AccountVoucherItemBean) ((ListView) editor.findViewById(R.id.av_list)).getAdapter().getItem(position);
	}

	static View view(View row, int debitId, int creditId) {
		View v = row.findViewById(debitId);
		return v != null ? v : row.findViewById(creditId);
	}

	/** Lifts a finger off the row's amount; its field. */
	static EditText touchAmount(Activity editor, int position) {
		View money = view(row(editor, position), R.id.av_journal_list_j_item_money_editor, R.id.av_journal_list_d_item_money_editor);
		// Only an ACTION_UP at (0,0) is sent, with no ACTION_DOWN before it.
		money.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		return (EditText) money;
	}

	/** Touches the row's amount, clears it and types the new one on the editor's keypad, in fen. */
	public static void typeAmount(Activity editor, int position, String fen) {
		EditText money = touchAmount(editor, position);
		View keys = editor.getWindow().getDecorView();
		// Presses del until the field is empty; the loop ends only if each press shortens the
		// text.
		while (money.getText().length() > 0) {
			keys.findViewWithTag("del").performClick();
		}
		for (char c : fen.toCharArray()) {
			keys.findViewWithTag(String.valueOf(c)).performClick();
		}
		keys.findViewWithTag("done").performClick();
	}

	static List<Map<String, Object>> vouchers(String orgId) {
		return StubServer.store().table("voucher", orgId);
	}
}
