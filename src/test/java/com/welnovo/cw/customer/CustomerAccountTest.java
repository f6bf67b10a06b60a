/*
 * Opens two customer subscreens directly, with the extras they need, while logged in as
 * 13800000001. The create-account screen is keyed by customerOrgId and the accountant picker by
 * serviceRelationshipIds. Each test first checks the toast shown when a required input is missing.
 * It then saves, waits for the screen to finish and reads the new user or the org links back from
 * StubServer's store.
 */
package com.welnovo.cw.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.welnovo.cw.AppTest;
import com.welnovo.cw.R;
import com.welnovo.cw.activity.UDZCreatAccountActivity;
import com.welnovo.cw.activity.UDZSelectAccountintActivity;
import com.welnovo.cw.response.UDaiZhangStaffManagerResponse.Datas;
import com.welnovo.cw.stub.CustomerArea;
import com.welnovo.cw.stub.Store;
import com.welnovo.cw.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** A customer's login account and its accountants, as the detail screen opens those screens. */
public class CustomerAccountTest extends AppTest {

	@Test
	public void createsTheCustomersLoginAccount() {
		loginAs("13800000001", "123456");
		Intent intent = new Intent(app(), UDZCreatAccountActivity.class).putExtra("customerOrgId", "o4");
		UDZCreatAccountActivity screen = Robolectric.buildActivity(UDZCreatAccountActivity.class, intent).setup().get();

		((EditText) screen.findViewById(R.id.et_account_num)).setText("13900000009");
		// Only the account number is filled at this point, so saving is refused with the password
		// toast.
		screen.findViewById(R.id.btn_account_save).performClick();
		assertEquals("请填写密码", ShadowToast.getTextOfLatestToast());

		((EditText) screen.findViewById(R.id.et_account_pwd)).setText("654321");
		((EditText) screen.findViewById(R.id.et_account_name)).setText("客户老板");
		screen.findViewById(R.id.btn_account_save).performClick();
		// Finishing is the sign that the save succeeded, so the store is read only after it.
		waitUntil(screen::isFinishing);
		Store.User u = StubServer.store().userByMobile("13900000009");
		assertEquals("o4", u.unitId);
		assertEquals("654321", u.password);
		assertEquals("客户老板", u.name);
	}

	@Test
	public void assignsTheChosenAccountantsToTheCustomer() {
		Store store = StubServer.store();
		// Three more o1 accountants whose names start with a digit or are null, so that none fall
		// under a letter header.
		String[] more = { "8号会计", "007会计", null };
		for (int i = 0; i < more.length; i++) {
			// The ids become u90..u92 and the mobiles 13900000090..13900000092.
			store.user("u9" + i, "1390000009" + i, "123456", more[i], new Store.Role(0, 1), store.orgs.get("o1"));
		}
		loginAs("13800000001", "123456");
		// The relationship is the first of o1's customer rows, and the o4 asserts at the end show
		// that it belongs to o4.
		String relationship = (String) CustomerArea.customers(store, "o1").get(0).get("id");
		Intent intent = new Intent(app(), UDZSelectAccountintActivity.class).putExtra("serviceRelationshipIds", relationship);
		UDZSelectAccountintActivity screen = Robolectric.buildActivity(UDZSelectAccountintActivity.class, intent).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.staffList);
		// Eight rows: two letter headers with one person each, one "#" header, and the three added
		// people.
		waitUntil(() -> list.getAdapter().getCount() == 8);
		// headers 李 (L) and 王 (W), each over its one staff member, then one "#" over the rest in their order
		String shown = "";
		for (int i = 0; i < 8; i++) {
			Datas row = (Datas) list.getAdapter().getItem(i);
			shown += (row.getUserBaseInfo() == null ? row.getInitial() : row.getUserBaseInfo().getName()) + " ";
		}
		// Within "#" the rows keep the order they were added in, rather than being sorted. The
		// null name prints as "null" through string concatenation.
		assertEquals("L 李会计 W 王管理 # 8号会计 007会计 null ", shown);

		screen.findViewById(R.id.btn_save).performClick();
		// Saving with nobody ticked is refused with the please_choose_contact text.
		assertEquals(screen.getString(R.string.please_choose_contact), ShadowToast.getTextOfLatestToast());

		((EditText) screen.findViewById(R.id.staff_search)).setText("李");
		// The filter leaves only 李会计's row, with no header above it, so position 0 is that row's
		// checkbox.
		assertEquals(1, list.getAdapter().getCount());
		CheckBox li = (CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.cbx_select_accounting);
		assertEquals("李会计", li.getText().toString());
		li.performClick();
		screen.findViewById(R.id.btn_save).performClick();
		waitUntil(screen::isFinishing);
		assertTrue(StubServer.store().users.get("u2").orgIds.contains("o4"));
		// Only the ticked accountant gains o4, and u1 must stay without it.
		assertFalse(StubServer.store().users.get("u1").orgIds.contains("o4"));
	}
}
