/*
 * Loads the organisation's departments from the server into a multiple-choice list. Confirming
 * returns the ticked departments, in list order, as an ArrayList under
 * ContactDetailActivity.DEPARTMENT_LIST. The department list and the adapter's names are built in
 * the same order, so a list position indexes both.
 */
package com.welnovo.cw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welnovo.cw.BaseActivity;
import com.welnovo.cw.R;
import com.welnovo.cw.bean.DepartmentBean;
import com.welnovo.cw.http.utils.JsonUtils;
import com.welnovo.cw.net.AdminRequestHelper;
import com.welnovo.cw.utils.Sharedpreferences;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 选择部门: the organisation's departments to tick; confirm returns the ticked ones, in list order,
 * as an ArrayList of DepartmentBean under "departments".
 */
public class ContactSelectDepartmentActivity extends BaseActivity implements View.OnClickListener {

	private ListView mListView;
	/**
	 * Starts empty, so a confirm before the load finishes returns an empty list.
	 */
	private ArrayList<DepartmentBean> mDepartments = new ArrayList<DepartmentBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_title_list);
		((TextView) findViewById(R.id.title)).setText(R.string.please_select_department);
		TextView confirm = (TextView) findViewById(R.id.menu_text);
		confirm.setText(R.string.confirm);
		confirm.setVisibility(View.VISIBLE);
		confirm.setOnClickListener(this);
		findViewById(R.id.go_back).setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.item_list);
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		loadDepartments();
	}

	private void loadDepartments() {
		showProgressDialog(getString(R.string.loading));
		AdminRequestHelper.getInstance().getDepartmentList(new Sharedpreferences().getUserToken(this),
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						dismissProgressDialog();
						try {
							// The response carries "success", "message" and a "datas" array of
							// departments.
							JSONObject json = new JSONObject(responseString);
							if (!json.optBoolean("success")) {
								Toast.makeText(ContactSelectDepartmentActivity.this, json.optString("message"),
										Toast.LENGTH_SHORT).show();
								return;
							}
							mDepartments = JsonUtils.fromJson(json.getString("datas"),
									new TypeToken<ArrayList<DepartmentBean>>() {
									}.getType());
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Names are added in department order, so checked position i is
						// mDepartments.get(i).
						ArrayList<String> names = new ArrayList<String>();
						for (DepartmentBean department : mDepartments) {
							names.add(department.getName());
						}
						mListView.setAdapter(new ArrayAdapter<String>(ContactSelectDepartmentActivity.this,
								android.R.layout.simple_list_item_multiple_choice, names));
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						dismissProgressDialog();
						Toast.makeText(ContactSelectDepartmentActivity.this, R.string.load_error, Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.menu_text) {
			ArrayList<DepartmentBean> chosen = new ArrayList<DepartmentBean>();
			SparseBooleanArray checked = mListView.getCheckedItemPositions();
			// Walks the departments rather than the checked array, so the result follows list
			// order. A null checked array means nothing is chosen.
			for (int i = 0; i < mDepartments.size(); i++) {
				if (checked != null && checked.get(i)) {
					chosen.add(mDepartments.get(i));
				}
			}
			setResult(RESULT_OK, new Intent().putExtra(ContactDetailActivity.DEPARTMENT_LIST, chosen));
		}
		// Both buttons close the screen. The back button sets no result, so the caller sees a
		// cancel.
		finish();
	}
}
