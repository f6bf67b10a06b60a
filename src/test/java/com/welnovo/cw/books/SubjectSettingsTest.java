/*
 * Drives the subject chart of SubjectFragment for the org that 13800000003 opens. Saving the chart
 * moves to OpeningBalanceFragment. In between, child subjects are added, renamed, ticked and
 * deleted, and each step is checked through the codes the adapter renumbers. Later tests depend on
 * each step's row positions, because added children are inserted right after their parent's
 * existing children. Saved results are read back from StubServer's subject table. The back key
 * returns to the opening balances when the chart was opened from them, and otherwise asks to exit.
 */
package com.welnovo.cw.books;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.welnovo.cw.R;
import com.welnovo.cw.activity.HomePageActivity;
import com.welnovo.cw.adapter.SubjectListItemAdapter;
import com.welnovo.cw.fragment.LeftFragment;
import com.welnovo.cw.fragment.OpeningBalanceFragment;
import com.welnovo.cw.fragment.SubjectFragment;
import com.welnovo.cw.stub.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The subject chart, set up from the menu, and the back key on it. */
public class SubjectSettingsTest extends BookScreens {

	/** The chart of the category shown, once loaded. */
	private static SubjectListItemAdapter chart(HomePageActivity home, int rows) {
		// Waits for the exact row count because the adapter can exist before the chart has loaded;
		// the adapter is returned so tests read its lists field directly.
		ListView list = (ListView) home.findViewById(R.id.lv_subject);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		return (SubjectListItemAdapter) list.getAdapter();
	}

	private static ListView list(HomePageActivity home) {
		return (ListView) home.findViewById(R.id.lv_subject);
	}

	/** "+" on the row, the name typed in the dialog, confirmed. */
	private static void addChild(HomePageActivity home, int position, String name) {
		click(row(list(home), position).findViewById(R.id.iv_add));
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit_email)).setText(name);
		click(dialog.findViewById(R.id.confirm));
	}

	/** A long press on the row, confirmed. */
	private static void delete(HomePageActivity home, int position) {
		ListView list = list(home);
		// Calls the long-click listener directly, then confirms the alert's positive button to
		// delete.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, position);
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		row(list, 0);
	}

	private static String codes(SubjectListItemAdapter chart) {
		// Joins code, name and status per row with spaces, for example "1001库存现金0"; status 0 is a
		// ticked subject, as the stored status of the ticked 1221 shows.
		String codes = "";
		for (int i = 0; i < chart.getCount(); i++) {
			codes += chart.lists.get(i).getOldCode() + chart.lists.get(i).getName() + chart.lists.get(i).getStatus() + " ";
		}
		return codes.trim();
	}

	private static Map<String, Object> stored(String org, String name) {
		// Returns the first stored row with that name, or null, so deleted or renamed-away names
		// can be checked as absent.
		for (Map<String, Object> row : StubServer.store().table("subject", org)) {
			if (name.equals(row.get("name"))) {
				return row;
			}
		}
		return null;
	}

	@Test
	public void theEntryOpensTheChartUntilItIsSavedThenTheOpeningBalances() {
		HomePageActivity home = home("13800000003").get();
		// The status reads 0 while this org's chart has not been saved, and the menu then opens
		// the chart.
		assertEquals(0, LeftFragment.getInstance.getmSubjectStatus());
		assertTrue(menu(home, R.id.tvSubjectSettings) instanceof SubjectFragment);
		chart(home, 8);
		// Saving the chart alone moves the content to the opening balances.
		click(home.findViewById(R.id.btn_save));
		waitUntil(() -> content(home) instanceof OpeningBalanceFragment);
		assertEquals("期初余额", text(home, R.id.title));
		assertTrue(menu(home, R.id.tvSubjectSettings) instanceof OpeningBalanceFragment);
		// a new visit asks the stand-in again
		HomePageActivity again = home("13800000003").get();
		assertTrue(menu(again, R.id.tvSubjectSettings) instanceof OpeningBalanceFragment);
	}

	@Test
	public void tickAddRenameAndDeleteChildSubjectsThenSaveTheChart() {
		HomePageActivity home = home("13800000003").get();
		menu(home, R.id.tvSubjectSettings);
		SubjectListItemAdapter chart = chart(home, 8);
		// 1221 is unused in the seed chart: ticked now
		click(row(list(home), 3).findViewById(R.id.cbx_subject_count));
		// A child of 1002 at row 1 becomes 100201 at row 2; the rename then targets that row, and
		// the second child becomes 100202.
		addChild(home, 1, "工商银行");
		click(row(list(home), 2).findViewById(R.id.et_subject_name));
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) rename.findViewById(R.id.edt_input)).setText("招商银行");
		click(rename.getButton(DialogInterface.BUTTON_POSITIVE));
		addChild(home, 1, "建设银行");
		assertEquals("1001库存现金0 1002银行存款0 100201招商银行0 100202建设银行0 1122应收账款0 1221其他应收款0",
				codes(chart).substring(0, codes(chart).indexOf(" 1403")));
		// Deleting 100201 renumbers 100202 to 100201, leaving 8 + 2 - 1 = 9 rows.
		delete(home, 2);
		assertEquals("100201建设银行0", chart.lists.get(2).getOldCode() + chart.lists.get(2).getName() + chart.lists.get(2).getStatus());
		assertEquals(9, chart.getCount());

		click(home.findViewById(R.id.btn_save));
		waitUntil(() -> content(home) instanceof OpeningBalanceFragment);
		// After the save, the ticked 1221 is stored with status 0, the surviving child as level 2
		// under its renumbered code, and neither removed name is stored.
		assertEquals(0, stored("o2", "其他应收款").get("status"));
		assertEquals("100201", stored("o2", "建设银行").get("oldCode"));
		assertEquals(2, stored("o2", "建设银行").get("level"));
		assertNull(stored("o2", "招商银行"));
		assertNull(stored("o2", "工商银行"));
	}

	@Test
	public void tickingASubjectTicksItsAncestorsOnlyAndDeletingRenumbersTheLaterSiblings() {
		HomePageActivity home = home("13800000003").get();
		menu(home, R.id.tvSubjectSettings);
		SubjectListItemAdapter chart = chart(home, 8);
		addChild(home, 1, "工商银行");
		addChild(home, 1, "建设银行");
		// A child of row 2 (100201) becomes 10020101 at row 3, which pushes 100202 to row 4.
		addChild(home, 2, "活期");
		// 1002, 100201 工商银行, 10020101 活期, 100202 建设银行: unticking 100201 unticks its child
		click(row(list(home), 2).findViewById(R.id.cbx_subject_count));
		assertEquals(1, chart.lists.get(3).getStatus());
		// 定期 goes under row 4 (100202) as 10020201 at row 5; its parent is ticked while the
		// unticked 100201 stays unticked.
		addChild(home, 4, "定期");
		assertEquals("10020201", chart.lists.get(5).getOldCode());
		assertEquals(0, chart.lists.get(4).getStatus());
		assertEquals(1, chart.lists.get(2).getStatus());
		// a name already under 1002 is refused under 100201 too
		addChild(home, 2, "建设银行");
		assertEquals("科目名称已存在!", ShadowToast.getTextOfLatestToast());
		// deleting 100201: 100202 becomes 100201 and its child 10020201 becomes 10020101, deleted with it
		delete(home, 2);
		assertEquals("1001库存现金0 1002银行存款0 100201建设银行0 10020101定期0", codes(chart).substring(0, codes(chart).indexOf(" 1122")));
		// The second delete removes the renumbered 100201 and its child together, bringing the
		// chart back to the 8 seed rows.
		delete(home, 2);
		assertEquals(8, chart.getCount());

		// the last subject of the liabilities: 2221 with 222101
		click(home.findViewById(R.id.rb_liabilities));
		chart = chart(home, 5);
		// Under 2221 at row 3, after 222101 at row 4, the two new children become 222102 at row 5
		// and 222103 at row 6; deleting row 5 renumbers 222103 to 222102.
		addChild(home, 3, "应交所得税");
		addChild(home, 3, "应交个税");
		delete(home, 5);
		assertEquals("222102应交个税", chart.lists.get(5).getOldCode() + chart.lists.get(5).getName());
	}

	@Test
	public void backOnTheChartReturnsToTheOpeningBalancesItCameFromElseAsksToExit() {
		HomePageActivity home = home("13800000002").get();
		assertTrue(menu(home, R.id.tvSubjectSettings) instanceof OpeningBalanceFragment);
		// right_btn on the opening balances opens the chart, and the back key then returns to
		// where it came from.
		click(home.findViewById(R.id.right_btn));
		assertTrue(content(home) instanceof SubjectFragment);
		assertEquals("科目设置", text(home, R.id.title));
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertTrue(content(home) instanceof OpeningBalanceFragment);
		assertEquals("期初余额", text(home, R.id.title));
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		// The latest alert may be a ProgressDialog, a subclass of AlertDialog, so only an exit
		// question would fail this.
		assertTrue(asked == null || asked instanceof ProgressDialog);

		// Here the menu opens the chart directly, so the back key asks to exit and the content
		// stays unchanged.
		HomePageActivity fresh = home("13800000003").get();
		assertTrue(menu(fresh, R.id.tvSubjectSettings) instanceof SubjectFragment);
		fresh.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertEquals("确定要退出系统吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(content(fresh) instanceof SubjectFragment);
	}
}
