/*
 * Shows the signed-in user's name, mobile and photo from the stored session, and lets them pick a
 * new photo, change the password or log out. onCreate reads the session through Sharedpreferences,
 * and onClick sends each tap to its action. A photo pick leaves through startActivityForResult
 * with PICK_PHOTO and returns in onActivityResult, which copies the image to the cache and uploads
 * it; photoUploaded then writes the returned URL back into the session. Every network call shows a
 * progress dialog first, and each success or failure handler dismisses it before doing anything
 * else.
 */
package com.welnovo.cw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welnovo.cw.ActivityManager;
import com.welnovo.cw.BaseActivity;
import com.welnovo.cw.R;
import com.welnovo.cw.http.utils.JsonUtils;
import com.welnovo.cw.net.PersonalRequestHelper;
import com.welnovo.cw.response.BaseStringResponse;
import com.welnovo.cw.utils.Sharedpreferences;
import com.welnovo.cw.view.CircleImageView;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 账户管理: the user's name and mobile, the account photo, the password, logout.
 */
public class UserAccountManageActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code that ties the picker started in onClick to the result checked in
	 * onActivityResult.
	 */
	private static final int PICK_PHOTO = 1;

	private CircleImageView iv_account_photo;

	private EditText et_old_pwd, et_new_pwd;

	/**
	 * Session store, read in onCreate and by every request for the token, and written back by
	 * photoUploaded.
	 */
	private Sharedpreferences sharedpreferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_account_manage);
		sharedpreferences = new Sharedpreferences();
		iv_account_photo = (CircleImageView) findViewById(R.id.iv_account_photo);
		et_old_pwd = (EditText) findViewById(R.id.et_old_pwd);
		et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
		iv_account_photo.setOnClickListener(this);
		findViewById(R.id.go_back).setOnClickListener(this);
		findViewById(R.id.btn_change_pwd).setOnClickListener(this);
		findViewById(R.id.btn_logout).setOnClickListener(this);
		BaseStringResponse.UserInfo user = sharedpreferences.getDatas(this).getUserInfo();
		((TextView) findViewById(R.id.tv_account_name)).setText(user.getName());
		((TextView) findViewById(R.id.tv_account_mobile)).setText(user.getMobile());
		// ImageLoader is called only for a non-empty URL; otherwise the photo view keeps what its
		// layout shows.
		if (user.getIconUrl() != null && !"".equals(user.getIconUrl())) {
			ImageLoader.getInstance().displayImage(user.getIconUrl(), iv_account_photo);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_back:
			finish();
			break;
		case R.id.iv_account_photo:// 选择头像
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
			pick.setType("image/*");
			startActivityForResult(pick, PICK_PHOTO);
			break;
		case R.id.btn_change_pwd:
			// The checks below run in order and only the first failure is shown; e.g. old "abc"
			// with new "ab" stops at the length check, and a new password of 13 characters stops
			// at the upper one, so only 3 to 12 characters reach changePwd.
			String oldPwd = et_old_pwd.getText().toString();
			String newPwd = et_new_pwd.getText().toString();
			// 新密码与登录相同的长度规则
			if (oldPwd.equals("")) {
				Toast.makeText(this, getString(R.string.account_old_pwd_null), Toast.LENGTH_SHORT).show();
			} else if (newPwd.equals("")) {
				Toast.makeText(this, getString(R.string.pwd), Toast.LENGTH_SHORT).show();
			} else if (newPwd.length() < 3) {
				Toast.makeText(this, getString(R.string.pwd_less_than_three), Toast.LENGTH_SHORT).show();
			} else if (newPwd.length() > 12) {
				Toast.makeText(this, getString(R.string.pwd_more_than_twelve), Toast.LENGTH_SHORT).show();
			} else {
				changePwd(oldPwd, newPwd);
			}
			break;
		case R.id.btn_logout:
			logoutAccount();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returns quietly when the picker was cancelled, returned no URI, or the result belongs to
		// another request code.
		if (requestCode != PICK_PHOTO || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		showProgressDialog(getString(R.string.account_photo_uploading));
		try {
			// 复制所选图片后上传
			File icon = new File(getCacheDir(), "account_icon");
			InputStream in = getContentResolver().openInputStream(data.getData());
			OutputStream out = new FileOutputStream(icon);
			// Copies in 8 KB chunks until read returns no more bytes.
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			out.close();
			// The upload is started only after both streams are closed, so it reads the complete
			// copy.
			PersonalRequestHelper.getInstance().uploadIcon(sharedpreferences.getUserToken(this), icon,
					new TextHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, String responseString) {
							dismissProgressDialog();
							// isSuccess decides between storing the returned URL and showing the
							// server's own message.
							BaseStringResponse response = JsonUtils.fromJson(responseString, BaseStringResponse.class);
							if (response.isSuccess()) {
								photoUploaded(response.getData());
							} else {
								Toast.makeText(UserAccountManageActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
							dismissProgressDialog();
							Toast.makeText(UserAccountManageActivity.this, getString(R.string.response_field),
									Toast.LENGTH_SHORT).show();
						}
					});
		} catch (Exception e) {
			dismissProgressDialog();
			Toast.makeText(this, getString(R.string.load_error), Toast.LENGTH_SHORT).show();
		}
	}

	/** The new photo is stored in the session, where the side menu reads it. */
	private void photoUploaded(String url) {
		// The whole session is written again with the same mobile, id and token; only the icon URL
		// changes.
		BaseStringResponse.Datas datas = sharedpreferences.getDatas(this);
		datas.getUserInfo().setIconUrl(url);
		sharedpreferences.WriteSharedPreferences(this, datas.getUserInfo().getMobile(), datas.getUserInfo().getId(),
				datas.getUserToken(), datas);
		ImageLoader.getInstance().displayImage(url, iv_account_photo);
		Toast.makeText(this, getString(R.string.account_photo_success), Toast.LENGTH_SHORT).show();
	}

	private void changePwd(String oldPwd, String newPwd) {
		showProgressDialog(getString(R.string.saving));
		PersonalRequestHelper.getInstance().changePwd(sharedpreferences.getUserToken(this), oldPwd, newPwd,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						dismissProgressDialog();
						BaseStringResponse response = JsonUtils.fromJson(responseString, BaseStringResponse.class);
						if (response.isSuccess()) {
							// The fields are cleared only on success, so a rejected attempt keeps
							// what was typed.
							et_old_pwd.setText("");
							et_new_pwd.setText("");
							Toast.makeText(UserAccountManageActivity.this, getString(R.string.account_pwd_success),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(UserAccountManageActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						dismissProgressDialog();
						Toast.makeText(UserAccountManageActivity.this, getString(R.string.response_field), Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	/** 退出登录: the server ends the token, the stored session is cleared, and login opens. */
	private void logoutAccount() {
		showProgressDialog(getString(R.string.account_logging_out));
		PersonalRequestHelper.getInstance().logout(sharedpreferences.getUserToken(this), new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// The stored session is cleared before login opens; the new task flags clear the
				// back stack, and ActivityManager's exit is then called. On failure the session is
				// kept and the user stays here.
				dismissProgressDialog();
				sharedpreferences.cleanUserCache(UserAccountManageActivity.this);
				Intent intent = new Intent(UserAccountManageActivity.this, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				ActivityManager.getInstance().exit();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				dismissProgressDialog();
				Toast.makeText(UserAccountManageActivity.this, getString(R.string.response_field), Toast.LENGTH_SHORT).show();
			}
		});
	}
}
