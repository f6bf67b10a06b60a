/*
 * Drives AccountVoucherActivity from the screens that open it and checks what reaches StubServer's
 * voucher table or request log. Those screens are the summary list, the review of a pending
 * business, and a bare template. Screens that the editor starts are caught with nextStarted and
 * built on their own. Their results are handed back with receiveResult, because activities built
 * one at a time are not linked. Amounts are typed in fen on the editor's keypad, so typing 12050
 * saves 120.50, and amountShown reads back what the field actually draws.
 */
package com.welnovo.cw.voucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnovo.cw.R;
import com.welnovo.cw.activity.AccountVoucherActivity;
import com.welnovo.cw.activity.ChooseCollectionActivity;
import com.welnovo.cw.activity.EquationActivity;
import com.welnovo.cw.activity.ExamineBusinessActivity;
import com.welnovo.cw.activity.SelectSubjectForAccount;
import com.welnovo.cw.activity.SelectSummaryActivity;
import com.welnovo.cw.bean.AllListItem;
import com.welnovo.cw.stub.Request;
import com.welnovo.cw.stub.StubServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The voucher editor's jobs, from the screens that open it. */
public class VoucherEditorTest extends VoucherTestBase {

	/**
	 * The line at index i of a voucher map as the store holds it; this fails with a cast or index
	 * error if there is no such list or line.
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> entry(Map<String, Object> voucher, int i) {
		return ((List<Map<String, Object>>) voucher.get("accountVoucherItems")).get(i);
	}

	/**
	 * The code inside the line's nested accountItemByMainAccountItem map.
	 */
	@SuppressWarnings("unchecked")
	private static String code(Map<String, Object> entry) {
		return (String) ((Map<String, Object>) entry.get("accountItemByMainAccountItem")).get("code");
	}

	/**
	 * The digits that drawing the row, as its list draws it, puts inside its amount field, in the field's text colour,
	 * each in its own column.
	 */
	private static String amountShown(View row) {
		final EditText money = (EditText) view(row, R.id.av_journal_list_j_item_money_editor, R.id.av_journal_list_d_item_money_editor);
		// The field's offset inside the row, found by adding each view's left and top while
		// walking up the parents; money must lie inside row, or the walk leaves the view tree.
		final float[] field = new float[2];
		for (View v = money; v != row; v = (View) v.getParent()) {
			field[0] += v.getLeft();
			field[1] += v.getTop();
		}
		final StringBuilder shown = new StringBuilder();
		// The row is drawn onto a Canvas that keeps only the text it is given. To place each piece
		// it follows save, restore and translate alone, so any scale or clip is not tracked.
		row.draw(new Canvas() {
			private final Deque<float[]> saved = new ArrayDeque<float[]>();
			private float dx;
			private float dy;
			private int column = -1;

			@Override
			public int save() {
				saved.push(new float[] { dx, dy });
				// Returns the depth after the push, so restoreToCount with that value pops back to
				// the depth before this save, as Canvas does.
				return saved.size();
			}

			@Override
			public void restoreToCount(int count) {
				while (saved.size() >= count) {
					restore();
				}
			}

			@Override
			public void restore() {
				float[] t = saved.pop();
				dx = t[0];
				dy = t[1];
			}

			@Override
			public void translate(float x, float y) {
				dx += x;
				dy += y;
			}

			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				float left = dx + x - field[0];
				float top = dy + y - field[1];
				// The field is cut into 11 equal columns: in a 220-pixel field each column is 20
				// wide, so text at 45 pixels falls in column 2.
				int in = (int) (left * 11 / money.getWidth());
				// Text counts only if it is in the field's text colour, inside the field's bounds,
				// and in a column right of the last one taken. This keeps one glyph per column
				// from left to right and drops a later draw in the same column.
				if (paint.getColor() == money.getCurrentTextColor() && left >= 0 && left < money.getWidth() && top > 0
						&& top < money.getHeight() && in > column) {
					shown.append(text);
					column = in;
				}
			}
		});
		return shown.toString();
	}

	@Test
	public void homeBarSummaryMakesANumberedVoucherFromItsTemplate() {
		loginAs("13800000003", "123456");
		// The extras classify 1 and skipType 0 select the list that this test clicks in.
		SelectSummaryActivity summaries = open(SelectSummaryActivity.class,
				new Intent(app(), SelectSummaryActivity.class).putExtra("classify", 1).putExtra("skipType", 0));
		final ListView list = (ListView) summaries.findViewById(R.id.summaryList);
		waitUntil(() -> list.getAdapter().getCount() > 0);
		click(list, positionOf(list, "现金存入银行"));

		Intent intent = nextStarted(summaries);
		assertEquals(AccountVoucherActivity.class.getName(), intent.getComponent().getClassName());
		final AccountVoucherActivity editor = open(AccountVoucherActivity.class, intent);
		// The org's first voucher is numbered 1, so the label must read 记字第 1 号 before typing
		// starts.
		waitUntil(() -> ((TextView) editor.findViewById(R.id.av_tv_code)).getText().toString().equals("记字第 1 号"));
		// Both rows get 12050 fen, so the debit and the credit balance at 120.50.
		typeAmount(editor, 0, "12050");
		typeAmount(editor, 1, "12050");
		ListView rows = (ListView) editor.findViewById(R.id.av_list);
		settle();
		// The fields draw the fen digits with no decimal point, while the saved voucher holds
		// 120.50.
		assertEquals("12050", amountShown(rows.getChildAt(0)));
		assertEquals("12050", amountShown(rows.getChildAt(1)));
		editor.findViewById(R.id.av_btn_save).performClick();
		waitUntil(() -> vouchers("o2").size() == 1);

		Map<String, Object> voucher = vouchers("o2").get(0);
		assertEquals("1", voucher.get("code"));
		assertEquals("现金存入银行", voucher.get("summary"));
		assertEquals("120.50", voucher.get("money"));
		// Row 0 is the debit (direction 1) on 1002 and row 1 is the credit on 1001, both for
		// 120.50.
		assertEquals(1, entry(voucher, 0).get("direction"));
		assertEquals("1002", code(entry(voucher, 0)));
		assertEquals("120.50", entry(voucher, 0).get("money"));
		assertEquals("1001", code(entry(voucher, 1)));
		assertEquals("120.50", entry(voucher, 1).get("money"));
		waitUntil(editor::isFinishing);
	}

	@Test
	public void reviewedBusinessBecomesAVoucherWithItsPhotosAndLeavesThePendingList() {
		// A pending business (status 0) for org o4, tied to that org's 支付办公费 template and carrying
		// one photo; it goes into the business table before the login.
		Map<String, Object> record = new LinkedHashMap<String, Object>();
		record.put("id", "b1");
		record.put("code", "YW0001");
		record.put("orgId", "o4");
		record.put("accountingBusinessId", template("o4", "支付办公费").getId());
		record.put("money", "88.5");
		record.put("moneyMode", "0");
		record.put("remark", "买文具");
		record.put("status", 0);
		record.put("photos", new ArrayList<String>(Arrays.asList("p1.jpg")));
		StubServer.store().table("business", "o4").add(record);
		loginAs("13800000002", "123456");

		final ExamineBusinessActivity examine = open(ExamineBusinessActivity.class,
				new Intent(app(), ExamineBusinessActivity.class).putExtra("bussinessId", "b1"));
		// The category label shows the template's name once the business has been loaded into the
		// screen.
		waitUntil(() -> "支付办公费".equals(((TextView) examine.findViewById(R.id.tv_uploadbusiness_category)).getText().toString()));
		examine.findViewById(R.id.btn_uploadbusiness_right).performClick();
		final AccountVoucherActivity editor = open(AccountVoucherActivity.class, nextStarted(examine));
		// Waits until the code label holds a number, that is, until it is no longer 记字第  号 with
		// nothing between the words.
		waitUntil(() -> !((TextView) editor.findViewById(R.id.av_tv_code)).getText().toString().equals("记字第  号"));
		editor.findViewById(R.id.av_btn_save).performClick();
		// The voucher is looked for in o1's table, not in o4's, where the business was filed.
		waitUntil(() -> vouchers("o1").size() == 1);

		Map<String, Object> voucher = vouchers("o1").get(0);
		assertEquals("b1", voucher.get("businessId"));
		// The business's 88.5 comes back with two decimals as 88.50.
		assertEquals("88.50", voucher.get("money"));
		assertEquals("买文具", voucher.get("remark"));
		assertEquals("p1.jpg", ((Map<?, ?>) ((List<?>) voucher.get("underlyingDocumentPhotos")).get(0)).get("photoPath"));
		// This reads status from the very map the test put into the business table, so the 1
		// asserted here was written into that map.
		assertEquals(1, record.get("status"));
		waitUntil(examine::isFinishing);
		assertEquals(200, shadowOf(examine).getResultCode());
	}

	@Test
	public void aRowTakesThePickedSubjectsCollectionUnitAndDirection() {
		loginAs("13800000003", "123456");
		AccountVoucherActivity editor = editor(template("o2", "缴纳增值税"));

		// a main subject is a level-1 one: 2221's class lists no 222101
		row(editor, 0).findViewById(R.id.av_journal_list_j_item_1_subject).performClick();
		final ListView liabilities = (ListView) open(SelectSubjectForAccount.class, nextStarted(editor)).findViewById(R.id.subject_list);
		waitUntil(() -> liabilities.getCount() > 0);
		for (int i = 0; i < liabilities.getCount(); i++) {
			assertFalse(liabilities.getItemAtPosition(i).toString().startsWith("222101"));
		}

		row(editor, 0).findViewById(R.id.av_journal_list_j_item_2_subject).performClick();
		Intent pick = nextStarted(editor);
		// The detail picker is opened for row 0's main subject, which is passed as subject_id.
		assertEquals(item(editor, 0).getAccountItemByMainAccountItem().getId(), pick.getStringExtra("subject_id"));
		SelectSubjectForAccount subjects = open(SelectSubjectForAccount.class, pick);
		final ListView details = (ListView) subjects.findViewById(R.id.subject_list);
		waitUntil(() -> details.getAdapter().getCount() > 0);
		click(details, positionOf(details, "222101"));
		// The picker's result is handed to the editor by hand, together with the request intent,
		// because Robolectric does not pass results between activities built separately.
		shadowOf(editor).receiveResult(pick, shadowOf(subjects).getResultCode(), shadowOf(subjects).getResultIntent());
		assertEquals("应交增值税", item(editor, 0).getAccountItemByDetailAccountItem().getName());

		row(editor, 1).findViewById(R.id.av_journal_list_d_item_1_subject).performClick();
		pick = nextStarted(editor);
		subjects = open(SelectSubjectForAccount.class, pick);
		final ListView mains = (ListView) subjects.findViewById(R.id.subject_list);
		waitUntil(() -> mains.getAdapter().getCount() > 0);
		click(mains, positionOf(mains, "1001"));
		shadowOf(editor).receiveResult(pick, shadowOf(subjects).getResultCode(), shadowOf(subjects).getResultIntent());
		assertEquals("库存现金", item(editor, 1).getAccountItemByMainAccountItem().getName());

		row(editor, 1).findViewById(R.id.av_journal_list_d_item_collection).performClick();
		pick = nextStarted(editor);
		ChooseCollectionActivity units = open(ChooseCollectionActivity.class, pick);
		ListView unitList = (ListView) units.findViewById(R.id.collection_list);
		// Clicking position 0 picks nothing and the picker stays open, so only the named row below
		// counts as a choice.
		click(unitList, 0);
		assertFalse(units.isFinishing());
		click(unitList, positionOf(unitList, "支付的税费"));
		shadowOf(editor).receiveResult(pick, shadowOf(units).getResultCode(), shadowOf(units).getResultIntent());
		// The row keeps the unit's value 5, while its label shows the unit's name.
		assertEquals("5", item(editor, 1).getCollectionItem());
		assertEquals("支付的税费", ((TextView) row(editor, 1).findViewById(R.id.av_journal_list_d_item_collection)).getText().toString());

		row(editor, 1).findViewById(R.id.av_journal_list_d_item_collection_direction).performClick();
		// The direction menu is the latest popup window shown by the application.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.av_bottom_collection_direction_menu_counteract).performClick();
		assertEquals("1", item(editor, 1).getAugmentOrReduce());
		assertFalse(menu.isShowing());
	}

	@Test
	public void aFormulaRowTakesTheResultWorkedOutFromTheValuesTyped() {
		loginAs("13800000003", "123456");
		AccountVoucherActivity editor = editor(template("o2", "计提税金及附加"));
		// A touch on this row's amount starts EquationActivity, which asks for the formula's
		// variables.
		touchAmount(editor, 0);
		Intent intent = nextStarted(editor);
		final EquationActivity equation = open(EquationActivity.class, intent);
		ListView variables = (ListView) equation.findViewById(R.id.equation_list);
		((EditText) variables.getAdapter().getView(0, null, variables).findViewById(R.id.equation_item_input)).setText("2500");
		equation.findViewById(R.id.equation_btn_confirm).performClick();
		waitUntil(equation::isFinishing);

		Request sent = StubServer.requests("getCalculateResult.json").get(0);
		// The formula and the typed value go to getCalculateResult.json; 2500 × 0.12 = 300, and
		// the row shows 300.00 once the result is delivered.
		assertEquals("a*0.12", sent.param("formula"));
		assertEquals("{\"a\":\"2500\"}", sent.param("variableMap"));
		shadowOf(editor).receiveResult(intent, Activity.RESULT_OK, shadowOf(equation).getResultIntent());
		assertEquals("300.00", item(editor, 0).getMoney());
	}

	@Test
	public void anUnbalancedVoucherIsRefusedAndNothingIsSent() {
		loginAs("13800000003", "123456");
		AccountVoucherActivity editor = editor(template("o2", "提取现金"));
		// 100.00 on the debit against 50.00 on the credit.
		typeAmount(editor, 0, "10000");
		typeAmount(editor, 1, "5000");
		editor.findViewById(R.id.av_btn_save).performClick();
		settle();

		assertEquals(editor.getString(R.string.unbalanced), ShadowToast.getTextOfLatestToast());
		assertTrue(StubServer.requests("updateAccV.json").isEmpty());
		assertFalse(editor.isFinishing());
	}
}
