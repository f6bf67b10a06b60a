/*
 * Robolectric tests of o1's departments and contacts, as the admin sees them. The tests add a
 * department and fill it through the contact picker, then edit a contact's roles, department and
 * approval limit and delete the contact. They also check the picker's ordering and search, and
 * that a save is refused for a mobile number another contact holds. Each test checks the outcome
 * in the stub store's tables and users.
 */
package com.welnovo.cw.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnovo.cw.R;
import com.welnovo.cw.activity.AddContactActivity;
import com.welnovo.cw.activity.CantactDetailActivity;
import com.welnovo.cw.activity.ContactDetailActivity;
import com.welnovo.cw.activity.DeptMemberActivity;
import com.welnovo.cw.activity.HomePageActivity;
import com.welnovo.cw.adapter.ContactAdapter;
import com.welnovo.cw.adapter.DeptMemberAdapter;
import com.welnovo.cw.fragmnet.ContactFragment;
import com.welnovo.cw.fragmnet.OrganizationFragment;
import com.welnovo.cw.pulltorefresh.library.PullToRefreshListView;
import com.welnovo.cw.response.ContactListResponse;
import com.welnovo.cw.response.ContactListResponse.DepartmentEmployees;
import com.welnovo.cw.stub.Store;
import com.welnovo.cw.stub.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** The organisation's departments and contacts; members, details with departments, deleting. */
public class ContactsTest extends ContactScreens {

	@Test
	public void addsADepartmentItsMembersAndItsPrincipal() {
		HomePageActivity home = host(new OrganizationFragment());
		ListView departments = (ListView) home.findViewById(R.id.organization_lv);
		// Two departments exist at the start. The one added through the dialog becomes the third,
		// at position 2, which the click then opens.
		waitUntil(() -> departments.getAdapter().getCount() == 2);
		home.findViewById(R.id.organization_btn_add).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit_email)).setText("行政部");
		dialog.findViewById(R.id.confirm).performClick();
		waitUntil(() -> departments.getAdapter().getCount() == 3);
		departments.performItemClick(null, 2, 2);

		DeptMemberActivity dept = open(DeptMemberActivity.class, next(home));
		dept.findViewById(R.id.menu_text).performClick();
		Intent toPicker = next(dept);
		// The member screen opens the contact picker with type 5.
		assertEquals(5, toPicker.getIntExtra("type", 0));
		AddContactActivity pick = open(AddContactActivity.class, toPicker);
		pickAll(pick);
		// The picker answers with result code 250, and the member screen is handed that same code.
		assertEquals(250, shadowOf(pick).getResultCode());
		shadowOf(dept).receiveResult(toPicker, 250, shadowOf(pick).getResultIntent());

		ExpandableListView groups = (ExpandableListView) dept.findViewById(R.id.deptmember_elv);
		DeptMemberAdapter members = (DeptMemberAdapter) groups.getExpandableListAdapter();
		// Group 0 holds the principals and group 1 the members. Both picked contacts start in
		// group 1.
		waitUntil(() -> members.getChildrenCount(1) == 2);
		assertEquals(0, members.getChildrenCount(0));
		// 王管理 becomes the principal: the principals' group holds them, the members' the other
		View row = members.getChildView(1, 1, false, null, groups);
		assertEquals("王管理", ((TextView) row.findViewById(R.id.list_item_dm_tv_title)).getText().toString());
		row.findViewById(R.id.list_item_dm_btn_role).performClick();
		waitUntil(() -> members.getChildrenCount(0) == 1);
		assertEquals("u1", ((DepartmentEmployees) members.getChild(0, 0)).getUserBaseInfo().getId());
		assertEquals("李会计", ((DepartmentEmployees) members.getChild(1, 0)).getUserBaseInfo().getName());
		// Both picked contacts are stored as department-employee rows of o1, so the principal
		// change must not add a third row.
		assertEquals(2, StubServer.store().table("departmentEmployee", "o1").size());
	}

	@Test
	public void listsContactsSavesOneWithDepartmentsAndDeletesIt() {
		HomePageActivity home = host(new ContactFragment());
		ListView list = (ListView) home.findViewById(R.id.contactList);
		// This list has no header view: its four items are L, 李会计, W and 王管理.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		ContactAdapter contacts = (ContactAdapter) list.getAdapter();
		assertEquals("L", contacts.getItem(0).getInitial());
		assertEquals("李会计", contacts.getItem(1).getName());
		assertEquals("王管理", contacts.getItem(3).getName());
		home.findViewById(R.id.right_menu).performClick();
		CantactDetailActivity blank = open(CantactDetailActivity.class, next(home));
		// A blank contact screen offers three role choices.
		assertEquals(3, ((GridView) blank.findViewById(R.id.contact_invitation_options)).getAdapter().getCount());

		ContactDetailActivity detail = open(ContactDetailActivity.class, new Intent().putExtra("id", "u2"));
		TextView name = (TextView) detail.findViewById(R.id.account_name);
		waitUntil(() -> "李会计".equals(name.getText().toString()));
		GridView roles = (GridView) detail.findViewById(R.id.contact_invitation_options);
		waitUntil(() -> roles.getChildCount() == 3);
		String shown = "";
		for (int i = 0; i < 3; i++) {
			CheckBox role = (CheckBox) roles.getChildAt(i);
			shown += role.getText() + (role.isChecked() ? "✓ " : " ");
		}
		// The roles are read from the grid's children in order. u2 starts as accountant only.
		assertEquals("员工 会计✓ 老板 ", shown);
		// Position 2, the boss role, is ticked. Because the accountant role stays ticked, the
		// saved user ends with both roles set to 1.
		shadowOf(roles).performItemClick(2);
		pickDepartment(detail, 0);
		CheckBox approval = (CheckBox) detail.findViewById(R.id.reimbursement_approval_opened);
		// The checkbox is set pressed before the click, as a touch would leave it.
		approval.setPressed(true);
		approval.performClick();
		detail.findViewById(R.id.approval_clicked).performClick();
		Dialog limit = ShadowDialog.getLatestDialog();
		((EditText) limit.findViewById(R.id.edit_email)).setText("500");
		limit.findViewById(R.id.confirm).performClick();
		detail.findViewById(R.id.save).performClick();
		waitUntil(detail::isFinishing);
		Map<String, Object> member = StubServer.store().table("departmentEmployee", "o1").get(0);
		// Department index 0 was picked, so the member row points at the department named 财务部.
		assertEquals("财务部", StubServer.store().row("department", "o1", (String) member.get("departmentId")).get("name"));
		List<Map<String, Object>> authority = StubServer.store().table("authority", "o1");
		assertEquals(1, authority.size());
		assertEquals("500.00", authority.get(0).get("maxMoney"));
		Store.User li = StubServer.store().users.get("u2");
		assertEquals(1, li.role.accounting);
		assertEquals(1, li.role.boss);

		// Reopening the same contact must show the saved department and limit, loaded back from
		// the store.
		ContactDetailActivity again = open(ContactDetailActivity.class, new Intent().putExtra("id", "u2"));
		TextView department = (TextView) again.findViewById(R.id.account_department);
		waitUntil(() -> "财务部".equals(department.getText().toString()));
		assertEquals("500.00", ((TextView) again.findViewById(R.id.approval_show)).getText().toString());
		again.findViewById(R.id.right_menu).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		waitUntil(again::isFinishing);
		// Deleting removes o1 from the user's organisations and clears the user's department rows,
		// while the user record itself stays.
		assertFalse(li.orgIds.contains("o1"));
		assertTrue(StubServer.store().table("departmentEmployee", "o1").isEmpty());
	}

	@Test
	public void pickerListsDigitNamesLastAndOpensTheSearchedContact() {
		Store store = StubServer.store();
		store.user("u90", "13900000000", "123456", "8号技师", new Store.Role(0, 0), store.orgs.get("o1"));
		// Two more users of o1 are added, with names that begin with digits.
		store.user("u91", "13900000001", "123456", "007特工", new Store.Role(0, 0), store.orgs.get("o1"));
		loginAs("13800000001", "123456");
		AddContactActivity pick = open(AddContactActivity.class, new Intent());
		ListView list = ((PullToRefreshListView) pick.findViewById(R.id.contactList)).getRefreshableView();
		// Eight items: the header view, L, 李会计, W, 王管理, "#", 8号技师 and 007特工.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 8);
		String shown = "";
		for (int i = 1; i < 8; i++) {
			ContactListResponse.Datas entry = (ContactListResponse.Datas) list.getAdapter().getItem(i);
			// A letter header has no name, so its initial is shown. The loop starts at 1 to skip
			// the header view.
			shown += (entry.getName() == null ? entry.getInitial() : entry.getName()) + " ";
		}
		// Names that begin with digits go under "#" after the letters. Within that group, 8号技师
		// comes before 007特工.
		assertEquals("L 李会计 W 王管理 # 8号技师 007特工 ", shown);
		((EditText) pick.findViewById(R.id.contact_search)).setText("王");
		// Searching "王" leaves two items, and position 1 is 王管理, whose id u1 goes to the detail
		// screen.
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 1, 0);
		assertEquals("u1", next(pick).getStringExtra("id"));
	}

	@Test
	public void refusesAMobileAnotherContactHolds() {
		loginAs("13800000001", "123456");
		ContactDetailActivity detail = open(ContactDetailActivity.class, new Intent().putExtra("id", "u2"));
		EditText mobile = (EditText) detail.findViewById(R.id.account_num);
		waitUntil(() -> "13800000002".equals(mobile.getText().toString()));
		View edit = detail.findViewById(R.id.editName);
		edit.setPressed(true);
		// The edit button, pressed and clicked, must make the mobile field editable.
		edit.performClick();
		assertTrue(mobile.isEnabled());
		// This is u1's mobile, so the stub server must refuse the save.
		mobile.setText("13800000001");
		detail.findViewById(R.id.editPwd).performClick();
		((EditText) detail.findViewById(R.id.account_pwd)).setText("654321");
		pickDepartment(detail, 0);
		detail.findViewById(R.id.save).performClick();
		waitUntil(() -> "该手机号已被使用".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal the screen stays open, and the stored mobile is unchanged.
		assertFalse(detail.isFinishing());
		assertEquals("13800000002", StubServer.store().users.get("u2").mobile);
		// the mobile put back, the same save goes through with the password typed for it
		mobile.setText("13800000002");
		// The same screen saves again with the original mobile. The password typed earlier is
		// saved with it.
		detail.findViewById(R.id.save).performClick();
		waitUntil(detail::isFinishing);
		assertEquals("654321", StubServer.store().users.get("u2").password);
	}
}
