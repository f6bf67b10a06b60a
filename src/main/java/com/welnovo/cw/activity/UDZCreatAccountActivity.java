/*
 * Creates a new account, or edits the one passed in as the userBaseInfo extra, under the
 * organization id from customerOrgId. Whether that extra is present decides the title, the button
 * text and the pre-filled fields; after initData, mUserBaseInfo is never null. Saving first copies
 * the form into mUserBaseInfo and checks that the account number and password are present. It then
 * sends the data through BussinessQueryHelper.createUser and closes the screen when the server
 * reports success.
 */
package com.welnovo.cw.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welnovo.cw.BaseActivity;
import com.welnovo.cw.R;
import com.welnovo.cw.http.utils.JsonUtils;
import com.welnovo.cw.net.BussinessQueryHelper;
import com.welnovo.cw.response.BaseStringResponse;
import com.welnovo.cw.response.ContactListResponse;
import com.welnovo.cw.utils.Sharedpreferences;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class UDZCreatAccountActivity extends BaseActivity implements View.OnClickListener {

	private Context mContext;
	private BussinessQueryHelper mHelper;
	private EditText mEtAccountNum;
	private EditText mEtAccountPwd;
	private EditText mEtAccountName;
	private Button mBtnSave;
	private String mCustomerOrgId;
	/**
	 * Null only until initData runs. It then holds the form values that saveAccount sends.
	 */
	private ContactListResponse.UserBaseInfo mUserBaseInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_udz_creat_account);
		mContext=this;
		mUserBaseInfo = (ContactListResponse.UserBaseInfo) getIntent().getSerializableExtra("userBaseInfo");
		mCustomerOrgId = getIntent().getStringExtra("customerOrgId");
		mHelper = BussinessQueryHelper.getInstance();
		// Order matters. initTitle, called inside initViews, reads mUserBaseInfo while it may
		// still be null to choose the create or edit title. initData then replaces null with an
		// empty instance, so running initData first would always show the edit title.
		initViews();
		initData();
		initEvents();
	}

	private void initViews() {
		initTitle();
		mEtAccountNum = (EditText) findViewById(R.id.et_account_num);
		mEtAccountPwd = (EditText) findViewById(R.id.et_account_pwd);
		mEtAccountName = (EditText) findViewById(R.id.et_account_name);
		mBtnSave = (Button) findViewById(R.id.btn_account_save);
	}

	private void initTitle() {
		Button btnGoBack = (Button) findViewById(R.id.go_back);
		btnGoBack.setOnClickListener(this);

		TextView tvTitle = (TextView) findViewById(R.id.title);
		String title;
		if (mUserBaseInfo == null) {
			title = getResources().getString(R.string.create_account);
		} else {
			title = getResources().getString(R.string.edit_account);
		}
		tvTitle.setText(title);
	}

	private void initData() {
		String btnText;
		if (mUserBaseInfo == null) {
			btnText = getResources().getString(R.string.create_account);
		} else {
			btnText = getResources().getString(R.string.save);
		}
		mBtnSave.setText(btnText);

		if (mUserBaseInfo != null) {
			mEtAccountNum.setText(mUserBaseInfo.getMobile());
			// The real password is not shown. This placeholder stays in the field and is what
			// checkData copies into the password unless the user replaces it.
			mEtAccountPwd.setText("******");
			mEtAccountName.setText(mUserBaseInfo.getName());
		}else{
			// UserBaseInfo is an inner class, so it is created through an outer
			// ContactListResponse instance.
			mUserBaseInfo = new ContactListResponse().new UserBaseInfo();
		}

	}

	private void initEvents() {
		mBtnSave.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_account_save:
			if(checkData()){
				saveAccount();
			}

			break;
		case R.id.go_back:
			finish();
			break;
		default:
			break;
		}
	}

	//校验要保存的数据
	private boolean checkData() {
		// Values are trimmed and written into mUserBaseInfo before validation, so it holds them
		// even when the check fails. Only the first missing field is reported, account before
		// password, and the name may be empty.
		boolean flag = true;
		String mobile = mEtAccountNum.getText().toString().trim();
		String name = mEtAccountName.getText().toString().trim();
		String password = mEtAccountPwd.getText().toString().trim();

		mUserBaseInfo.setMobile(mobile);
		mUserBaseInfo.setName(name);
		mUserBaseInfo.setPassword(password);

		String errMsg = "";
		if (TextUtils.isEmpty(mUserBaseInfo.getMobile())) {
			flag = false;
			errMsg = "请填写账号";
		} else if (TextUtils.isEmpty(mUserBaseInfo.getPassword())) {
			flag = false;
			errMsg = "请填写密码";
		}

		if (!flag)
			Toast.makeText(mContext,errMsg, Toast.LENGTH_SHORT).show();
		
		return flag;
	}
	
	private void saveAccount(){
		showProgressDialog(getResources().getString(R.string.saving));
		String userToken = new Sharedpreferences().getUserToken(this);
		// The same call serves both modes. An empty string is passed in the fifth argument
		// position, and the id comes from mUserBaseInfo, which for a new account is whatever the
		// fresh instance holds.
		mHelper.createUser(userToken, mCustomerOrgId,mUserBaseInfo.getMobile(),mUserBaseInfo.getPassword(),"",mUserBaseInfo.getName(),mUserBaseInfo.getId(), new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				BaseStringResponse response = JsonUtils.fromJson(responseString, BaseStringResponse.class);
				if (response.isSuccess()) {
					Toast.makeText(mContext, mContext.getResources().getString(R.string.save_success), Toast.LENGTH_SHORT).show();
					finish();
				} else {
					// Concatenating with "" shows the text "null" instead of throwing when the
					// server message is missing.
					Toast.makeText(mContext, response.getMessage()+"", Toast.LENGTH_SHORT).show();
				}
				// The progress dialog is dismissed after either branch. On success, finish has
				// already been requested by this point.
				dismissProgressDialog();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Toast.makeText(mContext, mContext.getResources().getString(R.string.save_error), Toast.LENGTH_SHORT).show();
				dismissProgressDialog();
			}
		});
	}

}
