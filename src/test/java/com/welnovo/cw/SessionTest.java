/*
 * Logs in through loginAs, then checks that Sharedpreferences hands back each stored part of the
 * session and that StubServer holds the same token as a live session. A second test calls
 * PersonalRequestHelper.login directly with a wrong password. It shows that the refusal arrives as
 * an ordinary response body whose result code and message the client has to read.
 */
package com.welnovo.cw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.loopj.android.http.TextHttpResponseHandler;
import com.welnovo.cw.http.utils.JsonUtils;
import com.welnovo.cw.net.PersonalRequestHelper;
import com.welnovo.cw.response.BaseStringResponse;
import com.welnovo.cw.stub.StubServer;
import com.welnovo.cw.utils.Sharedpreferences;

import org.apache.http.Header;
import org.junit.Test;

/** The session a login stores, and the login itself against the stand-in. */
public class SessionTest extends AppTest {

	@Test
	public void storedSessionReadsBackTokenUserOrganisationAndRoles() {
		// loginAs returns the Datas of the login answer, so its token can be compared with the one
		// the app saved.
		BaseStringResponse.Datas datas = loginAs("13800000002", "123456");
		Sharedpreferences shared = new Sharedpreferences();

		BaseStringResponse.Datas stored = shared.getDatas(app());
		assertEquals(datas.getUserToken(), shared.getUserToken(app()));
		assertEquals("u2", shared.getUserId(app()));
		assertEquals("李会计", stored.getUserInfo().getName());
		assertEquals("示例代账公司", stored.getOrganization().getOrgName());
		assertEquals("2", stored.getOriginalUnit().getType());
		assertEquals(1, stored.getUserInfo().getRole().getAccounting());
		assertEquals(0, stored.getOriginalUnit().getRole().getAdmin());
		assertEquals(0, shared.ReadIsBalance(app()));
		// The device's token must also be a key in the server's session map, so the client and
		// StubServer agree on the session.
		assertTrue(StubServer.store().sessions.containsKey(shared.getUserToken(app())));
	}

	@Test
	public void wrongPasswordIsAnsweredWithTheServersMessage() {
		// A one-element array lets the anonymous handler hand its result out. Null means no answer
		// yet, which is what waitUntil polls on.
		final String[] answer = new String[1];
		PersonalRequestHelper.getInstance().login("13800000001", "wrong", "", new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				answer[0] = responseString;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Storing an empty string on failure ends the wait as well, instead of leaving the
				// test polling.
				answer[0] = "";
			}
		});
		waitUntil(() -> answer[0] != null);

		// A wrong password is not an HTTP failure: the body comes through onSuccess with its
		// success flag false.
		BaseStringResponse response = JsonUtils.fromJson(answer[0], BaseStringResponse.class);
		assertFalse(response.isSuccess());
		assertEquals(4, response.getResultCode());
		assertEquals("密码错误，请输入短信验证码", response.getMessage());
	}
}
