/*
 * Drives ExamineBusinessActivity on business record b901 of o4, which record() places in
 * StubServer's store, while logged in as 13800000002. One test reads the record, edits its
 * category and payment method, and checks that the voucher request uses the newly chosen template.
 * Another returns the record from the AccountBookActivity list and feeds the result back so the
 * list reloads. A third checks that making a voucher needs a template, and then the Intent handed
 * to AccountVoucherActivity. Tests change the returned row map before building the screen to alter
 * what it loads.
 */
package com.welnovo.cw.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welnovo.cw.AppTest;
import com.welnovo.cw.R;
import com.welnovo.cw.activity.AccountBookActivity;
import com.welnovo.cw.activity.AccountVoucherActivity;
import com.welnovo.cw.activity.ExamineBusinessActivity;
import com.welnovo.cw.activity.PicPreviewActivity;
import com.welnovo.cw.activity.SelectSummaryActivity;
import com.welnovo.cw.bean.AllListItem;
import com.welnovo.cw.bean.UnderlyingDocumentPhotoBean;
import com.welnovo.cw.pulltorefresh.library.PullToRefreshListView;
import com.welnovo.cw.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The agency reviews a customer's business record: changes it, returns it, or makes the voucher from it. */
public class ExamineBusinessTest extends AppTest {

	/** A waiting record of o4 with the template 提取现金 (ab1) and two uploaded photos. */
	private static Map<String, Object> record() {
		// The row comes from PendingBusinessTest.record; this adds template ab1 and two photo
		// names whose bytes are stored in files so the photos can be fetched. The same map is
		// returned so a test can change it before the screen loads.
		Map<String, Object> row = PendingBusinessTest.record("b901", 0);
		row.put("accountingBusinessId", "ab1");
		row.put("photos", Arrays.asList("p1.jpg", "p2.jpg"));
		StubServer.store().files.put("p1.jpg", new byte[] { 1 });
		StubServer.store().files.put("p2.jpg", new byte[] { 2 });
		return row;
	}

	/** The review screen as AccountBookActivity opens it, once the record has arrived. */
	private static ExamineBusinessActivity examine(Intent open) {
		// Logs in before the screen is built, then treats a non-empty money field as the sign that
		// the record has arrived.
		loginAs("13800000002", "123456");
		final ExamineBusinessActivity screen = Robolectric.buildActivity(ExamineBusinessActivity.class, open).setup().get();
		waitUntil(() -> text(screen, R.id.et_uploadbusiness_money).length() > 0);
		return screen;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void clickItem(AdapterView<?> list, int position) {
		// The row view is built from the adapter, so the click listener receives a real view and
		// not null.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void showsTheRecordAndChangesItsCategoryAndPayWay() {
		record();
		ExamineBusinessActivity screen = examine(new Intent().putExtra("bussinessId", "b901"));
		assertEquals("提取现金", text(screen, R.id.tv_uploadbusiness_category));
		assertEquals("银行转账", text(screen, R.id.tv_uploadbusiness_payway));
		assertEquals("12.50", text(screen, R.id.et_uploadbusiness_money));
		assertEquals("备注b901", text(screen, R.id.et_uploadbusiness_remark));

		AdapterView<?> photos = (AdapterView<?>) screen.findViewById(R.id.brgv_uploadbusiness_photo);
		assertEquals(2, photos.getAdapter().getCount());
		// The second photo opens the preview at "2/2" with its delete button hidden.
		clickItem(photos, 1);
		Intent preview = shadowOf(screen).getNextStartedActivity();
		assertEquals(PicPreviewActivity.class.getName(), preview.getComponent().getClassName());
		Activity pics = Robolectric.buildActivity(PicPreviewActivity.class, preview).setup().get();
		assertEquals("2/2", text(pics, R.id.homepicpreview_pic_count_label));
		assertEquals(View.GONE, pics.findViewById(R.id.homepicpreview_delete_btn).getVisibility());

		// 类别: the category menu, then the summaries of 成本损益 (4)
		screen.findViewById(R.id.rl_uploadbusiness_category_container).performClick();
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Position 3 of the category menu passes classify 4 to SelectSummaryActivity.
		clickItem((AdapterView<?>) menu.findViewById(R.id.home_bottom_menu_gv), 3);
		ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(SelectSummaryActivity.class.getName(), pick.intent.getComponent().getClassName());
		assertEquals(4, pick.intent.getIntExtra("classify", 0));
		Activity select = Robolectric.buildActivity(SelectSummaryActivity.class, pick.intent).setup().get();
		final ListView summaries = (ListView) select.findViewById(R.id.summaryList);
		waitUntil(() -> summaries.getAdapter().getCount() > 0);
		// The summary is chosen by name, so a change in list order does not change the pick.
		for (int i = 0; i < summaries.getAdapter().getCount(); i++) {
			if ("支付办公费".equals(((AllListItem) summaries.getAdapter().getItem(i)).getName())) {
				clickItem(summaries, i);
				break;
			}
		}
		// Robolectric returns no activity result by itself, so the picker's result is handed back
		// to the review screen by hand.
		shadowOf(screen).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals("支付办公费", text(screen, R.id.tv_uploadbusiness_category));

		// 支付方式
		screen.findViewById(R.id.rl_uploadbusiness_payway_container).performClick();
		menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		clickItem((AdapterView<?>) menu.findViewById(R.id.brlv_listmenu_list), 0);
		assertEquals("现金", text(screen, R.id.tv_uploadbusiness_payway));

		// the voucher is made from the template chosen
		screen.findViewById(R.id.btn_uploadbusiness_right).performClick();
		waitUntil(() -> StubServer.requests("/accountingBusiness/").size() == 1);
		// The path names ab10 rather than the record's ab1, so the chosen summary's template
		// replaced the record's.
		assertTrue(StubServer.requests("/accountingBusiness/").get(0).path.endsWith("/ab10.json"));
	}

	@Test
	public void returnsTheRecordWithAReasonOnly() {
		record();
		loginAs("13800000002", "123456");
		AccountBookActivity book = Robolectric.buildActivity(AccountBookActivity.class,
				new Intent().putExtra("orgId", "o4").putExtra("orgName", "客户甲有限公司")).setup().get();
		final ListView list = ((PullToRefreshListView) book.findViewById(R.id.lvAccountBook)).getRefreshableView();
		// The review is opened the way the list opens it, for a result, so the returned outcome
		// can reach the list later.
		waitUntil(() -> list.getAdapter().getCount() == 2);
		clickItem(list, 1);
		ShadowActivity.IntentForResult open = shadowOf(book).getNextStartedActivityForResult();
		final ExamineBusinessActivity screen = examine(open.intent);

		screen.findViewById(R.id.btn_uploadbusiness_left).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.confirm).performClick();
		assertEquals("退回原因不能为空", ShadowToast.getTextOfLatestToast());
		// An empty reason gives the toast and the dialog stays open for typing.
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.edit_email)).setText("金额与发票不符");
		dialog.findViewById(R.id.confirm).performClick();
		waitUntil(() -> screen.isFinishing());
		assertEquals(1, StubServer.requests("/supplier/reject-").size());
		// The return is stored as status 2 together with the reason on StubServer's row.
		assertEquals(2, StubServer.store().row("business", "o4", "b901").get("status"));
		assertEquals("金额与发票不符", StubServer.store().row("business", "o4", "b901").get("rejectDescription"));

		// Feeding the result back makes the list request again, and the returned record is no
		// longer among its rows.
		shadowOf(book).receiveResult(open.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		waitUntil(() -> StubServer.requests("/supplier/list.json").size() == 2);
		waitUntil(() -> list.getAdapter().getCount() == 1);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void makesTheVoucherFromTheRecordsTemplate() {
		Map<String, Object> row = record();
		// Without a template id the screen loads with no category, so the button only shows a
		// toast.
		row.remove("accountingBusinessId");
		ExamineBusinessActivity screen = examine(new Intent().putExtra("bussinessId", "b901"));
		screen.findViewById(R.id.btn_uploadbusiness_right).performClick();
		assertEquals("请选择类别", ShadowToast.getTextOfLatestToast());
		// settle lets any pending request through before the count, so the zero means none was
		// sent.
		settle();
		assertEquals(0, StubServer.requests("/accountingBusiness/").size());

		row.put("accountingBusinessId", "ab1");
		// A new screen is built because the existing one has already loaded the row without the
		// template.
		screen = examine(new Intent().putExtra("bussinessId", "b901"));
		screen.findViewById(R.id.btn_uploadbusiness_right).performClick();
		final ShadowActivity shadow = shadowOf(screen);
		waitUntil(() -> shadow.peekNextStartedActivity() != null);
		Intent voucher = shadow.getNextStartedActivity();
		assertEquals(AccountVoucherActivity.class.getName(), voucher.getComponent().getClassName());
		AllListItem template = (AllListItem) voucher.getSerializableExtra("allListItem");
		assertEquals("提取现金", template.getName());
		assertEquals("备注b901", template.getRemark());
		// The record's 12.50 is copied into both items of the template, and its remark becomes the
		// template's remark.
		assertEquals("12.50", template.getAccountingBusinessItems().get(0).getMoney());
		assertEquals("12.50", template.getAccountingBusinessItems().get(1).getMoney());
		List<UnderlyingDocumentPhotoBean> photos = (List<UnderlyingDocumentPhotoBean>) voucher.getSerializableExtra("photos");
		assertEquals(2, photos.size());
		// Photo URLs end with the file name under /files/, the path StubServer serves the stored
		// bytes from.
		assertTrue(photos.get(0).getPhotoUrl().endsWith("/files/p1.jpg"));
	}
}
