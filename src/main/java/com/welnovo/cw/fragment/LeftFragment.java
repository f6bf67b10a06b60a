/*
 * Builds the side navigation menu and turns taps on it into content switches in the host activity.
 * onCreateView inflates the layout and routes every item's click to onClick. Each onResume fills
 * the header from stored login data, shows or hides three menu groups by unit type and roles, and,
 * for users with the accounting role, asks the server for the subject status. onClick maps the
 * tapped view to a new fragment, a title and a title number and passes them to HomePageActivity;
 * the avatar starts an account activity instead. The static type string is shared with
 * OpeningBalanceFragment, which sets it to "opening" through setType.
 */
package com.welnovo.cw.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welnovo.cw.R;
import com.welnovo.cw.activity.HomePageActivity;
import com.welnovo.cw.activity.UserAccountManageActivity;
import com.welnovo.cw.http.utils.JsonUtils;
import com.welnovo.cw.net.SubjectRequestHelper;
import com.welnovo.cw.response.BaseStringResponse;
import com.welnovo.cw.response.ContactListResponse;
import com.welnovo.cw.utils.Sharedpreferences;
import com.welnovo.cw.view.CircleImageView;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;

/**
 * 左侧边 菜单Fragment
 */
public class LeftFragment extends BaseFragment implements android.view.View.OnClickListener {
	/**
	 * 当前菜单实例
	 */
	public static LeftFragment getInstance = null;
	/**
	 * Static, so one value is shared by every instance and other screens: onClick sets "subject"
	 * and OpeningBalanceFragment sets "opening" before each opens SubjectFragment.
	 */
	public static String type = "";

	/**
	 * 切换 fragment 时的标题
	 */
	private String title;

	/**
	 * The fragment the current menu click chose; null when the click chose none.
	 */
	private Fragment newContent;
	/**
	 * Created in onCreateView; every later read calls getDatas again instead of keeping the
	 * result.
	 */
	private Sharedpreferences sharedpreferences;

	private RelativeLayout rlCurrentZt;
	private TextView tvCurrentZtName;
	private View tvHomePage;
	private View basicinfoView;
	private View subjectSettingView;
	private View tvBacklogMatters;
	private View proofView;
	private View tvAccountBook;
	private View tvReportForm;
	private View tvReasonManager;
	private View tvOpinion;
	private View tvAccountingModeManager; // 总帐模式管理
	private View tvStaffManager; // 员工管理
	private View tvAccountExamine; // 账单转化

	// 设置
	private ImageButton sideSetting;
	private CircleImageView iv_side_header;
	private TextView tv_side_name;
	private String iconUrl = "";
	private String userName = "";

	// 菜单分组，采取 LinearLayout 包含各菜单项的方式
	private LinearLayout llZtManagerMenu;
	private LinearLayout llStaffManagerMenu;
	private LinearLayout llAccountingMenu;

	private String token;
	private SubjectRequestHelper helper;

	// 1 时科目设置跳到期初页面，0 时跳到科目设置，2 为请求失败
	private int mSubjectStatus = 1;

	/**
	 * Holds the user role from the last onResume, and is set only when the stored data, user info
	 * and role are all non-null.
	 */
	private ContactListResponse.Role role;

	/**
	 * Also stores this instance in the static getInstance, so the most recently created menu can
	 * be reached without a reference.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		sharedpreferences = new Sharedpreferences();
		token = sharedpreferences.getUserToken(getActivity());
		helper = SubjectRequestHelper.getInstance();
		getInstance = this;
		// Inflated with a null parent; the fragment manager attaches the returned view to the
		// container.
		View view = inflater.inflate(R.layout.layout_menu, null);
		findViews(view);
		return view;
	}

	/**
	 * Each view registered here has a matching case in onClick, so a new menu item needs both a
	 * registration here and a case there.
	 */
	public void findViews(View view) {
		// 当前主体侧边栏项
		rlCurrentZt = (RelativeLayout) view.findViewById(R.id.rl_current_zt);
		tvCurrentZtName = (TextView) view.findViewById(R.id.tvCurrentZtName);
		rlCurrentZt.setOnClickListener(this);

		tvHomePage = view.findViewById(R.id.tvHomePage);
		basicinfoView = view.findViewById(R.id.tvBasicinfo);
		subjectSettingView = view.findViewById(R.id.tvSubjectSettings);
		proofView = view.findViewById(R.id.tvProofManage);
		tvAccountBook = view.findViewById(R.id.tvAccountBook);
		tvReportForm = view.findViewById(R.id.tvStatements);
		tvReasonManager = view.findViewById(R.id.tvReasonManager);
		tvOpinion = view.findViewById(R.id.tvOpinion);
		tvBacklogMatters = view.findViewById(R.id.tvBacklogMatters);

		// 设置
		sideSetting = (ImageButton) view.findViewById(R.id.imb_side_setting);

		iv_side_header = (CircleImageView) view.findViewById(R.id.iv_side_header);
		iv_side_header.setOnClickListener(this);
		tv_side_name = (TextView) view.findViewById(R.id.tv_side_name);

		// 账单审核
		tvAccountExamine = view.findViewById(R.id.tvConversion);
		tvStaffManager = view.findViewById(R.id.tvStaffManager);
		tvAccountingModeManager = view.findViewById(R.id.tvAccountingModeManager);

		// 菜单分组
		llZtManagerMenu = (LinearLayout) view.findViewById(R.id.llZtManagerMenu);
		llStaffManagerMenu = (LinearLayout) view.findViewById(R.id.llStaffManagerMenu);
		llAccountingMenu = (LinearLayout) view.findViewById(R.id.llAccountingMenu);


		tvHomePage.setOnClickListener(this);
		basicinfoView.setOnClickListener(this);
		subjectSettingView.setOnClickListener(this);
		proofView.setOnClickListener(this);
		tvAccountBook.setOnClickListener(this);
		tvReportForm.setOnClickListener(this);
		tvReasonManager.setOnClickListener(this);
		tvOpinion.setOnClickListener(this);
		sideSetting.setOnClickListener(this);
		tvBacklogMatters.setOnClickListener(this);
		tvAccountExamine.setOnClickListener(this);
		tvStaffManager.setOnClickListener(this);
		tvAccountingModeManager.setOnClickListener(this);
	}

	/**
	 * Runs on every return to the menu, so the header and the group visibility follow the stored
	 * data as it is at that moment.
	 */
	@Override
	public void onResume() {
		super.onResume();

		String ztName = sharedpreferences.getDatas(getActivity()).getOrganization().getOrgName();
		tvCurrentZtName.setText(ztName);


		// 侧边栏登录区
		if (sharedpreferences.getDatas(getActivity()) != null && sharedpreferences.getDatas(getActivity()).getUserInfo() != null) {
			iconUrl = sharedpreferences.getDatas(getActivity()).getUserInfo().getIconUrl();
			userName = sharedpreferences.getDatas(getActivity()).getUserInfo().getName();
			// An empty URL shows the default photo as the background; any other value, null
			// included, goes to the image loader.
			if (!"".equals(iconUrl)) {
				ImageLoader.getInstance().displayImage(iconUrl, iv_side_header);
			} else {
				iv_side_header.setBackgroundResource(R.drawable.side_header_default_photo);
			}
			if (!"".equals(userName)) {
				tv_side_name.setText(sharedpreferences.getDatas(getActivity()).getUserInfo().getName());
			}
		}


		// 根据单位类型和权限显示菜单分组
		llZtManagerMenu.setVisibility(View.GONE);
		llStaffManagerMenu.setVisibility(View.GONE);
		llAccountingMenu.setVisibility(View.GONE);
		// This local type shadows the static field, which is left unchanged.
		String type = sharedpreferences.getDatas(getActivity()).getOriginalUnit().getType();
		ContactListResponse.Role ouRole = sharedpreferences.getDatas(getActivity()).getOriginalUnit().getRole();
		ContactListResponse.Role uiRole = sharedpreferences.getDatas(getActivity()).getUserInfo().getRole();

		// Example: type "2" with user accounting 1 shows the Zt manager and accounting groups;
		// type "3" shows only accounting; any other type with unit admin 1 shows staff and Zt
		// manager, plus accounting when the user's accounting is 1; otherwise only accounting
		// shows.
		if ("2".equals(type)) {
			// 二级管理 ，只显示第一部分 ，判断下第三部分 Accounting
			llZtManagerMenu.setVisibility(View.VISIBLE);
			if (uiRole.getAccounting() == 1) {
				llAccountingMenu.setVisibility(View.VISIBLE);
			}
		} else if ("3".equals(type)) {
			llAccountingMenu.setVisibility(View.VISIBLE);
		} else {
			if (ouRole.getAdmin() == 1) {
				// 管理员权限
				llStaffManagerMenu.setVisibility(View.VISIBLE);
				llZtManagerMenu.setVisibility(View.VISIBLE);
				if (uiRole.getAccounting() == 1) {
					llAccountingMenu.setVisibility(View.VISIBLE);
				}
			} else {
				llAccountingMenu.setVisibility(View.VISIBLE);
			}
		}

		// The status is queried only for the accounting role; without it mSubjectStatus keeps its
		// last value, which starts at 1.
		if (sharedpreferences.getDatas(getActivity()) != null && sharedpreferences.getDatas(getActivity()).getUserInfo() != null && sharedpreferences.getDatas(getActivity()).getUserInfo().getRole() != null) {
			role = sharedpreferences.getDatas(getActivity()).getUserInfo().getRole();
			if (role.getAccounting() == 1) {
				getSubjectStatus();
			}
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * newContent is reset on every click, so the avatar tap and unknown ids leave it null and no
	 * earlier fragment is switched in again.
	 */
	@Override
	public void onClick(View v) {
		Bundle bundle = null;
		int title_num = 0;
		newContent = null;
		switch (v.getId()) {
			case R.id.rl_current_zt: {
				newContent = new ChangeCompanyFragment();
				title = getString(R.string.change_zt);
				title_num = 17;
				break;
			}
			case R.id.imb_side_setting: {
				newContent = new SettingsFragment();
				title = getString(R.string.settings);
				title_num = 10;
				break;
			}
			case R.id.iv_side_header: {
				startActivity(new Intent(getActivity(), UserAccountManageActivity.class));
				break;
			}

			case R.id.tvAccountingModeManager: {
				newContent = new UDZOrganizationManageFragment();
				title = getString(R.string.accounting_mode_manager);
				title_num = 16;
				break;
			}
			case R.id.tvStaffManager: {
				newContent = new StaffManagerFragment();
				title = getString(R.string.staff_manager);
				title_num = 15;
				break;
			}

			case R.id.tvHomePage: {
				newContent = new HomePageFragment();
				title = getString(R.string.home_title);
				title_num = 0;
				break;
			}

			case R.id.tvBasicinfo: {
				newContent = new BasicinfoFragment();
				title = getString(R.string.base_info);
				title_num = 1;
				break;
			}

			// Example: status 1 opens OpeningBalanceFragment, 0 opens SubjectFragment, and 2
			// assigns no fragment, so the null check below skips the switch and the click does
			// nothing.
			case R.id.tvSubjectSettings: {
				if (mSubjectStatus == 1) {
					newContent = new OpeningBalanceFragment();
					title = getString(R.string.begining_amount);

				} else if (mSubjectStatus == 0) {
					newContent = new SubjectFragment();
					// Records in the shared static type that the subject screen was opened from
					// this menu.
					type = "subject";
					title = getString(R.string.subject_settings);
				}
				bundle = new Bundle();
				bundle.putString("select_type", "home");
				title_num = 2;
				break;
			}

			case R.id.tvProofManage: {
				newContent = new VoucherManageFragment();
				title = getString(R.string.proof_manage);
				title_num = 3;
				break;
			}

			case R.id.tvAccountBook: {
				newContent = new SearchFragment();
				title = getString(R.string.account_book);
				title_num = 4;
				break;
			}

			case R.id.tvStatements: {
				newContent = new StatementsFragment();
				title = getString(R.string.statements_title);
				title_num = 5;
				break;
			}

			case R.id.tvConversion: {
				newContent = new AccountExamineFragment();
				title = getString(R.string.bill_conversion);
				title_num = 14;
				break;
			}

			case R.id.tvReasonManager: {
				newContent = new ReasonManagerFragment();
				title = getString(R.string.reason_manager);
				title_num = 6;
				break;
			}

			case R.id.tvBacklogMatters: {
				newContent = new BacklogMattersFragment();
				title = getString(R.string.pending_business);
				title_num = 17;
				break;
			}

			case R.id.tvOpinion: {
				newContent = new OpinionManagerFragment();
				title = getString(R.string.opinion);
				title_num = 7;
				break;
			}
			default:
				break;
		}
		// Only clicks that chose a content fragment reach the host activity.
		if (newContent != null) {
			switchFragment(newContent, title, title_num, bundle);
		}
	}

	public static String type(Context context) {
		return type;
	}

	public static void setType(String type) {
		LeftFragment.type = type;
	}

	/**
	 * 查询科目状态，决定科目设置菜单进入的页面
	 */
	public void getSubjectStatus() {
		// With no organization stored, no request is made and mSubjectStatus keeps its value.
		if (sharedpreferences.getDatas(getActivity()).getOrganization() != null) {
			helper.gotoPagesatus(sharedpreferences.getUserToken(getActivity()), new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] header, String response) {
					BaseStringResponse baseResponse = JsonUtils.fromJson(response, BaseStringResponse.class);
					if (baseResponse.isSuccess()) {
						// Only the data strings "1" and "0" change the status; any other value
						// leaves the previous one.
						if (baseResponse.getData().equals("1")) {
							mSubjectStatus = 1;
						} else if (baseResponse.getData().equals("0")) {
							mSubjectStatus = 0;
						}
						Log.e("subject", mSubjectStatus + "");
					} else {
						Toast.makeText(getActivity(), baseResponse.getMessage(), Toast.LENGTH_SHORT).show();
					}
					setmSubjectStatus(mSubjectStatus);

				}

				@Override
				public void onFailure(int statusCode, Header[] header, String response, Throwable error) {
					// A failed request sets 2, so the subject settings item opens nothing until a
					// later query succeeds.
					mSubjectStatus = 2;
					// The reply can arrive after the fragment is detached from its activity.
					if (getActivity() != null) {
						Toast.makeText(getActivity(), getString(R.string.response_field), Toast.LENGTH_SHORT).show();
					}

				}
			});
		}
	}

	/**
	 * 切换主页面内容
	 *
	 * @param fragment
	 * @param title
	 * @param title_num
	 */
	private void switchFragment(Fragment fragment, String title, int title_num, Bundle bundle) {
		// Returns when the fragment is detached, since there is no activity to switch content in.
		if (getActivity() == null) {
			return;
		}

		// Only a HomePageActivity host can switch content; with any other host the click has no
		// effect.
		if (getActivity() instanceof HomePageActivity) {
			((HomePageActivity) getActivity()).switchConent(fragment, title, title_num);
		}
	}

	/**
	 * Read by other code to learn which page subject settings will open.
	 */
	public int getmSubjectStatus() {
		return mSubjectStatus;
	}

	public void setmSubjectStatus(int mSubjectStatus) {
		this.mSubjectStatus = mSubjectStatus;
	}
}
