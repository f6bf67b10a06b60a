/*
 * Shows the basic information of the organisation and user held in local storage, fetched again
 * from the server each time the page resumes. The host's title bar gets an edit entry while this
 * fragment lives, and that entry opens the edit screen for the same organisation id. The progress
 * dialog opened by a load is dismissed on every outcome before the fragment's state is checked.
 */
package com.welnovo.cw.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welnovo.cw.R;
import com.welnovo.cw.activity.EditAddBasicActivity;
import com.welnovo.cw.bean.BasicUserInfoBean;
import com.welnovo.cw.http.utils.JsonUtils;
import com.welnovo.cw.http.utils.JsonUtilsLocal;
import com.welnovo.cw.net.PersonalRequestHelper;
import com.welnovo.cw.response.BaseStringResponse;
import com.welnovo.cw.utils.Sharedpreferences;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * 基本信息: the organisation in use and the user; the title bar's right_text opens
 * EditAddBasicActivity to change it.
 */
public class BasicinfoFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Gives both the token and the stored organisation data used for every request and for the
	 * edit screen.
	 */
	private Sharedpreferences sharedpreferences;

	private TextView tvOrgName, tvContacts, tvPhone, tvAddress, tvUserName, tvUserMobile, tvUserEmail;

	/**
	 * These belong to the host activity's layout, not to this fragment's view, so they stay on
	 * screen unless onDestroy hides them again.
	 */
	private LinearLayout rightMenu;

	private TextView rightText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		sharedpreferences = new Sharedpreferences();
		View view = inflater.inflate(R.layout.fragment_basicinfo, container, false);
		tvOrgName = (TextView) view.findViewById(R.id.tv_basic_org_name);
		tvContacts = (TextView) view.findViewById(R.id.tv_basic_contacts);
		tvPhone = (TextView) view.findViewById(R.id.tv_basic_phone);
		tvAddress = (TextView) view.findViewById(R.id.tv_basic_address);
		tvUserName = (TextView) view.findViewById(R.id.tv_basic_user_name);
		tvUserMobile = (TextView) view.findViewById(R.id.tv_basic_user_mobile);
		tvUserEmail = (TextView) view.findViewById(R.id.tv_basic_user_email);
		// 标题栏属于宿主，onDestroy 时隐藏
		rightMenu = (LinearLayout) getActivity().findViewById(R.id.right_menu);
		rightText = (TextView) getActivity().findViewById(R.id.right_text);
		rightMenu.setVisibility(View.VISIBLE);
		rightText.setVisibility(View.VISIBLE);
		rightText.setText(getString(R.string.basic_edit));
		rightMenu.setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loading here rather than once in onCreateView means that coming back from
		// EditAddBasicActivity shows the values just saved.
		loadInfo();
	}

	private void loadInfo() {
		showProgressDialog(getString(R.string.loading));
		PersonalRequestHelper.getInstance().getUserBasicInfo(sharedpreferences.getUserToken(getActivity()), orgId(),
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						// Dismissed before the isAdded check, so the dialog never outlives a
						// response that arrives after the fragment has left.
						dismissProgressDialog();
						// Once the fragment is detached, getActivity() and the views can no longer
						// be used, so the answer is dropped.
						if (!isAdded()) {
							return;
						}
						BaseStringResponse response = JsonUtils.fromJson(responseString, BaseStringResponse.class);
						if (!response.isSuccess()) {
							Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT).show();
							return;
						}
						// The envelope's data is itself a JSON string and is parsed a second time
						// into the bean; every field shown comes from it or from its nested
						// organisation.
						BasicUserInfoBean info = JsonUtilsLocal.fromJson(response.getData(), BasicUserInfoBean.class);
						tvOrgName.setText(info.getOrganization().getOrgName());
						tvContacts.setText(info.getOrganization().getContacts());
						tvPhone.setText(info.getOrganization().getPhone());
						tvAddress.setText(info.getOrganization().getAddress());
						tvUserName.setText(info.getName());
						tvUserMobile.setText(info.getMobile());
						tvUserEmail.setText(info.getEmail());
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

	private String orgId() {
		// Read from the locally stored data on every call, so the request and the edit screen
		// always use the same organisation id.
		return sharedpreferences.getDatas(getActivity()).getOrganization().getId();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.right_menu) {
			Intent intent = new Intent(getActivity(), EditAddBasicActivity.class);
			// The edit screen receives the organisation id and the mode string "improve" under
			// these extra keys.
			intent.putExtra("orgid", orgId());
			intent.putExtra("title_type", "improve");
			startActivity(intent);
		}
	}

	@Override
	public void onDestroy() {
		// Hides the shared title-bar entry so the next page the host shows does not inherit an
		// edit button that points here.
		rightMenu.setVisibility(View.GONE);
		rightText.setVisibility(View.GONE);
		super.onDestroy();
	}
}
