/*
 * Lists, from the server, the contacts holding the permission given by mType. The list reloads in
 * every onResume, so contacts granted in AddContactActivity appear on return. Removal runs from a
 * tap through a confirmation dialog to a setContactPermission call with false, then loadUsers
 * again on success. mUsers and the adapter rows are built from the same response in the same
 * order, so a tapped position indexes mUsers directly.
 */
package com.welnovo.cw.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.welnovo.cw.BaseActivity;
import com.welnovo.cw.R;
import com.welnovo.cw.http.utils.JsonUtils;
import com.welnovo.cw.net.ContactRequestHelper;
import com.welnovo.cw.net.PermissionRequestHelper;
import com.welnovo.cw.response.BaseJsonResponse;
import com.welnovo.cw.response.ContactListResponse;
import com.welnovo.cw.utils.Sharedpreferences;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 权限管理: the contacts who hold one permission ("permission_type": 1 approval, 2 loans,
 * 3 projects). Add opens the contact picker with that type, which grants it; a tap on a contact
 * takes it away.
 */
public class PermissionManageActivity extends BaseActivity implements View.OnClickListener {

	private int mType;
	private String mToken;
	private ListView mListView;
	/**
	 * Starts empty with no rows to tap, and each successful load replaces it wholesale.
	 */
	private ArrayList<ContactListResponse.Datas> mUsers = new ArrayList<ContactListResponse.Datas>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_title_list);
		// Defaults to 1. Because it indexes permission_names as mType - 1, a value below 1 or past
		// the array's end throws.
		mType = getIntent().getIntExtra("permission_type", 1);
		mToken = new Sharedpreferences().getUserToken(this);
		((TextView) findViewById(R.id.title)).setText(getResources().getStringArray(R.array.permission_names)[mType - 1]);
		TextView add = (TextView) findViewById(R.id.menu_text);
		add.setText(R.string.add);
		add.setVisibility(View.VISIBLE);
		add.setOnClickListener(this);
		findViewById(R.id.go_back).setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.item_list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				confirmRemove(mUsers.get(position));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also runs on first display, since onResume follows onCreate, which is why onCreate does
		// not load.
		loadUsers();
	}

	private void loadUsers() {
		showProgressDialog(getString(R.string.loading));
		PermissionRequestHelper.getInstance().getUsersWithPermission(mToken, mType, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				dismissProgressDialog();
				ContactListResponse response = JsonUtils.fromJson(responseString, ContactListResponse.class);
				// A failed response or null datas leaves the previous list and adapter in place.
				if (!response.isSuccess() || response.getDatas() == null) {
					Toast.makeText(PermissionManageActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
					return;
				}
				mUsers = response.getDatas();
				List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
				for (ContactListResponse.Datas user : mUsers) {
					Map<String, String> row = new HashMap<String, String>();
					row.put("name", user.getName());
					row.put("mobile", user.getMobile());
					rows.add(row);
				}
				mListView.setAdapter(new SimpleAdapter(PermissionManageActivity.this, rows,
						android.R.layout.simple_list_item_2, new String[] { "name", "mobile" },
						new int[] { android.R.id.text1, android.R.id.text2 }));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				dismissProgressDialog();
				Toast.makeText(PermissionManageActivity.this, R.string.load_error, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * The user is captured as final so the dialog's button can pass it to remove after the list
	 * may have changed.
	 */
	private void confirmRemove(final ContactListResponse.Datas user) {
		new AlertDialog.Builder(this).setTitle(R.string.delete)
				.setMessage(getString(R.string.remove_permission, user.getName()))
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						remove(user);
					}
				}).show();
	}

	private void remove(ContactListResponse.Datas user) {
		showProgressDialog(getString(R.string.saving));
		// Sends false for this user and mType to take the permission away. On success the dialog
		// is not dismissed here; the callbacks of the loadUsers call it triggers dismiss it.
		ContactRequestHelper.getInstance().setContactPermission(mToken, false, user.getId(), mType, "0",
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						BaseJsonResponse response = JsonUtils.fromJson(responseString, BaseJsonResponse.class);
						if (response.isSuccess()) {
							loadUsers();
						} else {
							dismissProgressDialog();
							Toast.makeText(PermissionManageActivity.this, response.getMessage(), Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						dismissProgressDialog();
						Toast.makeText(PermissionManageActivity.this, R.string.save_error, Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.menu_text) {
			Intent intent = new Intent(this, AddContactActivity.class);
			// The picker receives the type under "type", and the new grant shows when onResume
			// reloads.
			intent.putExtra("type", mType);
			startActivity(intent);
		} else {
			// Any other click, i.e. the back button, closes the screen.
			finish();
		}
	}
}
