/*
 * Robolectric tests of inviting members, logged in as the admin u1 of o1. They create an account
 * hand to hand in the department 销售部 and check the QR code each invitation screen loads and the
 * link it keeps. They also check what sharing does when WeChat is missing, and when the invite
 * code cannot be fetched. showsTheQrCode() checks that the image arrived from the stub server's
 * file path for that type and that the screen kept the matching link.
 */
package com.welnovo.cw.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.EditText;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welnovo.cw.R;
import com.welnovo.cw.activity.HandToHandContactActivity;
import com.welnovo.cw.activity.InvitationActivity;
import com.welnovo.cw.activity.InvitationOptionsActivity;
import com.welnovo.cw.stub.Store;
import com.welnovo.cw.stub.StubServer;
import com.welnovo.cw.view.InvitationOptionsDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Inviting members: an account made hand to hand, the QR codes, sharing with no WeChat. */
public class InviteTest extends ContactScreens {

	@Test
	public void makesAnAccountHandToHandAndShowsTheInvitationCodes() {
		loginAs("13800000001", "123456");
		// the image loader keeps its images on disk from test to test: without them the screen fetches its own
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().clearDiskCache();
		}
		InvitationOptionsActivity options = open(InvitationOptionsActivity.class, new Intent());
		// The options screen shows the type-1 code.
		showsTheQrCode(options, R.id.dimension, 1);
		options.findViewById(R.id.handInHand).performClick();
		HandToHandContactActivity hand = open(HandToHandContactActivity.class, next(options));
		((EditText) hand.findViewById(R.id.account_num)).setText("13900000009");
		((EditText) hand.findViewById(R.id.account_pwd)).setText("654321");
		((EditText) hand.findViewById(R.id.account_name)).setText("孙员工");
		// Index 1 in the department picker is 销售部, the department the new member must end up in.
		pickDepartment(hand, 1);
		// After this box is ticked, o1's first authority row is expected with type 3.
		hand.findViewById(R.id.subject_opened).performClick();
		hand.findViewById(R.id.save).performClick();
		waitUntil(hand::isFinishing);
		// Saving the new account finishes the options screen as well as the hand-to-hand screen.
		assertTrue(options.isFinishing());
		Store.User sun = StubServer.store().userByMobile("13900000009");
		assertEquals("o1", sun.unitId);
		assertEquals("654321", sun.password);
		assertEquals(1, sun.role.employee);
		assertEquals(3, StubServer.store().table("authority", "o1").get(0).get("type"));
		String departmentId = (String) StubServer.store().table("departmentEmployee", "o1").get(0).get("departmentId");
		assertEquals("销售部", StubServer.store().row("department", "o1", departmentId).get("name"));

		InvitationActivity code = open(InvitationActivity.class, new Intent());
		// The invitation screen shows the type-2 code.
		showsTheQrCode(code, R.id.mIvQRCode, 2);
		code.findViewById(R.id.btn_share_friends).performClick();
		// Sharing with friends raises a toast because no WeChat package is installed on the test
		// device.
		assertEquals("您手机上没有安装微信，请下载", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eachWayTappedGetsItsOwnLinkAndNoCodeIsShared() {
		loginAs("13800000001", "123456");
		InvitationOptionsActivity options = open(InvitationOptionsActivity.class, new Intent());
		// WeChat, then the message before WeChat's link has come
		options.findViewById(R.id.weChat).performClick();
		options.findViewById(R.id.message).performClick();
		// Both taps opened a choice dialog. The first helper waits for the two dialogs, and the
		// employee choice is then tapped in each.
		for (Dialog way : shownDialogs(InvitationOptionsDialog.class, 2)) {
			way.findViewById(R.id.invitationEmployee).performClick();
		}
		String url = next(options).getStringExtra("url");
		// Only one screen is started, and its link ends in &mode=1. The other way ends in the
		// toast about WeChat not being installed.
		assertTrue(url, url.endsWith("&mode=1"));
		assertNull(next(options));
		assertEquals("您手机上没有安装微信，请下载", ShadowToast.getTextOfLatestToast());

		// the session has ended, so the invite code cannot be had; WeChat is there
		StubServer.store().sessions.clear();
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		// The WeChat package is installed so that sharing is not stopped by the missing app, and
		// the failed invite code is what blocks it.
		shadowOf(app().getPackageManager()).installPackage(weChat);
		InvitationActivity code = open(InvitationActivity.class, new Intent());
		waitUntil(() -> "邀请码获取失败".equals(ShadowToast.getTextOfLatestToast()));
		// The toasts are reset so that the next check proves the share click raised the failure
		// toast itself.
		ShadowToast.reset();
		code.findViewById(R.id.btn_share_circle).performClick();
		assertEquals("邀请码获取失败", ShadowToast.getTextOfLatestToast());
	}

	/** The screen shows the QR code of that type, loaded from its URL, and keeps the link it codes. */
	private static void showsTheQrCode(Activity screen, int view, int type) {
		ImageView image = (ImageView) screen.findViewById(view);
		// The image is loaded asynchronously, so the poll waits for a drawable before checking the
		// request.
		waitUntil(() -> image.getDrawable() != null);
		// The image must have been fetched from the stub path that names o1, the inviter u1 and
		// the code type.
		assertFalse(StubServer.requests("/files/qr-o1-u1-" + type + ".png").isEmpty());
		// The kept link is read from the screen's private field inviteUrl by reflection.
		String link = ReflectionHelpers.getField(screen, "inviteUrl");
		assertTrue(link, link.endsWith("/invite.html?org=o1&inviter=u1&qr=" + type));
	}
}
