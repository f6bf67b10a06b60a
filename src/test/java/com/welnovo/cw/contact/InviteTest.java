package com.welnovo.cw.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.welnovo.cw.R;
import com.welnovo.cw.activity.HandToHandContactActivity;
import com.welnovo.cw.activity.InvitationActivity;
import com.welnovo.cw.activity.InvitationOptionsActivity;
import com.welnovo.cw.stub.Store;
import com.welnovo.cw.stub.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 2: inviting members: an account made hand to hand, the QR codes, sharing with no WeChat. */
public class InviteTest extends ContactScreens {

	@Test
	public void makesAnAccountHandToHandAndShowsTheInvitationCodes() {
		loginAs("13800000001", "123456");
		InvitationOptionsActivity options = open(InvitationOptionsActivity.class, new Intent());
		waitUntil(() -> StubServer.store().files.containsKey("qr-o1-u1-1.png"));
		options.findViewById(R.id.handInHand).performClick();
		HandToHandContactActivity hand = open(HandToHandContactActivity.class, next(options));
		((EditText) hand.findViewById(R.id.account_num)).setText("13900000009");
		((EditText) hand.findViewById(R.id.account_pwd)).setText("654321");
		((EditText) hand.findViewById(R.id.account_name)).setText("孙员工");
		pickDepartment(hand, 1);
		hand.findViewById(R.id.subject_opened).performClick();
		hand.findViewById(R.id.save).performClick();
		waitUntil(hand::isFinishing);
		assertTrue(options.isFinishing());
		Store.User sun = StubServer.store().userByMobile("13900000009");
		assertEquals("o1", sun.unitId);
		assertEquals("654321", sun.password);
		assertEquals(1, sun.role.employee);
		assertEquals(3, StubServer.store().table("authority", "o1").get(0).get("type"));
		String departmentId = (String) StubServer.store().table("departmentEmployee", "o1").get(0).get("departmentId");
		assertEquals("销售部", StubServer.store().row("department", "o1", departmentId).get("name"));

		InvitationActivity code = open(InvitationActivity.class, new Intent());
		waitUntil(() -> StubServer.store().files.containsKey("qr-o1-u1-2.png"));
		settle();
		code.findViewById(R.id.btn_share_friends).performClick();
		assertEquals("您手机上没有安装微信，请下载", ShadowToast.getTextOfLatestToast());
	}
}
