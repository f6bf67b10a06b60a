/*
 * Each test logs in, either through loginAs or through the login screen. It then opens the
 * activity the app itself started, taking that intent from started(), and checks both what the
 * screen shows and what StubServer.store() now holds. The shared Sharedpreferences reads the
 * session copy the app keeps on the device. Some panels only refresh when the home screen resumes,
 * so those tests keep an ActivityController and call pause().resume().
 */
package com.welnovo.cw.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ImageView;

import com.welnovo.cw.R;
import com.welnovo.cw.activity.CommonWebViewActivity;
import com.welnovo.cw.activity.EditAddBasicActivity;
import com.welnovo.cw.activity.HomePageActivity;
import com.welnovo.cw.activity.LoginActivity;
import com.welnovo.cw.activity.UserAccountManageActivity;
import com.welnovo.cw.stub.Store;
import com.welnovo.cw.stub.StubServer;
import com.welnovo.cw.utils.Sharedpreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/** Company information, the user's account and settings, from each screen as the app opens it. */
public class CompanyAccountTest extends Screens {

	/**
	 * Reads the session the app saved, so tests can compare the device's copy with the server's
	 * record.
	 */
	private final Sharedpreferences shared = new Sharedpreferences();

	/** The home screen after a login, with its menu. */
	private static HomePageActivity home(String mobile) {
		// Logs in without the login screen, so the home screen opens with a session already
		// stored.
		loginAs(mobile, "123456");
		return open(HomePageActivity.class, new Intent(app(), HomePageActivity.class));
	}

	/**
	 * Contacts and phone are the fields whose absence blocks a save; an empty contacts field gives
	 * the basic_contacts_null toast.
	 */
	private static void fillRequired(Activity edit, String contacts, String phone) {
		type(edit, R.id.et_contacts, contacts);
		type(edit, R.id.et_org_phone, phone);
	}

	@Test
	public void theOrganisationIsCompletedAfterLoginThenHomeOpens() {
		LoginActivity login = launchLogin();
		submitLogin(login, "13800000005", "123456");
		// This account's organisation is not yet complete, so login leads to the edit screen with
		// orgid and title_type "improve" instead of to the home screen.
		Intent next = started(login);
		assertEquals(EditAddBasicActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("o5", next.getStringExtra("orgid"));
		assertEquals("improve", next.getStringExtra("title_type"));
		EditAddBasicActivity edit = open(EditAddBasicActivity.class, next);
		// The form is filled from an asynchronous fetch. Waiting for the loaded name means the
		// saves below act on a filled form.
		waitUntil(() -> "新设公司".equals(text(edit, R.id.et_org_name)));

		click(edit, R.id.btn_save);
		assertEquals(edit.getString(R.string.basic_contacts_null), ShadowToast.getTextOfLatestToast());
		// The refusal happens on the device: no update request reaches the server.
		assertTrue(StubServer.requests("/updateOrganization.json").isEmpty());

		fillRequired(edit, "陈新", "13800000005");
		click(edit, R.id.btn_save);
		assertEquals(HomePageActivity.class.getName(), started(edit).getComponent().getClassName());
		assertTrue(edit.isFinishing());
		Store.Org org = StubServer.store().orgs.get("o5");
		assertEquals(0, org.isFull);
		assertEquals("陈新", org.info.get("contacts"));
		// The server's record and the device's session must both carry the same isFull value after
		// the save.
		assertEquals(0, shared.getDatas(app()).getOrganization().getIsFull());
	}

	@Test
	public void basicInfoShowsTheOrganisationAndTheUserAndEditsThem() {
		loginAs("13800000003", "123456");
		// The controller is kept so the home can be paused and resumed later, which makes it
		// reread the stored session.
		ActivityController<HomePageActivity> controller = Robolectric
				.buildActivity(HomePageActivity.class, new Intent(app(), HomePageActivity.class)).setup();
		HomePageActivity home = controller.get();
		click(home, R.id.tvBasicinfo);
		waitUntil(() -> "示例商贸有限公司".equals(text(home, R.id.tv_basic_org_name)));
		assertEquals("张会计", text(home, R.id.tv_basic_user_name));

		click(home, R.id.right_menu);
		Intent next = started(home);
		assertEquals("o2", next.getStringExtra("orgid"));
		EditAddBasicActivity edit = open(EditAddBasicActivity.class, next);
		waitUntil(() -> "示例商贸有限公司".equals(text(edit, R.id.et_org_name)));
		type(edit, R.id.et_org_name, "示例商贸股份公司");
		fillRequired(edit, "张会计", "13800000003");
		click(edit, R.id.btn_save);
		waitUntil(edit::isFinishing);
		assertEquals("示例商贸股份公司", shared.getDatas(app()).getOrganization().getOrgName());

		// Only after the pause and resume does the basic-info panel show the renamed organisation.
		controller.pause().resume();
		waitUntil(() -> "示例商贸股份公司".equals(text(home, R.id.tv_basic_org_name)));
	}

	@Test
	public void aNewPhotoIsUploadedAndShownInTheMenu() throws Exception {
		loginAs("13800000003", "123456");
		ActivityController<HomePageActivity> controller = Robolectric
				.buildActivity(HomePageActivity.class, new Intent(app(), HomePageActivity.class)).setup();
		HomePageActivity home = controller.get();
		// the version check leaves a form Content-Type on the shared client, which the upload must not send
		click(home, R.id.imb_side_setting);
		click(home, R.id.btn_settings_check);
		waitForToast(home.getString(R.string.settings_newest));
		click(home, R.id.iv_side_header);
		UserAccountManageActivity account = open(UserAccountManageActivity.class, started(home));
		click(account, R.id.iv_account_photo);
		// Choosing a photo goes through ACTION_GET_CONTENT for a result, which the test answers
		// itself below.
		ShadowActivity.IntentForResult pick = shadowOf(account).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 3 × 5 PNG made with ImageIO gives exact bytes to compare after upload and a known size
		// to check after download.
		ImageIO.write(new BufferedImage(3, 5, BufferedImage.TYPE_INT_RGB), "png", png);
		byte[] photo = png.toByteArray();
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The bytes are registered under the content Uri, so the activity's ContentResolver reads
		// them as the picked image.
		shadowOf(app().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(photo));
		shadowOf(account).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		// The stored icon URL starts as an empty string; a non-empty value means the upload has
		// finished and the session was updated.
		waitUntil(() -> !"".equals(shared.getDatas(app()).getUserInfo().getIconUrl()));

		String url = shared.getDatas(app()).getUserInfo().getIconUrl();
		assertEquals(url, StubServer.store().users.get("u3").iconUrl);
		// The URL must serve back exactly the uploaded bytes.
		assertArrayEquals(photo, fetch(url));

		// back on the home screen, the menu's header shows the new photo (a 3 × 5 picture)
		ImageView header = (ImageView) home.findViewById(R.id.iv_side_header);
		// The header stays empty until the home screen resumes and reloads the picture.
		assertNull(header.getDrawable());
		controller.pause().resume();
		waitUntil(() -> header.getDrawable() instanceof BitmapDrawable);
		Bitmap shown = ((BitmapDrawable) header.getDrawable()).getBitmap();
		// Comparing one "WxH" string shows both dimensions when it fails.
		assertEquals("3x5", shown.getWidth() + "x" + shown.getHeight());
	}

	private static byte[] fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reads one byte at a time until read returns -1 at the end of the stream.
		for (int b; (b = in.read()) >= 0;) {
			out.write(b);
		}
		in.close();
		return out.toByteArray();
	}

	@Test
	public void thePasswordChangesOnlyWithTheRightOldOne() {
		loginAs("13800000003", "123456");
		UserAccountManageActivity account = open(UserAccountManageActivity.class,
				new Intent(app(), UserAccountManageActivity.class));
		type(account, R.id.et_old_pwd, "111111");
		type(account, R.id.et_new_pwd, "abcdef");
		click(account, R.id.btn_change_pwd);
		waitForToast("原密码错误");
		// The wrong old password is refused by the server, and the stored password is unchanged.
		assertEquals("123456", StubServer.store().users.get("u3").password);

		// The new-password field still holds the value typed above; only the old password is
		// corrected.
		type(account, R.id.et_old_pwd, "123456");
		click(account, R.id.btn_change_pwd);
		waitForToast(account.getString(R.string.account_pwd_success));
		assertEquals("abcdef", StubServer.store().users.get("u3").password);
	}

	@Test
	public void logoutEndsTheSessionAndOpensLogin() {
		String token = loginAs("13800000003", "123456").getUserToken();
		UserAccountManageActivity account = open(UserAccountManageActivity.class,
				new Intent(app(), UserAccountManageActivity.class));
		click(account, R.id.btn_logout);

		assertEquals(LoginActivity.class.getName(), started(account).getComponent().getClassName());
		// Logging out clears the token on the device and also removes the session from the server.
		assertNull(shared.getUserToken(app()));
		assertFalse(StubServer.store().sessions.containsKey(token));
	}

	@Test
	public void theVersionCheckSaysUpToDateOrShowsTheNewerVersion() {
		HomePageActivity home = home("13800000003");
		click(home, R.id.imb_side_setting);
		click(home, R.id.btn_settings_check);
		waitForToast(home.getString(R.string.settings_newest));

		// Adding version 1.1 to the "versions" table turns the next check from up to date into an
		// offer of a newer version.
		Map<String, Object> newer = new LinkedHashMap<String, Object>();
		newer.put("versionNum", "1.1");
		newer.put("remark", "修复了若干问题");
		StubServer.store().table("versions", "1").add(newer);
		click(home, R.id.btn_settings_check);
		// A ProgressDialog, itself an AlertDialog, shows while the check runs. The wait ends once
		// the latest alert dialog is something else.
		waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 1.1", shadowOf(dialog).getTitle().toString());
		assertEquals("修复了若干问题", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void theUserAgreementLoadsTheUrlTheServerGives() {
		HomePageActivity home = home("13800000003");
		click(home, R.id.imb_side_setting);
		click(home, R.id.btn_settings_agreement);
		Intent next = started(home);
		// The "type" extra selects which agreement page the web screen asks the server for.
		assertEquals("3", next.getStringExtra("type"));

		CommonWebViewActivity page = open(CommonWebViewActivity.class, next);
		WebView web = (WebView) page.findViewById(R.id.wv_disclaimer);
		waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
		// The web view loads the URL the server returned, which ends with the page for type 3.
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/satellitePage/3.html"));
	}
}
