/*
 * Covers two side-menu screens of the accountant: the reason list, with its add screen and
 * long-press delete, and the feedback screen. Each test first waits for the screen's initial load
 * request. It then checks that an empty entry is refused with a toast and no request, and that a
 * filled one reaches the StubServer store and shows in the list.
 */
package com.welnovo.cw.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.welnovo.cw.R;
import com.welnovo.cw.activity.AddReasonActivity;
import com.welnovo.cw.activity.HomePageActivity;
import com.welnovo.cw.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Reasons (menu "reason manager") and feedback (menu "opinion"). */
public class ReasonTest extends ManageTestBase {

	@Test
	public void addsAReasonRefusingAnEmptyOneAndDeletesItAfterConfirming() {
		HomePageActivity screen = openMenu(R.id.tvReasonManager);
		// Waiting for the first load fixes a known starting point for the later request counts.
		waitUntil(() -> StubServer.requests("getParticularsMatter.json").size() == 1);
		screen.findViewById(R.id.right_menu).performClick();
		// The right menu starts the add screen; Robolectric does not launch it, so its intent is
		// taken and replayed into a built AddReasonActivity.
		Intent add = shadowOf(screen).getNextStartedActivity();
		assertEquals(AddReasonActivity.class.getName(), add.getComponent().getClassName());

		AddReasonActivity adding = Robolectric.buildActivity(AddReasonActivity.class, add).setup().get();
		adding.findViewById(R.id.btn_save_reason).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) adding.findViewById(R.id.et_add_reason)).setText("差旅报销");
		adding.findViewById(R.id.btn_save_reason).performClick();
		waitUntil(adding::isFinishing);
		// Exactly one update request is sent, for the non-empty save only.
		assertEquals(1, StubServer.requests("updateParticularsMatter.json").size());

		// Pausing and resuming the home screen precedes the wait for the reasons list to show the
		// new entry.
		home.pause().resume();
		final ListView list = (ListView) screen.findViewById(R.id.lv_reasons);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// This list is a plain ListView, not a pull-to-refresh one, so row 0 is the reason string
		// itself.
		assertEquals("差旅报销", list.getAdapter().getItem(0));

		// The long-press listener is called directly with a null view; the negative answer must
		// send no delete request.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0, StubServer.requests("delParticularsMatter.json").size());
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		answer(DialogInterface.BUTTON_POSITIVE);
		waitUntil(() -> list.getAdapter().getCount() == 0);
		// The positive answer deletes the reason, and both the list and organisation o2's reasons
		// table end up empty.
		assertTrue(StubServer.store().table("reasons", "o2").isEmpty());
	}

	@Test
	public void sendsFeedbackThatTheListThenShowsAndRefusesAnEmptyOne() {
		HomePageActivity screen = openMenu(R.id.tvOpinion);
		waitUntil(() -> StubServer.requests("getUserFeedback.json").size() == 1);
		screen.findViewById(R.id.btn_send_opinion).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(0, StubServer.requests("updateUserFeedback.json").size());

		((EditText) screen.findViewById(R.id.et_opinion)).setText("希望能导出凭证");
		screen.findViewById(R.id.btn_send_opinion).performClick();
		final ListView list = list(R.id.lv_opinion);
		// The feedback list is a pull-to-refresh one, so its two rows are the hint and the new
		// feedback.
		waitUntil(() -> list.getAdapter().getCount() == 2);
		// The row text is the content, then a line break, then more text, so only the prefix is
		// compared.
		assertTrue(((String) list.getAdapter().getItem(1)).startsWith("希望能导出凭证\n"));
		assertEquals("希望能导出凭证", StubServer.store().table("feedback", "u3").get(0).get("content"));
	}
}
