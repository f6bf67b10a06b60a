/*
 * Tests the studio admin's invitation screen. Contacts answers any query of the contacts provider
 * with three fixed phone rows. chooseRole logs in, opens the screen, taps a way and then a role in
 * the dialog that way opens. Each test then follows the started intents into the picker, message
 * or QR screen and checks the StubServer's requests and SMS log. The WeChat way always ends with
 * the toast saying WeChat is not installed.
 */
package com.welnovo.cw.staff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ImageView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welnovo.cw.AppTest;
import com.welnovo.cw.R;
import com.welnovo.cw.activity.GetPhoneContactActivity;
import com.welnovo.cw.activity.NewMessageActivity;
import com.welnovo.cw.activity.UDZInvitationOptionsActivity;
import com.welnovo.cw.stub.StubServer;
import com.welnovo.cw.view.UDZInvitationOptionsDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

/** Inviting staff from the staff list's "invite" screen: by SMS to phone contacts, by QR code and WeChat. */
public class InvitationTest extends AppTest {

	/** The device's contacts: 周七 with two numbers, and one with no number. */
	public static class Contacts extends QueryOnlyProvider {

		/**
		 * Ignores the uri, selection and sort order and fills a MatrixCursor with the caller's
		 * projection. Two rows share contact id 7 with different numbers, and the third has an
		 * empty number; the picker test expects just one listed contact from these.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(projection);
			Object[][] rows = { { "7", "周七", "139 1111 2222" }, { "7", "周七", "010-12345678" }, { "8", "无号码", "" } };
			for (Object[] row : rows) {
				MatrixCursor.RowBuilder b = cursor.newRow();
				b.add(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, row[0]);
				b.add(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, row[1]);
				b.add(ContactsContract.CommonDataKinds.Phone.NUMBER, row[2]);
			}
			return cursor;
		}
	}

	/**
	 * Invitation screen built last, read for the activities it starts and its fields.
	 */
	private UDZInvitationOptionsActivity invite;

	/** The invitation screen, then one of its ways (weChat or message) and a role in the dialog. */
	private void chooseRole(int way, int role) {
		loginAs("13800000006", "123456");
		// the image loader keeps its images on disk from test to test: without them the screen fetches its own
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().clearDiskCache();
		}
		invite = Robolectric.buildActivity(UDZInvitationOptionsActivity.class).setup().get();
		invite.findViewById(way).performClick();
		// Waits until the latest dialog both exists and is showing, since the way's dialog may
		// appear only after the click returns.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(role).performClick();
	}

	@Test
	public void invitesPickedPhoneContactsBySms() {
		// Registers the fake provider under the contacts authority and grants READ_CONTACTS, so
		// the picker can query it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		chooseRole(R.id.message, R.id.invitationAccount);
		Intent toPicker = shadowOf(invite).getNextStartedActivity();
		// The SMS way passes invitation 2 and the registration URL, which ends in mode=1 for this
		// role.
		assertEquals(2, toPicker.getIntExtra("invitation", 0));
		String url = toPicker.getStringExtra("url");
		assertTrue(url, url.endsWith("/invite.html?org=o3&inviter=u6&mode=1"));

		GetPhoneContactActivity picker = Robolectric.buildActivity(GetPhoneContactActivity.class, toPicker).setup().get();
		ListView contacts = (ListView) picker.findViewById(R.id.phoneContactList);
		// The three cursor rows are reduced to a single listed contact.
		assertEquals(1, contacts.getAdapter().getCount());
		shadowOf(contacts).performItemClick(0);
		picker.findViewById(R.id.btn_ok).performClick();
		Intent toMessage = shadowOf(picker).getNextStartedActivity();

		NewMessageActivity message = Robolectric.buildActivity(NewMessageActivity.class, toMessage).setup().get();
		message.findViewById(R.id.sendMsg).performClick();
		List<Map<String, Object>> sent = StubServer.store().smsLog;
		waitUntil(() -> !sent.isEmpty());
		assertEquals(1, sent.size());
		// The spaced number 139 1111 2222 is sent as 13911112222, so the mobile number was chosen
		// and the other number dropped.
		assertEquals("13911112222", sent.get(0).get("mobile"));
		String text = (String) sent.get(0).get("text");
		// The message starts with the inviter's name followed by the send_msg string, and it
		// contains the link.
		assertTrue(text, text.startsWith("孙主任" + message.getString(R.string.send_msg)) && text.contains(url));
		assertEquals("2", StubServer.requests("/sendSms.json").get(0).param("role"));
	}

	@Test
	public void eachWayTappedBeforeTheFirstLinkGetsItsOwnLink() {
		loginAs("13800000006", "123456");
		invite = Robolectric.buildActivity(UDZInvitationOptionsActivity.class).setup().get();
		// Both ways are tapped before any link arrives, and each opens its own dialog; choosing a
		// role in both must start exactly one activity, whose URL ends in mode=1.
		invite.findViewById(R.id.weChat).performClick();
		invite.findViewById(R.id.message).performClick();
		for (Dialog way : shownDialogs(UDZInvitationOptionsDialog.class, 2)) {
			way.findViewById(R.id.invitationBoss).performClick();
		}
		String url = shadowOf(invite).getNextStartedActivity().getStringExtra("url");
		assertTrue(url, url.endsWith("&mode=1"));
		// No second activity is started; the WeChat way shows only the toast.
		assertNull(shadowOf(invite).getNextStartedActivity());
		assertEquals("您手机上没有安装微信，请下载", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void showsTheQrCodeAndFindsNoWeChatToShareTo() {
		chooseRole(R.id.weChat, R.id.invitationEmployee);
		ImageView qr = (ImageView) invite.findViewById(R.id.dimension);
		waitUntil(() -> qr.getDrawable() != null);
		// The QR image is fetched from a file path built from the organisation, the inviter and
		// the number 1.
		assertFalse(StubServer.requests("/files/qr-o3-u6-1.png").isEmpty());
		// inviteUrl is read by reflection; for the QR way it ends in qr=1 rather than a mode.
		String link = ReflectionHelpers.getField(invite, "inviteUrl");
		assertTrue(link, link.endsWith("/invite.html?org=o3&inviter=u6&qr=1"));
		// The registerUrl request for the employee role carries mode 2.
		assertEquals("2", StubServer.requests("/registerUrl.json").get(0).param("mode"));
		assertEquals("您手机上没有安装微信，请下载", ShadowToast.getTextOfLatestToast());
	}
}
