/*
 * Asks for permission to read contacts, then reads the phone-number table and merges its rows into
 * one Person per contact id. The list rows and the contacts list share index positions, and both
 * the pre-ticking in loadContacts and the collecting in onClick rely on that. On OK the ticked
 * Persons are either returned as the result or passed on together with the invitation extras. In
 * both cases the screen then finishes.
 */
package com.welnovo.cw.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welnovo.cw.BaseActivity;
import com.welnovo.cw.R;
import com.welnovo.cw.bean.Person;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择手机联系人: lists the phone's contacts that have a number (read through the contacts
 * provider), lets the user tick some, and hands them on. Started from the invitation dialog with
 * "invitation" and "url", it opens NewMessageActivity with them; started with "isCallBack" (for
 * CONTACT_RESULT), it returns them. Contacts passed in PERSON_LIST start ticked.
 */
public class GetPhoneContactActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Extra key used for the Persons to pre-tick on the way in and for the ticked Persons on the
	 * way out.
	 */
	public static final String PERSON_LIST = "personList";

	public static final int CONTACT_RESULT = 10;

	/**
	 * Request code for the READ_CONTACTS prompt, which is the only permission request this screen
	 * makes.
	 */
	private static final int READ_CONTACTS_REQUEST = 1;

	private Context mContext;

	private ListView contactList;

	/**
	 * Loaded contacts in the same order as the list rows, so a row position is an index into this
	 * list. It stays empty until loadContacts runs, so pressing OK without the permission picks
	 * nothing.
	 */
	private ArrayList<Person> contacts = new ArrayList<Person>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_phone_contact);
		mContext = this;
		Button goBack = (Button) findViewById(R.id.go_back);
		goBack.setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText(getString(R.string.phone_contact));
		findViewById(R.id.btn_ok).setOnClickListener(this);
		contactList = (ListView) findViewById(R.id.phoneContactList);
		// Multiple choice lets getCheckedItemPositions report every ticked row in onClick.
		contactList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// Loads at once when the permission is already held; otherwise the list stays empty until
		// the user answers the prompt.
		if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
			loadContacts();
		} else {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_CONTACTS }, READ_CONTACTS_REQUEST);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty result array means the request was interrupted, and it is handled like a
		// denial.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			loadContacts();
		} else {
			Toast.makeText(mContext, getString(R.string.read_contacts_denied), Toast.LENGTH_SHORT).show();
		}
	}

	/** 读取通讯录: one Person per contact, with all of its numbers. */
	private void loadContacts() {
		// Insertion order keeps the provider's sort by name. Keying by CONTACT_ID merges, for
		// example, a contact with a mobile number and an office number into one Person with two
		// phones.
		Map<String, Person> byId = new LinkedHashMap<String, Person>();
		Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, Phone.DISPLAY_NAME);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String number = cursor.getString(2);
				// Rows with a blank number are skipped, so every Person stored here has had at
				// least one number added before it is shown.
				if (number == null || number.trim().length() == 0) {
					continue;
				}
				Person person = byId.get(cursor.getString(0));
				if (person == null) {
					person = new Person(cursor.getString(1));
					byId.put(cursor.getString(0), person);
				}
				// Whitespace and hyphens are removed, so "123-456 7890" is stored as "1234567890".
				person.getPhone().add(number.replaceAll("[\\s-]", ""));
			}
			cursor.close();
		}
		contacts = new ArrayList<Person>(byId.values());
		List<String> rows = new ArrayList<String>();
		for (Person person : contacts) {
			// Each row shows only the contact's first number.
			rows.add(person.getName() + "  " + person.getPhone().get(0));
		}
		contactList.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_multiple_choice, rows));
		@SuppressWarnings("unchecked")
		ArrayList<Person> chosen = (ArrayList<Person>) getIntent().getSerializableExtra(PERSON_LIST);
		if (chosen != null) {
			for (Person old : chosen) {
				for (int i = 0; i < contacts.size(); i++) {
					// A passed-in Person is matched only by its first number against each
					// contact's first number, and every contact with an equal first number is
					// ticked.
					if (contacts.get(i).getPhone().get(0).equals(old.getPhone().get(0))) {
						contactList.setItemChecked(i, true);
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_back:
			finish();
			break;
		case R.id.btn_ok:
			ArrayList<Person> picked = new ArrayList<Person>();
			SparseBooleanArray checked = contactList.getCheckedItemPositions();
			for (int i = 0; i < contacts.size(); i++) {
				// Positions that were never ticked read as false from the sparse array.
				if (checked.get(i)) {
					picked.add(contacts.get(i));
				}
			}
			// Result mode: the caller receives the list under PERSON_LIST in onActivityResult, and
			// the finish below delivers it.
			if (getIntent().getBooleanExtra("isCallBack", false)) {
				setResult(RESULT_OK, new Intent().putExtra(PERSON_LIST, picked));
			} else {
				Intent intent = new Intent(mContext, NewMessageActivity.class);
				intent.putExtra(PERSON_LIST, picked);
				intent.putExtra("url", getIntent().getStringExtra("url"));
				// -1 is forwarded when no invitation extra was given.
				intent.putExtra("invitation", getIntent().getIntExtra("invitation", -1));
				startActivity(intent);
			}
			finish();
			break;
		default:
			break;
		}
	}
}
