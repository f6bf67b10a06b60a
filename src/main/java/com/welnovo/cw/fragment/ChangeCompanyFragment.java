/*
 * Lists the organisations open to the user, switches the active one and deletes others, using
 * PersonalRequestHelper calls keyed by the stored user token. onCreateView builds the adapter
 * around an empty list and requests the real list. The adapter's enter control calls
 * changeCompany, and a long press on a row not in current use opens a delete popup. After a switch
 * or a delete the list is fetched again. mCompanies is replaced on each successful fetch, so row
 * positions keep matching the adapter's data.
 */
package com.welnovo.cw.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.welnovo.cw.R;
import com.welnovo.cw.activity.EditAddBasicActivity;
import com.welnovo.cw.adapter.CompanyAdapter;
import com.welnovo.cw.bean.BasicUserInfoBean;
import com.welnovo.cw.http.utils.JsonUtils;
import com.welnovo.cw.http.utils.JsonUtilsLocal;
import com.welnovo.cw.net.PersonalRequestHelper;
import com.welnovo.cw.response.BaseStringResponse;
import com.welnovo.cw.utils.ScreenUtils;
import com.welnovo.cw.utils.Sharedpreferences;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 
 * 切换公司列表
 * 
 */
public class ChangeCompanyFragment extends BaseFragment implements View.OnClickListener{
	private ListView mLvCompanyList;
	private ArrayList<BasicUserInfoBean.Organization> mCompanies;
	private CompanyAdapter mCompanyAdapter;
	private Context mContext;
	private Activity mActivity;

	private LinearLayout mLlRightMenu;
	private TextView mTvRightText;

	private PersonalRequestHelper mHelper;

	private Sharedpreferences mSharedpreferences;

	private static final String TAG=ChangeCompanyFragment.class.getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_change_company, null,
				false);
		mContext =mActivity= getActivity();
		mSharedpreferences = new Sharedpreferences();
		mHelper = PersonalRequestHelper.getInstance();
		initViews(view);
		initData();
		initEvents();
		return view;
	}

	private void initViews(View v) {
		mLvCompanyList = (ListView) v.findViewById(R.id.lv_change_company_list);

	}

	private void initTitle() {
		mLlRightMenu = (LinearLayout) mActivity.findViewById(R.id.right_menu);
		mLlRightMenu.setVisibility(View.VISIBLE);
		mLlRightMenu.setOnClickListener(this);
		mTvRightText = (TextView) mActivity.findViewById(R.id.right_text);
		mTvRightText.setVisibility(View.VISIBLE);
	}

	private void initData() {
		mCompanies = new ArrayList<BasicUserInfoBean.Organization>();
		// The adapter reports the row position whose enter control was used, and changeCompany
		// uses it to index mCompanies, which is kept equal to the adapter's list.
		mCompanyAdapter = new CompanyAdapter(mContext, mCompanies,
				new CompanyAdapter.OnEnterClickCallBack() {
					@Override
					public void onEnter(int pos) {
						changeCompany(pos);
					}
				});
		mLvCompanyList.setAdapter(mCompanyAdapter);

		retrieveOrgList();
	}

	private void initEvents() {
		mLvCompanyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});
		mLvCompanyList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// An isCurrentUse value of "1" marks the organisation now in use, which gets no
				// delete menu; returning true consumes the long press so no item click follows.
				if(!"1".equals(mCompanies.get(position).getIsCurrentUse()))
					showDelMenu(view, mCompanies.get(position).getId());
				return true;
			}
		});
	}

	// 获取公司列表
	private void retrieveOrgList() {
		showProgressDialog(mActivity.getResources().getString(R.string.loading));
		// The token is read at call time, so a reload after changeCompany uses the token that was
		// just written.
		String token = mSharedpreferences.getUserToken(mContext);
		mHelper.getZT(token, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				BaseStringResponse response = JsonUtils.fromJson(responseString,
						BaseStringResponse.class);
				
				dismissProgressDialog();
				if (response.isSuccess()) {
					// The data field carries the list as a JSON string, so it is parsed a second
					// time with a TypeToken that supplies the element type.
					Type dataType = new TypeToken<ArrayList<BasicUserInfoBean.Organization>>() {
					}.getType();
					mCompanies = JsonUtilsLocal.fromJson(
							response.getData(), dataType);
					// The field is reassigned rather than filled, so later position lookups use
					// the list the adapter now shows.
					mCompanyAdapter.setmCompanies(mCompanies);
				} else {
					Toast.makeText(mContext, response.getMessage()+"", Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				dismissProgressDialog();
				Toast.makeText(mContext,
						mContext.getResources().getString(R.string.load_error),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	// 切换公司
	private void changeCompany(int position) {
		showProgressDialog(getString(R.string.changing));
		mHelper.selectZT(mSharedpreferences.getUserToken(mContext),
				mCompanies.get(position).getId(), new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						BaseStringResponse response = new BaseStringResponse();
						response = JsonUtils.fromJson(responseString,
								BaseStringResponse.class);
						if (response.isSuccess()) {
							// As in retrieveOrgList, data is a JSON string, here holding the new
							// session's user info, token and organisation.
							BaseStringResponse.Datas bean = JsonUtilsLocal.fromJson(response.getData(),
									BaseStringResponse.Datas.class);
							// Copies the originalUnit of the stored session onto the new data, so
							// it survives the switch when the session is written back.
							bean.setOriginalUnit(mSharedpreferences.getDatas(mContext).getOriginalUnit());
							// 写入本地
							String id = bean.getUserInfo().getId();
							String mobile = bean.getUserInfo().getMobile();
							String token = bean.getUserToken();
							bean.setOriginalUnit(mSharedpreferences.getDatas(mContext).getOriginalUnit());
							// Saves the new mobile, user id and token as the session; calls made
							// after this, including retrieveOrgList, use the new token.
							mSharedpreferences.WriteSharedPreferences(
									getActivity(), mobile, id, token, bean);
							mSharedpreferences.writeIsBalance(mContext,
									bean.getOrganization().getIsBalance());
							// 刷新列表, with the new token written above
							retrieveOrgList();
							// Calls onResume directly on LeftFragment's static instance, so its
							// resume work runs against the newly stored session.
							LeftFragment.getInstance.onResume();
							// Any isFull value other than 0 sends the user to EditAddBasicActivity
							// to complete the new organisation's details, passing its id.
							if(bean.getOrganization().getIsFull()!=0){//是否完善信息
								Intent intent = new Intent();
								intent.setClass(mContext,EditAddBasicActivity.class);
								intent.putExtra("orgid",bean.getOrganization().getId());
								intent.putExtra("title_type", "improve");
								startActivity(intent);
							}
						} else {
							dismissProgressDialog();
							Toast.makeText(getActivity(),
									response.getMessage()+"", Toast.LENGTH_SHORT)
									.show();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						dismissProgressDialog();
						Toast.makeText(getActivity(),
								mContext.getString(R.string.select_zt_failed),
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	// 删除公司
	protected void showDelMenu(View view, final String orgId) {

		// 加载布局
		View v = View.inflate(getActivity(), R.layout.popup_delete, null);
		// 创建弹框
		final PopupWindow popWindow = new PopupWindow(v,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		// 删除按钮
		Button btnDel = (Button) v.findViewById(R.id.btn_delete);
		btnDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showProgressDialog(mContext.getResources().getString(R.string.deleting));
				mHelper.deleteZT(new Sharedpreferences().getUserToken(getActivity()),
						orgId, new TextHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
								dismissProgressDialog();
								BaseStringResponse response = new BaseStringResponse();
								response = JsonUtils.fromJson(responseString,
										BaseStringResponse.class);

								if (response.isSuccess()) {
									Toast.makeText(mContext,mContext.getResources().getString(R.string.delete_success),
											Toast.LENGTH_SHORT).show();
									retrieveOrgList();//重新获取公司列表
								} else {
									Toast.makeText(getActivity(),
											response.getMessage(), Toast.LENGTH_SHORT)
											.show();
								}
							}
							@Override
							public void onFailure(int statusCode, Header[] headers,
									String responseString, Throwable throwable) {
								dismissProgressDialog();
								Toast.makeText(mContext,
										mContext.getResources().getString(R.string.delete_error),
										Toast.LENGTH_SHORT).show();
							}
						});
				// The popup closes as soon as the request is sent; the result comes later as a
				// toast and, on success, a reloaded list.
				popWindow.dismiss();
			}
		});

		// A background drawable, together with setOutsideTouchable, lets a touch outside the popup
		// close it on platform versions where PopupWindow handles outside touches only when a
		// background is set.
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置popWindow为可触摸状态
		popWindow.setTouchable(true);
		// 设置popWindow可聚焦
		popWindow.setFocusable(true);
		// 设置popWindow外部可触摸
		popWindow.setOutsideTouchable(true);

		// 获取控件位置
		int[] arr = new int[2];
		view.getLocationOnScreen(arr);

		// With BOTTOM gravity the y offset is measured up from the screen's bottom, so screen
		// height minus the row's top puts the popup's bottom edge on the row's top edge: with a
		// 1920 px screen and a row starting at 800, y is 1120 and the popup sits just above the
		// row.
		int mScreenHeight = ScreenUtils.getScreenHeight(getActivity());

		// 显示弹框并设置弹框位置
		popWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, mScreenHeight
				- arr[1]);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_menu:
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results that carry an intent are checked; request code 1001 with isModified true
		// reloads the list, and any other result leaves it unchanged.
		if(data!=null){
			if(requestCode == 1001){
				boolean isModified = data.getBooleanExtra("isModified", false);
				if(isModified){//数据有修改时重新加载列表
					retrieveOrgList();
				}
			}
		}
		
	}
}
