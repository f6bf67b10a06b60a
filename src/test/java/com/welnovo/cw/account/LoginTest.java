/*
 * Starts LoginActivity with the launcher's intent and drives it through the helpers in Screens. It
 * checks where each path leads: the home screen with a role-dependent menu, the SMS-code step
 * after a wrong password, local refusals of bad input, a trial login by role, registration, a
 * password reset and the exit prompt. StubServer's request log proves when no request was sent.
 * Its smsCodes map supplies the codes a user would receive.
 */
package com.welnovo.cw.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.welnovo.cw.R;
import com.welnovo.cw.activity.CommonWebViewActivity;
import com.welnovo.cw.activity.ForgetPasswordActivtiy;
import com.welnovo.cw.activity.HomePageActivity;
import com.welnovo.cw.activity.LoginActivity;
import com.welnovo.cw.activity.RegisteredActivity;
import com.welnovo.cw.fragment.HomePageFragment;
import com.welnovo.cw.stub.StubServer;
import com.welnovo.cw.utils.Sharedpreferences;
import com.welnovo.cw.view.CommonChooseDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The login screen's jobs, from LoginActivity as the launcher starts it. */
public class LoginTest extends Screens {

	private final Sharedpreferences shared = new Sharedpreferences();

	@Test
	public void loginStoresTheSessionAndOpensHomeWithTheMenuOfTheUsersRoles() {
		LoginActivity login = launchLogin();
		submitLogin(login, "13800000003", "123456");

		Intent next = started(login);
		assertEquals(HomePageActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());
		// The session the server keeps under the token stored on the device belongs to this
		// account's user.
		assertEquals("u3", StubServer.store().sessions.get(shared.getUserToken(app())).userId);
		HomePageActivity home = open(HomePageActivity.class, next);
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomePageFragment);
		// The side menu follows the user's roles: the accounting section is shown and the manager
		// section is gone.
		assertEquals(View.VISIBLE, home.findViewById(R.id.llAccountingMenu).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.llZtManagerMenu).getVisibility());
	}

	@Test
	public void startsOnAWifiOnlyDeviceWithoutAskingForANetwork() {
		ConnectivityManager net = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no mobile network and only Wi-Fi connected, the form must appear and no network
		// alert dialog may open.
		shadowOf(net).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(net).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		LoginActivity login = launchLogin();
		assertTrue(login.findViewById(R.id.username).isShown());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aWrongPasswordShowsTheServersMessageThenTheCodeIsRequired() {
		LoginActivity login = launchLogin();
		submitLogin(login, "13800000001", "654321");
		waitForToast("密码错误，请输入短信验证码");
		assertFalse(login.isFinishing());
		// After a wrong password the code row is shown, and the screen stays open.
		assertEquals(View.VISIBLE, login.findViewById(R.id.ll_identifying_code).getVisibility());

		submitLogin(login, "13800000001", "123456");
		assertEquals(login.getString(R.string.input_code), ShadowToast.getTextOfLatestToast());
		// The second submit is refused on the device for lack of a code, so the server still saw
		// only one login request.
		assertEquals(1, StubServer.requests("/login.json").size());

		// The code is read from the server's smsCodes map, as the user would receive it by SMS.
		type(login, R.id.identifying_code, StubServer.store().smsCodes.get("13800000001"));
		click(login, R.id.submit);
		assertEquals(HomePageActivity.class.getName(), started(login).getComponent().getClassName());
	}

	@Test
	public void emptyShortOrLongInputIsRefusedBeforeAnyRequest() {
		LoginActivity login = launchLogin();
		// Each row holds a mobile number, a password and the expected toast: empty number, empty
		// password, 2 characters and 13 characters.
		String[][] cases = { { "", "123456", login.getString(R.string.phone_num) },
				{ "13800000001", "", login.getString(R.string.pwd) },
				{ "13800000001", "12", login.getString(R.string.pwd_less_than_three) },
				{ "13800000001", "1234567890123", login.getString(R.string.pwd_more_than_twelve) } };
		for (String[] c : cases) {
			submitLogin(login, c[0], c[1]);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		// Settling first lets any request that had been sent arrive before the test checks that
		// none was.
		settle();
		assertTrue(StubServer.requests("/login.json").isEmpty());
	}

	@Test
	public void trialLoginOffersFourRolesAndLogsInAsTheChosenOne() {
		LoginActivity login = launchLogin();
		// The trial entry opens a CommonChooseDialog listing four roles.
		click(login, R.id.swim);
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CommonChooseDialog);
		Dialog chooser = ShadowDialog.getLatestDialog();
		ListView roles = (ListView) chooser.findViewById(R.id.lv_choose);
		assertEquals(4, roles.getAdapter().getCount());
		assertEquals("代账公司会计", roles.getAdapter().getItem(1));

		// Clicking position 1, the accounting-company accountant, logs in as user u2.
		roles.performItemClick(null, 1, 1);
		assertEquals(HomePageActivity.class.getName(), started(login).getComponent().getClassName());
		assertEquals("u2", shared.getUserId(app()));
	}

	@Test
	public void registerWithTheSmsCodeLandsOnTheHomeScreen() {
		LoginActivity login = launchLogin();
		click(login, R.id.register);
		RegisteredActivity register = open(RegisteredActivity.class, started(login));
		type(register, R.id.your_phone, "13900000009");
		click(register, R.id.get_code);
		waitUntil(() -> StubServer.store().smsCodes.containsKey("13900000009"));
		// A code that was not issued must be refused with the server's message before the real
		// code is typed.
		type(register, R.id.input_code, "000000");
		type(register, R.id.set_pwd, "abc123");
		click(register, R.id.submit);
		waitForToast("验证码错误");

		type(register, R.id.input_code, StubServer.store().smsCodes.get("13900000009"));
		click(register, R.id.submit);
		Intent next = started(register);
		assertEquals("13900000009", shared.getDatas(app()).getUserInfo().getMobile());
		HomePageActivity home = open(HomePageActivity.class, next);
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomePageFragment);
	}

	@Test
	public void theTermsLinkOpensTheAgreementPage() {
		LoginActivity login = launchLogin();
		click(login, R.id.register);
		RegisteredActivity register = open(RegisteredActivity.class, started(login));
		click(register, R.id.terms);

		Intent page = started(register);
		assertEquals(CommonWebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("3", page.getStringExtra("type"));
		assertEquals("用户协议", page.getStringExtra("title"));
	}

	@Test
	public void aForgottenPasswordIsResetThenTheNewOneLogsIn() {
		LoginActivity login = launchLogin();
		click(login, R.id.forget_pwd);
		ForgetPasswordActivtiy reset = open(ForgetPasswordActivtiy.class, started(login));
		type(reset, R.id.your_phone, "13800000004");
		click(reset, R.id.get_code);
		waitUntil(() -> StubServer.store().smsCodes.containsKey("13800000004"));
		type(reset, R.id.input_code, StubServer.store().smsCodes.get("13800000004"));
		type(reset, R.id.set_pwd, "654321");
		click(reset, R.id.submit);
		// The reset screen closes itself once the new password is saved; the original login screen
		// is then reused with it.
		waitUntil(reset::isFinishing);

		submitLogin(login, "13800000004", "654321");
		assertEquals(HomePageActivity.class.getName(), started(login).getComponent().getClassName());
	}

	@Test
	public void backAsksWhetherToExit() {
		LoginActivity login = launchLogin();
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Both the down and the up event are sent, so the activity sees a complete back press.
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		assertEquals(login.getString(R.string.exit_system), shadowOf(ask).getMessage().toString());
		assertFalse(login.isFinishing());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The button's click is posted, so the looper must run before the activity is finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(login.isFinishing());
	}
}
