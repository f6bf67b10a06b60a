/*
 * Shows the installed version name and wires three buttons. One asks the server whether a newer
 * version exists and answers with a dialog or a toast. The other two open server pages in
 * CommonWebViewActivity, chosen by a type code. The version name read in onCreateView is kept in a
 * field because the check sends it to the server, so onCreateView must run before any click.
 */
package com.welnovo.cw.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welnovo.cw.R;
import com.welnovo.cw.activity.CommonWebViewActivity;
import com.welnovo.cw.constants.Consts;
import com.welnovo.cw.http.utils.JsonUtils;
import com.welnovo.cw.net.SettingsRequestHelper;
import com.welnovo.cw.response.BaseStringResponse;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 设置: the installed version and the check for a newer one; the server's pages (about us, the
 * user agreement) in CommonWebViewActivity.
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Read once in onCreateView and sent unchanged to the version check; it is empty when the
	 * package lookup fails.
	 */
	private String versionName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings, container, false);
		try {
			versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (Exception e) {
			// An empty name still lets the label be filled, just without a version after it.
			versionName = "";
		}
		((TextView) view.findViewById(R.id.tv_settings_version)).setText(getString(R.string.settings_version, versionName));
		view.findViewById(R.id.btn_settings_check).setOnClickListener(this);
		view.findViewById(R.id.btn_settings_about).setOnClickListener(this);
		view.findViewById(R.id.btn_settings_agreement).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_settings_check:
			checkVersion();
			break;
		case R.id.btn_settings_about:
			// The type string tells CommonWebViewActivity which server page to load: "1" here for
			// the about page, "3" below for the user agreement.
			openPage("1", getString(R.string.settings_about));
			break;
		case R.id.btn_settings_agreement:
			openPage("3", getString(R.string.user_article));
			break;
		default:
			break;
		}
	}

	private void openPage(String type, String title) {
		Intent intent = new Intent(getActivity(), CommonWebViewActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("title", title);
		startActivity(intent);
	}

	/** 检查更新: the server compares the installed version with the newest one. */
	private void checkVersion() {
		showProgressDialog(getString(R.string.loading));
		SettingsRequestHelper.getInstance().getVersionInfo(String.valueOf(Consts.PLATFORM_TYPE), versionName,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						// Dismissed before the isAdded check, so the spinner never stays up when
						// the fragment has already left its activity.
						dismissProgressDialog();
						// getActivity and getString need an attached fragment, so an answer that
						// arrives after the screen was left is dropped.
						if (!isAdded()) {
							return;
						}
						BaseStringResponse response = JsonUtils.fromJson(responseString, BaseStringResponse.class);
						// A null response, a data field that is not a JSON object, or any other
						// failure below ends in the catch and shows load_error.
						try {
							if (!response.isSuccess()) {
								Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT).show();
								return;
							}
							JSONObject version = new JSONObject(response.getData());
							// Only isUpdate equal to 1 counts as a newer version; a missing field
							// reads as 0 and is reported as already newest.
							if (version.optInt("isUpdate") == 1) {
								new AlertDialog.Builder(getActivity())
										.setTitle(getString(R.string.settings_new_version, version.optString("versionNum")))
										.setMessage(version.optString("remark")).setPositiveButton(R.string.confirm, null).show();
							} else {
								Toast.makeText(getActivity(), getString(R.string.settings_newest), Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							Toast.makeText(getActivity(), getString(R.string.load_error), Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						dismissProgressDialog();
						if (isAdded()) {
							Toast.makeText(getActivity(), getString(R.string.load_error), Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
}
