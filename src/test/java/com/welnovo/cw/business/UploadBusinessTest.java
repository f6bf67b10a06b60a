/*
 * Robolectric tests of the customer's own business records: creating one with a gallery photo,
 * adding a camera photo to an existing one, listing by status, deleting, and previewing photos. A
 * logged-in user of customer o4 is made through the stub store. DevicePictures stands in for the
 * media store, so the gallery and camera flows have a file to find. Sub-screens started for a
 * result are built by hand, and their results are fed back to the screen with receiveResult.
 * Success is then checked by polling the stub store's tables and files.
 */
package com.welnovo.cw.business;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welnovo.cw.AppTest;
import com.welnovo.cw.R;
import com.welnovo.cw.activity.HomePageActivity;
import com.welnovo.cw.activity.HomePicPreviewActivity;
import com.welnovo.cw.activity.ImagesScanActivity;
import com.welnovo.cw.activity.PicPreviewActivity;
import com.welnovo.cw.activity.UploadBusinessActivity;
import com.welnovo.cw.bean.AllListItem;
import com.welnovo.cw.fragment.AccountBookFragment;
import com.welnovo.cw.http.utils.JsonUtils;
import com.welnovo.cw.pulltorefresh.library.PullToRefreshListView;
import com.welnovo.cw.stub.Store;
import com.welnovo.cw.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

/** The customer's own side: uploading a business record with a photo, listing and deleting its records. */
public class UploadBusinessTest extends AppTest {

	/** A user of the agency's customer o4, logged in. */
	private static void loginAsCustomer() {
		// User u9 is added under customer o4 with Role(1, 0) before logging in, because the stub
		// server authenticates against the store's users.
		Store store = StubServer.store();
		store.user("u9", "13900000009", "123456", "客户甲出纳", new Store.Role(1, 0), store.orgs.get("o4"));
		loginAs("13900000009", "123456");
	}

	private static void clickItem(AdapterView<?> list, int position) {
		// The row view is built from the adapter rather than taken from the laid-out list. Its
		// position also serves as the item id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static View latestPopup() {
		// The screens show their menus as popup windows, so the test reaches the last one through
		// the application's shadow.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** The device's pictures, as the media store lists them: one photo. */
	public static class DevicePictures extends QueryOnlyProvider {
		/**
		 * This must be set before the provider is registered and queried. Every query returns this
		 * one path.
		 */
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor ignores the uri, projection, selection and order, and holds one DATA
			// column with one row.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		/** A file scanned in (the camera's output): its own file URI stands for it. */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// The scanned path comes in as arg, and its file URI is handed back under
			// EXTRA_STREAM.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void uploadsARecordWithAPhotoFromTheGallery() throws Exception {
		// The picture is written with three known bytes, so the uploaded file can be compared byte
		// for byte in the stub store.
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM/IMG_1.jpg");
		picture.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(picture);
		out.write(new byte[] { 7, 8, 9 });
		out.close();
		DevicePictures.path = picture.getPath();
		// The provider is registered under the media store's authority so the gallery screen reads
		// its picture list from DevicePictures.
		Robolectric.setupContentProvider(DevicePictures.class, MediaStore.AUTHORITY);
		loginAsCustomer();
		// opType 0 with no record id opens an empty form. Saving it adds a new row.
		UploadBusinessActivity screen = Robolectric.buildActivity(UploadBusinessActivity.class,
				new Intent().putExtra("opType", 0)).setup().get();
		AdapterView<?> photos = (AdapterView<?>) screen.findViewById(R.id.brgv_uploadbusiness_photo);
		// The grid starts with one item. Clicking it opens the photo menu popup instead of a
		// preview.
		clickItem(photos, 0);
		latestPopup().findViewById(R.id.av_bottom_photo_menu_gallery).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
		// The photo count already chosen is passed as the string "0".
		assertEquals("0", gallery.intent.getStringExtra("photoCount"));
		Activity scan = Robolectric.buildActivity(ImagesScanActivity.class, gallery.intent).setup().get();
		AdapterView<?> grid = (AdapterView<?>) scan.findViewById(R.id.images_scan_grid);
		assertEquals(1, grid.getAdapter().getCount());
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.id_item_image).performClick();
		scan.findViewById(R.id.images_scan_done).performClick();
		// The scan screen's own result is handed back to the upload screen. The grid grows from 1
		// to 2: one photo plus the trailing item that opens the menu.
		shadowOf(screen).receiveResult(gallery.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
		assertEquals(2, photos.getAdapter().getCount());

		screen.findViewById(R.id.rl_uploadbusiness_category_container).performClick();
		// Choosing the first entry of the category popup starts a picker for a result. Its answer
		// is faked below as AllListItem ab1.
		clickItem((AdapterView<?>) latestPopup().findViewById(R.id.home_bottom_menu_gv), 0);
		ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		AllListItem chosen = JsonUtils.fromJson("{\"id\":\"ab1\",\"name\":\"提取现金\"}", AllListItem.class);
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("allListItem", chosen));
		screen.findViewById(R.id.rl_uploadbusiness_payway_container).performClick();
		// The third payment way, position 2, is saved as moneyMode "2".
		clickItem((AdapterView<?>) latestPopup().findViewById(R.id.brlv_listmenu_list), 2);
		((EditText) screen.findViewById(R.id.et_uploadbusiness_money)).setText("300");
		((EditText) screen.findViewById(R.id.et_uploadbusiness_remark)).setText("三月备用金");
		screen.findViewById(R.id.btn_uploadbusiness_right).performClick();

		// This is the store's live list, so the poll sees the row the asynchronous upload adds.
		final List<Map<String, Object>> rows = StubServer.store().table("business", "o4");
		waitUntil(() -> rows.size() == 1);
		Map<String, Object> row = rows.get(0);
		assertEquals("ab1", row.get("accountingBusinessId"));
		assertEquals("2", row.get("moneyMode"));
		assertEquals("300", row.get("money"));
		assertEquals("三月备用金", row.get("remark"));
		List<String> paths = (List<String>) row.get("photos");
		assertEquals(1, paths.size());
		// The row keeps the server path of the photo. The store's files map holds the bytes
		// uploaded under that path.
		assertArrayEquals(new byte[] { 7, 8, 9 }, StubServer.store().files.get(paths.get(0)));

		// the preview may delete: the photos kept come back
		clickItem(photos, 0);
		ShadowActivity.IntentForResult preview = shadowOf(screen).getNextStartedActivityForResult();
		Activity pics = Robolectric.buildActivity(PicPreviewActivity.class, preview.intent).setup().get();
		assertEquals("1/1", ((TextView) pics.findViewById(R.id.homepicpreview_pic_count_label)).getText().toString());
		pics.findViewById(R.id.homepicpreview_delete_btn).performClick();
		// Deleting in the preview returns the remaining photos. None are left, so only the menu
		// item stays.
		shadowOf(screen).receiveResult(preview.intent, shadowOf(pics).getResultCode(), shadowOf(pics).getResultIntent());
		assertEquals(1, photos.getAdapter().getCount());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void addsACameraPhotoToARecordThenDeletesItFromItsDetail() throws Exception {
		// record() returns the live row, so adding to its photos list gives b901 one kept photo
		// before the screen loads it.
		List<String> kept = (List<String>) PendingBusinessTest.record("b901", 0).get("photos");
		kept.add("/files/old.jpg");
		loginAsCustomer();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(DevicePictures.class, MediaStore.AUTHORITY);
		UploadBusinessActivity screen = Robolectric.buildActivity(UploadBusinessActivity.class,
				new Intent().putExtra("opType", 1).putExtra("bussinessId", "b901")).setup().get();
		AdapterView<?> photos = (AdapterView<?>) screen.findViewById(R.id.brgv_uploadbusiness_photo);
		// The adapter appears only after the record loads. Its two items are the kept photo and
		// the menu item.
		waitUntil(() -> photos.getAdapter() != null && photos.getAdapter().getCount() == 2);
		// The camera is first cancelled, which must leave 2 items, then answered with OK, which
		// adds a third.
		for (int result : new int[] { Activity.RESULT_CANCELED, Activity.RESULT_OK }) {
			clickItem(photos, 1);
			latestPopup().findViewById(R.id.av_bottom_photo_menu_camera).performClick();
			ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
			if (result == Activity.RESULT_OK) { // the camera writes its picture where it was asked to
				// The picture is written to the file the screen named in EXTRA_OUTPUT, where the
				// screen then reads it.
				FileOutputStream out = new FileOutputStream(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
				out.write(new byte[] { 4, 5 });
				out.close();
			}
			shadowOf(screen).receiveResult(camera.intent, result, null);
			assertEquals(result == Activity.RESULT_OK ? 3 : 2, photos.getAdapter().getCount());
		}
		screen.findViewById(R.id.btn_uploadbusiness_right).performClick();
		// The poll compares by identity: saving replaces the row's photos list, so a different
		// list object shows the update has arrived.
		waitUntil(() -> kept != StubServer.store().row("business", "o4", "b901").get("photos"));
		List<String> paths = (List<String>) StubServer.store().row("business", "o4", "b901").get("photos");
		assertEquals(2, paths.size());
		assertEquals("/files/old.jpg", paths.get(0));
		// The kept photo stays first, and the new camera picture is uploaded after it with its two
		// bytes.
		assertArrayEquals(new byte[] { 4, 5 }, StubServer.store().files.get(paths.get(1)));

		screen.findViewById(R.id.right_menu).performClick();
		// Deleting from the detail asks for confirmation. After it, the screen finishes and the
		// row is gone from the store.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		waitUntil(screen::isFinishing);
		assertEquals(null, StubServer.store().row("business", "o4", "b901"));
	}

	@Test
	public void listsOwnRecordsByStatusAndDeletesOne() {
		// One record is seeded with status 0 and one with status 2, so each status filter has
		// exactly one record to show.
		PendingBusinessTest.record("b901", 0);
		PendingBusinessTest.record("b902", 2);
		loginAsCustomer();
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		home.switchConent(new AccountBookFragment(), "业务", 18);
		settle();
		final ListView list = ((PullToRefreshListView) home.findViewById(R.id.accountBook)).getRefreshableView();
		waitUntil(() -> list.getAdapter().getCount() == 2);
		// Position 1 of the first list shows b901's code, derived as "YW901".
		assertEquals("YW901", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.accountNum)).getText().toString());
		home.findViewById(R.id.photoReturned).performClick();
		// After switching to the photoReturned filter, position 1 must show the status-2 record
		// b902.
		waitUntil(() -> list.getAdapter().getCount() == 2 && "YW902".equals(((TextView) list.getAdapter().getView(1, null, list)
				.findViewById(R.id.accountNum)).getText().toString()));
		home.findViewById(R.id.photoUpdataed).performClick();
		// Switching back is the third request for the customer's list, and the poll waits for it
		// before checking the count.
		waitUntil(() -> StubServer.requests("/demander/list.json").size() == 3);
		waitUntil(() -> list.getAdapter().getCount() == 2);

		View row = list.getAdapter().getView(1, null, list);
		// The long-click listener must report the press as consumed. Its delete button in the
		// popup asks for confirmation in a dialog.
		assertTrue("long press consumed", list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 1));
		latestPopup().findViewById(R.id.btn_delete).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.confirm).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 1);
		// Once the list has shrunk to one row, the confirm dialog must be closed and b901 removed
		// from the store.
		assertFalse(dialog.isShowing());
		assertEquals(null, StubServer.store().row("business", "o4", "b901"));
	}

	@Test
	public void previewsPhotosOneByOne() {
		// The start index "p" is 0-based, so p = 1 among three URLs shows "2/3".
		Activity screen = Robolectric.buildActivity(HomePicPreviewActivity.class, new Intent()
				.putExtra("urls", new String[] { "http://ledger.example/files/a.jpg", "http://ledger.example/files/b.jpg",
						"http://ledger.example/files/c.jpg" }).putExtra("p", 1)).setup().get();
		TextView count = (TextView) screen.findViewById(R.id.homepicpreview_pic_count_label);
		assertEquals("2/3", count.getText().toString());
		((ViewPager) screen.findViewById(R.id.homepicpreview_vp)).setCurrentItem(2);
		// Moving the pager to index 2 updates the label to "3/3".
		assertEquals("3/3", count.getText().toString());
	}
}
