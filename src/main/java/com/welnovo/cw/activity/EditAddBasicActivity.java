/*
 * Edits an organisation's name, contacts, phone and address and saves them through
 * updateOrganization. When "orgid" is given, the current values are fetched first and the save
 * sends that id. Without it, the id is sent as null. After a successful save, the stored session
 * data is refreshed when the saved organisation is the one in use. If the isNotComplete preference
 * is set, it is cleared and the home page opens before this screen closes.
 */
package com.welnovo.cw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welnovo.cw.BaseActivity;
import com.welnovo.cw.R;
import com.welnovo.cw.bean.BasicUserInfoBean;
import com.welnovo.cw.http.utils.JsonUtils;
import com.welnovo.cw.http.utils.JsonUtilsLocal;
import com.welnovo.cw.net.PersonalRequestHelper;
import com.welnovo.cw.response.BaseStringResponse;
import com.welnovo.cw.utils.Sharedpreferences;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * 完善/新增公司信息: extra "orgid" names the organisation to complete ("title_type" "improve");
 * without it ("add") a new organisation is saved. Opened from login (pref isNotComplete), it goes
 * on to the home page after the save.
 */
public class EditAddBasicActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_org_name, et_contacts, et_org_phone, et_address;

	/**
	 * Null when no "orgid" extra was passed, and it is handed on to updateOrganization as it is.
	 */
	private String orgId;

	private Sharedpreferences sharedpreferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_add_basic);
		sharedpreferences = new Sharedpreferences();
		orgId = getIntent().getStringExtra("orgid");
		TextView title = (TextView) findViewById(R.id.title);
		// The title follows "title_type" alone and does not depend on whether orgid is present.
		title.setText("add".equals(getIntent().getStringExtra("title_type")) ? R.string.basic_add_title
				: R.string.basic_improve_title);
		findViewById(R.id.go_back).setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);
		et_org_name = (EditText) findViewById(R.id.et_org_name);
		et_contacts = (EditText) findViewById(R.id.et_contacts);
		et_org_phone = (EditText) findViewById(R.id.et_org_phone);
		et_address = (EditText) findViewById(R.id.et_address);
		// Only an existing organisation has values to load.
		if (orgId != null) {
			loadInfo();
		}
	}

	/** 读取已有的组织信息 */
	private void loadInfo() {
		showProgressDialog(getString(R.string.loading));
		PersonalRequestHelper.getInstance().getUserBasicInfo(sharedpreferences.getUserToken(this), orgId,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						dismissProgressDialog();
						BaseStringResponse response = JsonUtils.fromJson(responseString, BaseStringResponse.class);
						if (response.isSuccess()) {
							// The response's data field holds a BasicUserInfoBean JSON string, and
							// only its organisation part fills the form.
							BasicUserInfoBean.Organization org = JsonUtilsLocal
									.fromJson(response.getData(), BasicUserInfoBean.class).getOrganization();
							et_org_name.setText(org.getOrgName());
							et_contacts.setText(org.getContacts());
							et_org_phone.setText(org.getPhone());
							et_address.setText(org.getAddress());
						} else {
							Toast.makeText(EditAddBasicActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						dismissProgressDialog();
						Toast.makeText(EditAddBasicActivity.this, getString(R.string.load_error), Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_back:
			finish();
			break;
		case R.id.btn_save:
			String orgName = et_org_name.getText().toString().trim();
			String contacts = et_contacts.getText().toString().trim();
			String phone = et_org_phone.getText().toString().trim();
			// Name, contacts and phone are required and checked in that order, with one toast for
			// the first one missing. The address may be empty.
			if (orgName.equals("")) {
				Toast.makeText(this, getString(R.string.basic_org_name_null), Toast.LENGTH_SHORT).show();
			} else if (contacts.equals("")) {
				Toast.makeText(this, getString(R.string.basic_contacts_null), Toast.LENGTH_SHORT).show();
			} else if (phone.equals("")) {
				Toast.makeText(this, getString(R.string.basic_phone_null), Toast.LENGTH_SHORT).show();
			} else {
				save(orgName, contacts, phone, et_address.getText().toString().trim());
			}
			break;
		default:
			break;
		}
	}

	private void save(String orgName, String contacts, String phone, String address) {
		showProgressDialog(getString(R.string.saving));
		PersonalRequestHelper.getInstance().updateOrganization(sharedpreferences.getUserToken(this), orgId, orgName,
				contacts, phone, address, new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						dismissProgressDialog();
						BaseStringResponse response = JsonUtils.fromJson(responseString, BaseStringResponse.class);
						if (!response.isSuccess()) {
							Toast.makeText(EditAddBasicActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
							return;
						}
						Toast.makeText(EditAddBasicActivity.this, getString(R.string.save_success), Toast.LENGTH_SHORT).show();
						// The server returns the saved organisation, which may have been created
						// just now, and saved uses its id.
						saved(JsonUtilsLocal.fromJson(response.getData(), BasicUserInfoBean.Organization.class));
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						dismissProgressDialog();
						Toast.makeText(EditAddBasicActivity.this, getString(R.string.save_error), Toast.LENGTH_SHORT).show();
					}
				});
	}

	/** The organisation in use is stored again (name, isFull), for the menu and the next login checks. */
	private void saved(BasicUserInfoBean.Organization org) {
		BaseStringResponse.Datas datas = sharedpreferences.getDatas(this);
		// The stored organisation is replaced only when the saved one has the same id. The session
		// is then written back with the stored mobile, user id and token.
		if (datas != null && datas.getOrganization() != null && org.getId().equals(datas.getOrganization().getId())) {
			datas.setOrganization(org);
			sharedpreferences.WriteSharedPreferences(this, datas.getUserInfo().getMobile(), datas.getUserInfo().getId(),
					datas.getUserToken(), datas);
		}
		// The flag is cleared before the home page opens, so a later save from this screen just
		// closes it.
		if (sharedpreferences.getBooleanValue(this, "isNotComplete")) {
			sharedpreferences.setBooleanValue(this, "isNotComplete", false);
			startActivity(new Intent(this, HomePageActivity.class));
		}
		finish();
	}
}
