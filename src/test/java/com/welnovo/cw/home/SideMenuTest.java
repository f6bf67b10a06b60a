/*
 * Checks the side menu of HomePageActivity. The visible groups and the first content depend on who
 * logs in. Each menu entry opens the menu, swaps the fragment in content_frame, sets the title and
 * closes the menu. Back opens a confirm dialog, and the screen finishes only after the positive
 * button.
 */
package com.welnovo.cw.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;

import com.welnovo.cw.R;
import com.welnovo.cw.activity.HomePageActivity;
import com.welnovo.cw.activity.UserAccountManageActivity;
import com.welnovo.cw.fragment.BacklogMattersFragment;
import com.welnovo.cw.fragment.ChangeCompanyFragment;
import com.welnovo.cw.fragment.HomePageFragment;
import com.welnovo.cw.fragment.OpeningBalanceFragment;
import com.welnovo.cw.fragment.ReasonManagerFragment;
import com.welnovo.cw.fragment.StatementsFragment;
import com.welnovo.cw.fragment.SubjectFragment;
import com.welnovo.cw.fragment.UDZOrganizationManageFragment;
import com.welnovo.cw.fragment.VoucherManageFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The side menu's groups per unit type and role; an entry switches content and title. */
public class SideMenuTest extends HomeScreens {

	/**
	 * Three characters, one per group in this order: for example, "101" means the first and third
	 * groups are visible.
	 */
	private static String groups(HomePageActivity home) {
		String shown = "";
		for (int id : new int[] { R.id.llZtManagerMenu, R.id.llStaffManagerMenu, R.id.llAccountingMenu }) {
			shown += home.findViewById(id).getVisibility() == View.VISIBLE ? "1" : "0";
		}
		return shown;
	}

	@Test
	public void groupsAndFirstContentFollowTheUnitTypeAndRoles() {
		// agency admin: the agency's management only, which is also the first content
		HomePageActivity admin = home("13800000001");
		assertEquals("100", groups(admin));
		assertTrue(content(admin) instanceof UDZOrganizationManageFragment);
		// agency accountant: management and accounting, the home feed first
		HomePageActivity accountant = home("13800000002");
		assertEquals("101", groups(accountant));
		assertTrue(content(accountant) instanceof HomePageFragment);
		// a small business's accountant: accounting only
		HomePageActivity sme = home("13800000003");
		assertEquals("001", groups(sme));
		assertTrue(content(sme) instanceof HomePageFragment);
		assertEquals("示例商贸有限公司", ((android.widget.TextView) sme.findViewById(R.id.tvCurrentZtName)).getText().toString());
	}

	@Test
	public void anEntrySwitchesTheContentAndTheTitleAndShowsTheContent() {
		HomePageActivity home = home("13800000002");
		// Each row holds the view to click, the fragment class expected and the title expected.
		// The last row returns to the feed, titled with the organisation name.
		Object[][] entries = {
				{ R.id.rl_current_zt, ChangeCompanyFragment.class, "切换账套" },
				{ R.id.tvBacklogMatters, BacklogMattersFragment.class, "待处理业务" },
				{ R.id.tvProofManage, VoucherManageFragment.class, "凭证管理" },
				{ R.id.tvStatements, StatementsFragment.class, "财务报表" },
				{ R.id.tvReasonManager, ReasonManagerFragment.class, "原因管理" },
				{ R.id.tvHomePage, HomePageFragment.class, "示例代账公司" } };
		for (Object[] entry : entries) {
			click(home.findViewById(R.id.left_menu));
			assertTrue(home.findViewById(R.id.menu_frame).isShown());
			click(home.findViewById((Integer) entry[0]));
			// settle lets any reply the entry asked for be handled before the content is checked.
			settle();
			assertEquals(entry[1], content(home).getClass());
			assertEquals(entry[2], title(home));
			assertFalse(home.findViewById(R.id.menu_frame).isShown());
		}
		// o1 is balanced, so the stand-in's status says its chart is set up: 科目设置 opens the opening balances
		click(home.findViewById(R.id.tvSubjectSettings));
		settle();
		assertEquals(OpeningBalanceFragment.class, content(home).getClass());
		assertEquals("期初余额", title(home));
		// the page's own button opens the subjects; the avatar then opens the account screen over them
		click(home.findViewById(R.id.right_btn));
		assertEquals(SubjectFragment.class, content(home).getClass());
		click(home.findViewById(R.id.left_menu));
		click(home.findViewById(R.id.iv_side_header));
		assertEquals(UserAccountManageActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// Starting the account screen leaves the subjects content and the 科目设置 title in place.
		assertEquals(SubjectFragment.class, content(home).getClass());
		assertEquals("科目设置", title(home));
	}

	@Test
	public void backAsksBeforeLeavingAndKeepsTheHomeScreenUntilConfirmed() {
		HomePageActivity home = home("13800000003");
		// A full key press, down then up. It only raises the dialog, and the screen stays open.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(home.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(home.isFinishing());
	}
}
