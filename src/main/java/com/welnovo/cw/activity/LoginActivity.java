/*
 * Drives the sign-in screen. onCreate sets up the view, and initView fills in the username from
 * saved user data. onResume sends a one-off statistics report, guarded by a stored flag. The
 * submit button checks the typed credentials and passes them to loginClient. A successful reply
 * stores the session and moves on; a failed reply records its result code, and a code of 4 reveals
 * the verification-code field and makes it required on the next submit. The trial button fetches
 * demo accounts, lets the user pick a role and logs in through the same loginClient path.
 */
package com.welnovo.cw.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welnovo.cw.BaseActivity;
import com.welnovo.cw.CwApplication;
import com.welnovo.cw.R;
import com.welnovo.cw.constants.Consts;
import com.welnovo.cw.http.utils.JsonUtils;
import com.welnovo.cw.http.utils.JsonUtilsLocal;
import com.welnovo.cw.net.PersonalRequestHelper;
import com.welnovo.cw.net.StatisticHelper;
import com.welnovo.cw.response.BaseStringResponse;
import com.welnovo.cw.response.ChangyouResponse;
import com.welnovo.cw.utils.CxbDUtils;
import com.welnovo.cw.utils.DateUtil;
import com.welnovo.cw.utils.Sharedpreferences;
import com.welnovo.cw.view.CommonChooseDialog;
import com.welnovo.cw.view.DialogShow;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * 登陆界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	protected static final String TAG = LoginActivity.class.getSimpleName();

	private EditText username, password, identifying_code;

	private Button submitButton;

	private Button registerButton;

	private Button swimButton;

	private String userName, userPwd;

	private Context mContext;

	Sharedpreferences sharedpreferences;

	private ImageView im_showpwd, image_type;

	private TextView tv_showpwd, forget_pwd;

	private LinearLayout see_pwd, ll_identifying_code;

	/**
	 * True while the password is masked. The see_pwd handler reads it to pick the next
	 * transformation and flips it after each tap.
	 */
	private boolean isCheck = true;

	private String verifyCode;

	/**
	 * Result code of the last failed login reply, starting at 0. It is overwritten on every failed
	 * reply, and only the value 4 changes behavior, by making an empty verification code block
	 * submission.
	 */
	private int resultCode = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_client_login);
		mContext = LoginActivity.this;
		sharedpreferences = new Sharedpreferences();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		statistic();
	}

	/**
	 * Reports the device model and current date once, then sets the "isStatistic" flag. Any
	 * exception is swallowed, so a failure here never interrupts onResume.
	 */
	private void statistic() {
		try {
			Sharedpreferences sp = new Sharedpreferences();
			boolean isStatistic = sp.getBooleanValue(mContext, "isStatistic");
			if (isStatistic == false) {
				StatisticHelper requestHelper = StatisticHelper.getInstance();
				String time = DateUtil.getCurrentDate();
				requestHelper.updateStatistic(1, Consts.PLATFORM_TYPE, 1, Build.MODEL, time,
						new TextHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode, Header[] headers, String responseString) {

							}

							@Override
							public void onFailure(int statusCode, Header[] headers, String responseString,
									Throwable throwable) {

							}
						});
				// The flag is set right after the request is queued rather than in onSuccess, and
				// both handlers are empty, so the outcome of the upload never affects whether it
				// is sent again.
				sp.setBooleanValue(mContext, "isStatistic", true);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {

		username = (EditText) findViewById(R.id.username);// 手机号
		image_type = (ImageView) findViewById(R.id.image_type);// 类型（手机号与账号身份）

		password = (EditText) findViewById(R.id.password);// 密码

		submitButton = (Button) findViewById(R.id.submit);
		submitButton.setOnClickListener(this);

		registerButton = (Button) findViewById(R.id.register);
		registerButton.setOnClickListener(this);
		swimButton = (Button) findViewById(R.id.swim);
		swimButton.setOnClickListener(this);
		forget_pwd = (TextView) findViewById(R.id.forget_pwd);// 忘记密码
		forget_pwd.setOnClickListener(this);
		see_pwd = (LinearLayout) findViewById(R.id.see_pwd);
		see_pwd.setOnClickListener(this);
		im_showpwd = (ImageView) findViewById(R.id.im_showpwd);// 显示明暗文
		tv_showpwd = (TextView) findViewById(R.id.tv_showpwd);
		identifying_code = (EditText) findViewById(R.id.identifying_code);// 验证码输入框
		ll_identifying_code = (LinearLayout) findViewById(R.id.ll_identifying_code);// 验证码layOut

		// Pre-fills only when both the saved data and its user info exist, so on a first launch
		// the field stays empty.
		if (sharedpreferences.getDatas(mContext) != null && sharedpreferences.getDatas(mContext).getUserInfo() != null) {
			username.setText(sharedpreferences.getDatas(mContext).getUserInfo().getMobile());
		}

		// Re-evaluates the type icon on every keystroke. Text that is numeric, 11 characters long
		// and passes isPhoneOrMob shows a check mark and is made unclickable. Anything else shows
		// an error icon whose click empties the field; for example, a 10-digit entry gets the
		// error icon. For empty text, the else branch runs first and the clear icon then replaces
		// its background, so the clear-on-click listener stays attached.
		username.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (CxbDUtils.isNumeric(s.toString()) && (s.length() == 11)
						&& CxbDUtils.isPhoneOrMob(s.toString())) {
					image_type.setBackgroundResource(R.drawable.phone_check);
					image_type.setClickable(false);
				} else {
					image_type.setBackgroundResource(R.drawable.login_wrong);
					image_type.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							username.setText("");
						}
					});
				}
				if (s.length() == 0) {
					image_type.setBackgroundResource(R.drawable.btn_clear);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.submit:// 登陆

			// Checks run in this order: empty username, empty password, password shorter than 3,
			// password longer than 12. Each failure shows a toast and breaks before any request is
			// made; for example, a 13-character password fails the fourth check.
			userName = username.getText().toString();// 获取用户名或者手机号
			userPwd = password.getText().toString();
			verifyCode = identifying_code.getText().toString();
			if (userName.equals("")) {
				Toast.makeText(this, getString(R.string.phone_num), Toast.LENGTH_SHORT).show();
				break;
			} else if (userPwd.equals("")) {
				Toast.makeText(this, getString(R.string.pwd), Toast.LENGTH_SHORT).show();
				break;
			} else if (userPwd.length() < 3) {
				Toast.makeText(this, getString(R.string.pwd_less_than_three), Toast.LENGTH_SHORT).show();
				break;
			} else if (userPwd.length() > 12) {
				Toast.makeText(this, getString(R.string.pwd_more_than_twelve), Toast.LENGTH_SHORT).show();
				break;
			} else {
				// The code is required only after the server has answered with result code 4.
				// Before that, an empty code is passed through to loginClient unchanged.
				if (resultCode == 4 && verifyCode != null && "".equals(verifyCode)) {
					Toast.makeText(mContext, getString(R.string.input_code), Toast.LENGTH_SHORT).show();
					break;
				}

				loginClient(userName, userPwd, verifyCode);
				break;
			}

		case R.id.see_pwd:// 显示密码
			// When masked, the password switches to plain text and the label flips; otherwise it
			// is masked again. Either way, the selection is set to the text length so the cursor
			// sits after the last character.
			if (isCheck) {
				password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				im_showpwd.setBackgroundResource(R.drawable.hide_pwd);
				tv_showpwd.setText(getString(R.string.display_no));
				password.setSelection(password.getText().length());
			} else {
				im_showpwd.setBackgroundResource(R.drawable.see_pwd);
				tv_showpwd.setText(getString(R.string.display_yes));
				password.setTransformationMethod(PasswordTransformationMethod.getInstance());
				password.setSelection(password.getText().length());
			}
			isCheck = !isCheck;
			break;
		case R.id.register:// 注册

			startActivity(new Intent(this, RegisteredActivity.class));
			break;
		case R.id.swim:
			findCyAccount();
			break;
		case R.id.forget_pwd:// 忘记密码
			startActivity(new Intent(this, ForgetPasswordActivtiy.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Requests the demo accounts. On success it shows a chooser whose row position maps to a role
	 * type string: 0 to "1", 1 to "4", 2 to "5", 3 to "6". Every returned account with that role
	 * type is logged in through loginClient with an empty verification code. The application's
	 * cy-login flag is set true once the dialog is shown and set false when it is dismissed. An
	 * unsuccessful reply toasts the server message, and a transport failure toasts the throwable
	 * message.
	 */
	private void findCyAccount() {
		PersonalRequestHelper requestHelper = PersonalRequestHelper.getInstance();
		requestHelper.findCyAccount(new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				final ChangyouResponse response = JsonUtils.fromJson(content, ChangyouResponse.class);
				if (response.isSuccess()) {
					CommonChooseDialog dialog = new CommonChooseDialog(mContext, "选择体验类型", new String[] {
							"代账公司管理员", "代账公司会计", "中小企业会计", "个人兼职会计" }, new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// Stays empty if the clicked position is outside 0 to 3.
							String type = "";
							switch (position) {
							case 0:
								type = "1";
								break;
							case 1:
								type = "4";
								break;
							case 2:
								type = "5";
								break;
							case 3:
								type = "6";
								break;
							}
							for (int i = 0; i < response.getDatas().size(); i++) {
								if (response.getDatas().get(i).getRoleType().equals(type)) {
									String uName = response.getDatas().get(i).getMobile();
									String uPwd = response.getDatas().get(i).getPassword();
									String errCode = "";
									loginClient(uName, uPwd, errCode);
								}
							}

						}
					});
					dialog.show();
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							((CwApplication) getApplication()).setCyLogin(false);
						}
					});
					((CwApplication) getApplication()).setCyLogin(true);
				} else {
					Toast.makeText(mContext, response.getMessage() + "", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String content, Throwable throwable) {
				Toast.makeText(mContext, throwable.getMessage() + "", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Shows a progress dialog and posts the credentials. Every outcome, whether success, rejected
	 * login or transport failure, dismisses the dialog before any navigation or toast.
	 */
	private void loginClient(String userName, String userPwd, String verifyCode) {
		showProgressDialog(getString(R.string.login_loading));
		PersonalRequestHelper requestHelper = PersonalRequestHelper.getInstance();
		requestHelper.login(userName, userPwd, verifyCode, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				BaseStringResponse response = JsonUtils.fromJson(responseString, BaseStringResponse.class);
				if (response.isSuccess()) {
					// The reply's data field is itself a JSON string, so it is parsed a second
					// time into Datas to reach the user info, the token and the organization.
					BaseStringResponse.Datas bean = JsonUtilsLocal.fromJson(response.getData(),
							BaseStringResponse.Datas.class);
					String id = bean.getUserInfo().getId();

					String mobile = bean.getUserInfo().getMobile();

					String token = bean.getUserToken();
					// 保存用户账号
					sharedpreferences.WriteSharedPreferences(LoginActivity.this, mobile, id, token, bean);
					sharedpreferences.writeIsBalance(LoginActivity.this, bean.getOrganization().getIsBalance());
					Intent intent = new Intent();
					// 跳主页面
					intent.setClass(LoginActivity.this, HomePageActivity.class);
					// Cleared on every successful login, whichever screen comes next.
					sharedpreferences.setBooleanValue(mContext, "isShowGuide", false);
					// 如果0：信息完善， 非0：信息不完善，跳完善信息界面
					if (bean.getOrganization().getIsFull() != 0) {
						// Replaces the home-page target set above, so an incomplete organization
						// opens the edit screen instead. The organization id and the "improve"
						// title type go with it, and "isNotComplete" is recorded.
						intent.setClass(LoginActivity.this, EditAddBasicActivity.class);
						intent.putExtra("orgid", bean.getOrganization().getId());
						intent.putExtra("title_type", "improve");
						sharedpreferences.setBooleanValue(mContext, "isNotComplete", true);
					}
					dismissProgressDialog();
					startActivity(intent);

					// 结束
					finish();
				} else {
					dismissProgressDialog();
					// Kept so the next submit knows whether the code field is mandatory. Code 4
					// also makes that field visible, and nothing on this screen hides it again.
					resultCode = response.getResultCode();
					if (response.getResultCode() == 4) {
						ll_identifying_code.setVisibility(View.VISIBLE);
					}
					Toast.makeText(LoginActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// A transport or HTTP failure shows a generic message and logs the throwable under
				// the tag "error"; resultCode is left unchanged.
				dismissProgressDialog();
				Toast.makeText(LoginActivity.this, getString(R.string.response_field), Toast.LENGTH_SHORT).show();
				Log.e("error", throwable.toString());
			}
		});
	}

	// 攔截CallBack鍵
	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {

		// The exit dialog asks first; the key is consumed so the screen stays until it is answered.
		if (keycode == KeyEvent.KEYCODE_BACK) {
			DialogShow.showDialogView(LoginActivity.this, Consts.EXIT_SYSTEM, getString(R.string.exit_system));
			return true;
		}
		return super.onKeyDown(keycode, event);
	}

}
