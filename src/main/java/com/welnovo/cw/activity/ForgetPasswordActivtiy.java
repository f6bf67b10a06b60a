/*
 * Resets a password in two steps. The first step sends an SMS code to a checked mobile number and
 * locks the code button for sixty seconds. The second step checks the code and a new password of 3
 * to 12 characters and submits them with the number. A successful reset closes the screen. The
 * countdown timer and codeOk together decide when another code may be requested, and onDestroy
 * stops the timer.
 */
package com.welnovo.cw.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welnovo.cw.BaseActivity;
import com.welnovo.cw.R;
import com.welnovo.cw.http.utils.JsonUtils;
import com.welnovo.cw.net.GetCodeHelper;
import com.welnovo.cw.net.PersonalRequestHelper;
import com.welnovo.cw.response.BaseStringResponse;
import com.welnovo.cw.utils.CxbDUtils;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * 找回密码: the mobile, the code sent to it by SMS and a new password; then back to login.
 */
public class ForgetPasswordActivtiy extends BaseActivity implements View.OnClickListener {

	private EditText your_phone, input_code, set_pwd;

	private TextView get_code;

	/** True while no countdown runs, so a code may be requested. */
	private boolean codeOk = true;

	/**
	 * Kept so that onDestroy can cancel it.
	 */
	private CountDownTimer time;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		findViewById(R.id.go_back).setOnClickListener(this);
		your_phone = (EditText) findViewById(R.id.your_phone);
		input_code = (EditText) findViewById(R.id.input_code);
		set_pwd = (EditText) findViewById(R.id.set_pwd);
		get_code = (TextView) findViewById(R.id.get_code);
		get_code.setOnClickListener(this);
		((Button) findViewById(R.id.submit)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The mobile is read on every click, even when it is not needed, as for the back button.
		String mobile = your_phone.getText().toString().trim();
		switch (v.getId()) {
		case R.id.go_back:
			finish();
			break;
		case R.id.get_code:
			if (checkMobile(mobile)) {
				getCode(mobile);
			}
			break;
		case R.id.submit:
			String code = input_code.getText().toString().trim();
			// The password is not trimmed, so leading or trailing spaces count toward its length.
			String pwd = set_pwd.getText().toString();
			// 与登录相同的密码长度规则
			if (!checkMobile(mobile)) {
				break;
			} else if (code.equals("")) {
				Toast.makeText(this, getString(R.string.input_code), Toast.LENGTH_SHORT).show();
			} else if (pwd.equals("")) {
				Toast.makeText(this, getString(R.string.pwd), Toast.LENGTH_SHORT).show();
			} else if (pwd.length() < 3) {
				Toast.makeText(this, getString(R.string.pwd_less_than_three), Toast.LENGTH_SHORT).show();
			} else if (pwd.length() > 12) {
				Toast.makeText(this, getString(R.string.pwd_more_than_twelve), Toast.LENGTH_SHORT).show();
			} else {
				findPwd(mobile, code, pwd);
			}
			break;
		default:
			break;
		}
	}

	private boolean checkMobile(String mobile) {
		if (mobile.equals("")) {
			Toast.makeText(this, getString(R.string.phone_num), Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!CxbDUtils.isPhoneOrMob(mobile)) {
			Toast.makeText(this, getString(R.string.basicinfo_phone_err_msg), Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/** 获取验证码, then a 60-second countdown before the next one, as on the register screen. */
	private void getCode(String mobile) {
		if (!codeOk) {
			Toast.makeText(this, R.string.can_not_get_code, Toast.LENGTH_SHORT).show();
			return;
		}
		// The lock and the countdown start before the request, so a failed request still blocks a
		// new code for sixty seconds.
		codeOk = false;
		time = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Shows the whole seconds left, so 45200 ms shows "45秒".
				get_code.setText(millisUntilFinished / 1000 + "秒");
			}

			@Override
			public void onFinish() {
				get_code.setText(R.string.get_code);
				// Another code may be requested only once the full countdown ends.
				codeOk = true;
			}
		}.start();
		GetCodeHelper.getInstance().getCode(mobile, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				BaseStringResponse bean = JsonUtils.fromJson(responseString, BaseStringResponse.class);
				if (bean.isSuccess()) {
					Toast.makeText(ForgetPasswordActivtiy.this, getString(R.string.get_code) + getString(R.string.success),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ForgetPasswordActivtiy.this, bean.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Toast.makeText(ForgetPasswordActivtiy.this, getString(R.string.get_code) + getString(R.string.failed),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void findPwd(String mobile, String code, String pwd) {
		showProgressDialog(getString(R.string.reset_pwd_submitting));
		PersonalRequestHelper.getInstance().findPwd(mobile, code, pwd, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				dismissProgressDialog();
				BaseStringResponse response = JsonUtils.fromJson(responseString, BaseStringResponse.class);
				if (response.isSuccess()) {
					Toast.makeText(ForgetPasswordActivtiy.this, getString(R.string.reset_pwd_success), Toast.LENGTH_SHORT)
							.show();
					// 回到登录页
					finish();
				} else {
					Toast.makeText(ForgetPasswordActivtiy.this, response.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				dismissProgressDialog();
				Toast.makeText(ForgetPasswordActivtiy.this, getString(R.string.response_field), Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onDestroy() {
		if (time != null) {
			// Stops the countdown so it does not keep updating the view after the screen is
			// destroyed.
			time.cancel();
		}
		super.onDestroy();
	}
}
