/*
 * Shows a form for opening a staff account directly: number, password and name fields plus a grid
 * of two role options, employee (checked at first) and administrator. onCreate wires the title bar
 * and fields, builds the role list and its adapter, then reads the "id" extra and the stored user
 * token that saveInfo sends later. onClick checks the roles and fields in a fixed order and stops
 * at the first failure with a toast. Only when all checks pass does saveInfo turn the role checks
 * into 0/1 flags and post them through the shared helper; a successful reply closes this screen
 * and the invitation screen recorded in UDZInvitationOptionsActivity.getInstance.
 */
package com.welnovo.cw.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.welnovo.cw.BaseActivity;
import com.welnovo.cw.R;
import com.welnovo.cw.adapter.UDZStaffDetailAdapter;
import com.welnovo.cw.bean.InvitationOptionsBean;
import com.welnovo.cw.http.utils.JsonUtils;
import com.welnovo.cw.net.UDaiZhangManagerHelper;
import com.welnovo.cw.response.BaseStringResponse;
import com.welnovo.cw.utils.CxbDUtils;
import com.welnovo.cw.utils.Sharedpreferences;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 创建手递手员工页面
 * 
 */
public class UDZHandToHandStaffActivity extends BaseActivity implements
		OnClickListener {

	private Context context;

	private Button goBack;
	private TextView title;
	private Button save;
	private EditText staff_num, staff_pwd, staff_name;
	private ImageButton editNum, editPwd, editName;
	private Sharedpreferences shared;
	private String token;
	private UDaiZhangManagerHelper helper;
	private GridView staff_invitation_options;
	/**
	 * Role options shown in the grid; saveInfo reads them by position, so index 0 must stay
	 * employee and index 1 administrator.
	 */
	private ArrayList<InvitationOptionsBean> roles = new ArrayList<InvitationOptionsBean>();
	private UDZStaffDetailAdapter adapter;
	private InvitationOptionsBean bean;
	/**
	 * Sent unchanged to saveStaffDetail; it is null when started from
	 * UDZInvitationOptionsActivity, whose intent carries no extras.
	 */
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_udz_staff_manager_detail);
		context = this;
		initTitle();
		initView();
		initDatas();
	}

	private void initDatas() {

		id = getIntent().getStringExtra("id");

		helper = UDaiZhangManagerHelper.getInstance();
		shared = new Sharedpreferences();
		token = shared.getUserToken(context);

	}

	/**
	 * 创建員工添加权限点击条目
	 */
	protected void setView() {
		// The loop runs three times but only i == 0 and i == 1 add an entry, so roles ends with
		// two options.
		for (int i = 0; i < 3; i++) {
			bean = new InvitationOptionsBean();
			if (i == 0) {
				bean.setName("员工");
				bean.setChecked(true);
				roles.add(bean);
			} else if (i == 1) {
				bean.setName("管理员");
				roles.add(bean);
			} 
		}

		adapter = new UDZStaffDetailAdapter(context, roles);
		staff_invitation_options.setAdapter(adapter);

		staff_invitation_options.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each tap flips only the tapped option, so both roles can be checked at once, or
				// neither.
				if (roles.get(position).isChecked()) {
					// 如果选中
					roles.get(position).setChecked(false);
				} else {
					roles.get(position).setChecked(true);
				}

				// The adapter reads the beans' checked flags, so the grid must be redrawn to show
				// the flip.
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void initTitle() {
		goBack = (Button) findViewById(R.id.go_back);
		title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.create_account));
		goBack.setOnClickListener(this);
	}

	private void initView() {
		// The grid must be bound here because setView, called at the end of this method, attaches
		// the adapter to it.
		staff_invitation_options = (GridView) findViewById(R.id.staff_invitation_options);

		staff_num = (EditText) findViewById(R.id.staff_num);
		// In this create form every field is typed into directly, so each field starts enabled
		// with its edit button hidden.
		staff_num.setEnabled(true);
		editNum = (ImageButton) findViewById(R.id.editNum);
		editNum.setVisibility(View.GONE);

		staff_pwd = (EditText) findViewById(R.id.staff_pwd);
		staff_pwd.setEnabled(true);
		editPwd = (ImageButton) findViewById(R.id.editPwd);
		editPwd.setVisibility(View.GONE);

		staff_name = (EditText) findViewById(R.id.staff_name);
		staff_name.setEnabled(true);
		editName = (ImageButton) findViewById(R.id.editName);
		editName.setVisibility(View.GONE);

		save = (Button) findViewById(R.id.save);
		save.setText(getString(R.string.create_account));
		save.setOnClickListener(this);
		setView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save:
			// Gathers the checked roles; at least one is required before the field checks run.
			ArrayList<InvitationOptionsBean> list = new ArrayList<InvitationOptionsBean>();
			for (int i = 0; i < roles.size(); i++) {
				if (roles.get(i).isChecked()) {
					list.add(roles.get(i));
				}
			}
			if (list.size() == 0 || list == null) {
				Toast.makeText(context,
						getString(R.string.please_invalid_onlyone),
						Toast.LENGTH_SHORT).show();
				return;
			} else if ("".equals(staff_num.getText().toString().trim())
					|| staff_num.getText().toString().trim() == null) {
				Toast.makeText(context,
						getString(R.string.account_not_null),
						Toast.LENGTH_SHORT).show();
				return;
			} else if (!CxbDUtils.isPhoneOrMob(staff_num.getText().toString())) {
				Toast.makeText(context, getString(R.string.basicinfo_phone_err_msg),
						Toast.LENGTH_SHORT).show();
				return;
			} else if ("".equals(staff_pwd.getText().toString().trim())
					|| staff_pwd.getText().toString().trim() == null) {
				Toast.makeText(context,
						getString(R.string.password_null),
						Toast.LENGTH_SHORT).show();
				return;
			} else if (staff_pwd.length() < 6 || staff_pwd.length() > 12) {
				Toast.makeText(context,
						getString(R.string.password_length_limit),
						Toast.LENGTH_SHORT).show();
				return;
			} else if ("".equals(staff_name.getText().toString().trim())
					|| staff_name.getText().toString().trim() == null) {
				Toast.makeText(context,
						getString(R.string.name_not_null),
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				saveInfo();
				// Without this break control would fall into the go_back case and finish() the
				// screen before the save reply arrives.
				break;
			}

		case R.id.go_back:
			finish();
			break;
		}
	}

	/**
	 * 手递手开户
	 */
	private void saveInfo() {
		int employee = 0;// 员工
		int admin = 0;// 管理员

		// Both flags depend only on positions 0 and 1, so each pass gives the same result;
		// employee checked and administrator unchecked yields employee = 1, admin = 0.
		for (int i = 0; i < roles.size(); i++) {

			if (roles.get(0).isChecked()) {
				employee = 1;
			} else {
				employee = 0;
			}
			if (roles.get(1).isChecked()) {

				admin = 1;

			} else {
				admin = 0;
			}

		}
		// Both callbacks dismiss this dialog, whether the request succeeds or fails.
		showProgressDialog(getString(R.string.saving));
		helper.saveStaffDetail(token, id, staff_num.getText().toString()
				.trim(), staff_pwd.getText().toString().trim(), staff_name
				.getText().toString().trim(), employee, admin,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						dismissProgressDialog();
						BaseStringResponse response = new BaseStringResponse();
						response = JsonUtils.fromJson(responseString,
								BaseStringResponse.class);
						if (response.isSuccess()) {
							Toast.makeText(context,
									getString(R.string.save_success),
									Toast.LENGTH_SHORT).show();
							// Closes the invitation screen too, through the static reference that
							// screen stores in its onCreate, so the user returns past both
							// screens.
							UDZInvitationOptionsActivity.getInstance.finish();
							finish();
						} else {
							// On a rejected save the screen stays open with the input intact, so
							// the user can correct it and press save again.
							Toast.makeText(context, response.getMessage(),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						dismissProgressDialog();
						Toast.makeText(context,
								getString(R.string.save_error),
								Toast.LENGTH_SHORT).show();
					}
				});
	}

}
