/*
 * Shows a paged, pull-to-refresh list of organizations filtered by a service status chosen with
 * three radio buttons, and lets the user bulk-select rows, open a row's detail screen, send
 * checked rows to an accounting-type screen, or add a new organization. Rows come from
 * getOrganizationInfo's server call into mOrganizationLists, which is handed to the adapter.
 * mPageIndex, mIsRefresh and mTotalPage are shared by the refresh listener and the response
 * handlers to decide whether a page replaces the list or is appended. reload() restarts from page
 * 1 and runs on every resume, status change and successful add. Adding first fetches the remaining
 * photo count, which becomes the cap the add dialog checks before addOrganization posts the
 * request.
 */
package com.welnovo.cw.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.welnovo.cw.R;
import com.welnovo.cw.activity.UDZOrganizationDetailActivity;
import com.welnovo.cw.activity.UDZSelectAccountintActivity;
import com.welnovo.cw.adapter.UDZOrganizationItemAdapter;
import com.welnovo.cw.bean.UDZOrganizationListBean;
import com.welnovo.cw.bean.UDZOrganizationListBean.ListData;
import com.welnovo.cw.http.utils.JsonUtils;
import com.welnovo.cw.net.UDaiZhangManagerHelper;
import com.welnovo.cw.pulltorefresh.library.PullToRefreshBase;
import com.welnovo.cw.pulltorefresh.library.PullToRefreshBase.Mode;
import com.welnovo.cw.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.welnovo.cw.pulltorefresh.library.PullToRefreshListView;
import com.welnovo.cw.response.BaseStringResponse;
import com.welnovo.cw.response.UDZOrganizationListResponse;
import com.welnovo.cw.response.UDZOrganizationPhotoResponse;
import com.welnovo.cw.utils.Sharedpreferences;
import com.welnovo.cw.view.AddZTDialog;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 客户管理-账套管理的Fragment
 */
public class UDZOrganizationManageFragment extends BaseFragment implements
		OnClickListener {

	private Context mContext;
	private UDaiZhangManagerHelper mHelper;
	private Sharedpreferences mSharedpreferences;
	/**
	 * Read once in initData and sent with every request this fragment makes.
	 */
	private String mUserToken;
	private LinearLayout mLLSelectAll;
	private PullToRefreshListView mListView;
	
	
	private UDZOrganizationItemAdapter mAdapter;

	private RadioButton mRbServiceIn;
	private RadioButton mRbServicePause;
	private RadioButton mRbServiceStop;
	private LinearLayout view_bottom;
	private Button mBtnChangeAccounting;
	private Button mBtnPauseService;

	private LinearLayout rightMenu;
	private CheckBox selectedAll;
	/**
	 * When true, the next tap on the select-all row checks every loaded row; each tap flips it.
	 */
	private boolean isAllChecked = true;

	/**
	 * Rows accumulated across all loaded pages of the current status; emptied on a page-1 response
	 * and on every status change.
	 */
	private ArrayList<ListData> mOrganizationLists = new ArrayList<ListData>();
	/**
	 * Data object of the most recent successful page response.
	 */
	private UDZOrganizationListBean mOrganizationInfo = new UDZOrganizationListBean();
	private TextView mTvAddOrganization;
/**
 * 此处:服务状态 1-服务中2-停止服务3-暂停
 */
	private int mOrganizationStatus = 1;


	/**
	 * 1-based index of the page last requested.
	 */
	private int mPageIndex = 1;
	/**
	 * True means the next successful response replaces the list; false means it is appended.
	 */
	private boolean mIsRefresh = true;
	/**
	 * Taken from the last successful response and used to stop pull-up loading.
	 */
	private int mTotalPage = 1;
	/**
	 * Each request asks for 10 rows.
	 */
	private int mPageSize = 10;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {

		View view = View.inflate(getActivity(),
				R.layout.udz_fragment_onganization_manage, null);
		// initView must run first because initData attaches the adapter and listeners to mListView
		// found there.
		initView(view);
		initData();
		return view;
	}

	private void initData() {
		mHelper = UDaiZhangManagerHelper.getInstance();
		mContext = getActivity();
		mSharedpreferences = new Sharedpreferences();
		mUserToken = mSharedpreferences.getUserToken(mContext);
		mAdapter = new UDZOrganizationItemAdapter(mContext);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext,
						UDZOrganizationDetailActivity.class);
				// The list's click positions are one higher than the adapter's data index, so
				// clicked row 1 maps to data item 0.
				intent.putExtra("data", mAdapter.getData().get(position - 1));
				// The current filter status goes with the row so the detail screen knows which
				// list it came from.
				intent.putExtra("status", mOrganizationStatus);
				startActivity(intent);
				
			}
		});
		
		mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mOrganizationInfo = null;
				// Pull-down always goes back to page 1 in replace mode.
				mPageIndex = 1;
				mIsRefresh = true;
				getOrganizationInfo();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// With mTotalPage 3 and mPageIndex 3 no request is sent; showToast also ends the
				// pull indicator.
				if (mPageIndex >= mTotalPage) {
					showToast("已经是最后一页啦!");
				} else {
					// The index is raised before the request; both failure paths lower it again,
					// so page 2 moving to 3 and failing leaves it at 2 for a retry.
					mPageIndex++;
					mIsRefresh = false;
					getOrganizationInfo();
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	private void showToast(String content) {
		Toast.makeText(getActivity(), content, Toast.LENGTH_SHORT).show();
		// Completion is posted to the list with a 60 ms delay instead of being called inside the
		// pull callback.
		mListView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mListView.onRefreshComplete();
			}
		}, 60);
	}


	@Override
	public void onResume() {
		super.onResume();
		// Reloads from page 1 every time the fragment resumes, including when returning from the
		// detail or accounting-type screens.
		reload();
	}

	/**
	 * 从第一页重新加载，替换已加载的各页
	 */
	private void reload() {
		mPageIndex = 1;
		mIsRefresh = true;
		getOrganizationInfo();
	}
	/**
	 * 按服务状态分页获取账套列表
	 */
	private void getOrganizationInfo() {
		showProgressDialog(getString(R.string.loading));
		// The request uses the status, page index and page size current at call time; mIsRefresh
		// is read only when the response arrives.
		mHelper.getOrganizationList(mUserToken, null,
			mOrganizationStatus, mPageIndex, mPageSize	, new TextHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String result) {
					UDZOrganizationListResponse response = JsonUtils
							.fromJson(result,
									UDZOrganizationListResponse.class);
					
					if (response.isSuccess()) {
						// Updated before the list changes so the next pull-up is bounded by the
						// new total.
						mTotalPage = response.getDatas().getTotalPage();
						// A refresh drops earlier pages; otherwise page 2's 10 rows are added
						// after page 1's 10, giving 20.
						if (mIsRefresh) {
							mOrganizationInfo = null;
							mOrganizationLists.clear();
						}
						mOrganizationInfo = response.getDatas();
						// An empty or missing page list leaves the accumulated rows untouched, but
						// the adapter is still given them below.
						if (mOrganizationInfo!=null && mOrganizationInfo.getList() != null && mOrganizationInfo.getList().size() > 0) {
								mOrganizationLists.addAll(mOrganizationInfo.getList());
						}
						mAdapter.setData(mOrganizationLists, mOrganizationStatus);
						dismissProgressDialog();

					} else {
						// Undoes the increment made by pull-up so the failed page can be asked for
						// again.
						if (!mIsRefresh) {
							mPageIndex--;
						}
						dismissProgressDialog();
						Toast.makeText(mContext, response.getMessage(),
								Toast.LENGTH_SHORT).show();
					}
					// Ends the pull indicator in both the success and error branches.
					mListView.onRefreshComplete();

				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String result, Throwable error) {
					// Same page rollback as the error branch of onSuccess.
					if (!mIsRefresh) {
						mPageIndex--;
					}
					dismissProgressDialog();
					Toast.makeText(mContext, error.getMessage(),
							Toast.LENGTH_SHORT).show();
					mListView.onRefreshComplete();
				}
			});

	}

	/**
	 * 初始化Views
	 * 
	 * @param view
	 */
	private void initView(View view) {
		
		// These two views belong to the host activity, not this layout; they are shown here and
		// hidden again in onDestroy.
		rightMenu= (LinearLayout) getActivity().findViewById(R.id.right_menu);
		mTvAddOrganization = (TextView) getActivity().findViewById(
				R.id.right_text);
		mTvAddOrganization.setVisibility(View.VISIBLE);
		rightMenu.setVisibility(View.VISIBLE);
		mTvAddOrganization.setText(getString(R.string.add_zt));
		
		mLLSelectAll = (LinearLayout) view.findViewById(R.id.ll_select_all);
		mBtnChangeAccounting = (Button) view
				.findViewById(R.id.btn_change_to_accounting);
		mBtnPauseService = (Button) view.findViewById(R.id.btn_pause_service);
		mListView = (PullToRefreshListView) view.findViewById(R.id.lv_organization_item);
		// BOTH enables pull-down refresh and pull-up loading of further pages.
		mListView.setMode(Mode.BOTH);
		mRbServiceIn = (RadioButton) view.findViewById(R.id.rb_service_in);
		mRbServicePause = (RadioButton) view
				.findViewById(R.id.rb_service_paused);
		mRbServiceStop = (RadioButton) view
				.findViewById(R.id.rb_service_stopped);
		view_bottom = (LinearLayout) view.findViewById(R.id.view_bottom);
		selectedAll = (CheckBox) view.findViewById(R.id.selectedAll);
		
		// All these clicks are handled by the switch in onClick.
		mLLSelectAll.setOnClickListener(this);
		mBtnChangeAccounting.setOnClickListener(this);
		mBtnPauseService.setOnClickListener(this);
		mRbServicePause.setOnClickListener(this);
		mRbServiceStop.setOnClickListener(this);
		mRbServiceIn.setOnClickListener(this);
		rightMenu.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_select_all:
			if (isAllChecked) {
				// Sets every loaded row, across all pages, to the same checked state.
				for (int i = 0; i < mOrganizationLists.size(); i++) {
					mOrganizationLists.get(i).setChecked(true);

				}
				selectedAll.setChecked(true);
				isAllChecked = false;
				

			} else {
				for (int i = 0; i < mOrganizationLists.size(); i++) {

					mOrganizationLists.get(i).setChecked(false);

				}
				selectedAll.setChecked(false);
				isAllChecked = true;
				
			}
			// Redraws rows so the new checked flags appear.
			mAdapter.notifyDataSetChanged();
			
			break;
		case R.id.rb_service_in://服务中
			mOrganizationStatus = 1;
			// The list is emptied and reloaded from page 1, so rows of the previous status are not
			// kept.
			mOrganizationLists.clear();
			// The bottom bar with bulk actions is shown only for status 1; the paused (3) and
			// stopped (2) buttons hide it.
			view_bottom.setVisibility(View.VISIBLE);
			reload();
			break;
		case R.id.rb_service_paused://暂停服务
			mOrganizationStatus = 3;
			mOrganizationLists.clear();
			view_bottom.setVisibility(View.GONE);
			reload();
			break;
		case R.id.rb_service_stopped://停止服务
			mOrganizationStatus = 2;
			mOrganizationLists.clear();
			view_bottom.setVisibility(View.GONE);
			reload();
			break;
		case R.id.btn_change_to_accounting:
			// Collects checked rows from every loaded page, in list order.
			ArrayList<ListData> changeDatas = new ArrayList<ListData>();
			for (int i = 0; i < mOrganizationLists.size(); i++) {
				if (mOrganizationLists.get(i).isChecked()) {
					changeDatas.add(mOrganizationLists.get(i));

				}
			}
			changeAccount(changeDatas);
			break;
		case R.id.right_menu://查询剩余照片数
			// Adding an organization first needs the remaining photo count, which is fetched here.
			showProgressDialog(mContext.getResources().getString(R.string.loading));
			mHelper.getNum(mUserToken, new TextHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, String result) {
					UDZOrganizationPhotoResponse response=JsonUtils.fromJson(result, UDZOrganizationPhotoResponse.class);
					//判断返回值是否正确
					if (response.isSuccess()) {
						// Both counts arrive as strings and are parsed before subtraction.
						int num1=Integer.parseInt(response.getDatas().getPhotoTotal());
						int num2=Integer.parseInt(response.getDatas().getPhotoUseNum());

						//得到数量num
						int num=num1-num2;
						
						// With total 100 and used 30, the dialog is opened with 70 as the
						// allocation cap.
						showAddDialog(num);
					} else {
						Toast.makeText(mContext, response.getMessage()+"", Toast.LENGTH_SHORT).show();
					}
					dismissProgressDialog();
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, String result,
						Throwable error) {
				
					Toast.makeText(mContext, mContext.getResources().getString(R.string.load_error), Toast.LENGTH_SHORT).show();
					dismissProgressDialog();
				}
			});
			
			
			break;

		default:
			break;
		}
	}

	/**
	 * 添加账套 弹出Dialog
	 */
	public void showAddDialog(final int num) {
		// The dialog is shown before its views are looked up in its window.
		final AddZTDialog dialog=new AddZTDialog(mContext, mContext.getResources().getString(R.string.add_zt));
		dialog.show();
		Window window = dialog.getWindow();
		final EditText etZtName=(EditText) window.findViewById(R.id.et_addzt_dialog_ztname);
		final EditText etPhotoNum=(EditText) window.findViewById(R.id.et_addzt_dialog_photonum);
		TextView tvPhotoTotal=(TextView) window.findViewById(R.id.tv_addzt_dialog_photototal);
		TextView tvConfirm=(TextView) window.findViewById(R.id.tv_addzt_dialog_confirm);
		// Tells the user the cap that the confirm handler enforces.
		tvPhotoTotal.setText(num+"张照片可分配");
		
		tvConfirm.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				String ztname=etZtName.getText().toString().trim();
				String number=etPhotoNum.getText().toString().trim();
				//判断
				if (TextUtils.isEmpty(ztname)) {
					Toast.makeText(mContext, "账套名称不能为空", Toast.LENGTH_SHORT).show();
					return;
					
				}else {
					// A blank photo count is sent as "0"; otherwise it may not exceed num, so with
					// num 70 an entry of 80 shows a toast and keeps the dialog open.
					if (TextUtils.isEmpty(number)) {
						number="0";
					}else {
						if (Integer.parseInt(number)>num) {
							Toast.makeText(mContext, "最多可分配"+num+"张照片", Toast.LENGTH_SHORT).show();
							return;
						}
					}
				}
				// The dialog closes only after both checks pass.
				dialog.dismiss();
				//发出添加账套信息的请求
				addOrganization(ztname,String.valueOf(number));	
			}
		});
		
	}

	/**
	 * 变更记账类型
	 * 
	 * @param datas
	 */
	private void changeAccount(ArrayList<ListData> datas) {
		StringBuilder builder = new StringBuilder();
		// With no checked rows a toast is shown and no screen opens.
		if (null == datas || datas.size() == 0) {
			Toast.makeText(mContext, getString(R.string.please_select_onlyone), Toast.LENGTH_SHORT).show();
			
		} else {
			// Ids are joined by commas with none at the end: ids 5, 8 and 12 give "5,8,12".
			for (int i = 0; i < datas.size(); i++) {
			        builder.append(datas.get(i).getId());
	                if (i != datas.size() - 1) {
	                    builder.append(",");
	                }
			}
		        
			Intent intent = new Intent(mContext,
					UDZSelectAccountintActivity.class);
			intent.putExtra("serviceRelationshipIds", builder.toString());
			startActivity(intent);
		}

	}

	/**
	 * 添加帐套
	 * @param orgName 帐套名称
	 * @param photos  照片数量
	 */
	private void addOrganization(String orgName,String photos) {
		showProgressDialog(getString(R.string.loading));
		// The name and photo count come from the dialog; the other arguments are the same on every
		// add.
		mHelper.addOrganization(mUserToken, orgName, "1", "3", null, photos, new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String result) {
						BaseStringResponse response = JsonUtils.fromJson(
								result, BaseStringResponse.class);
						if (response.isSuccess()) {
							dismissProgressDialog();
							Toast.makeText(mContext,
									getString(R.string.add)
									+ getString(R.string.success), Toast.LENGTH_SHORT)
									.show();
							//添加成功
							reload();
							
						} else {
							dismissProgressDialog();
							Toast.makeText(mContext, response.getMessage()+"",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String result, Throwable error) {
						dismissProgressDialog();
						Toast.makeText(mContext, error.getMessage(),
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 添加帐套
	 */
	private void showAddDialog() {
		// This no-argument dialog only checks that a name was typed and then closes; its confirm
		// sends no request.
		final Dialog dialog = new Dialog(mContext, R.style.Translucent_NoTitle);
		dialog.setContentView(R.layout.dialog_statement_email);
		Window window = dialog.getWindow();
		final EditText edit_email = (EditText) window.findViewById(R.id.edit_email);
		ImageView clearText = (ImageView) window.findViewById(R.id.clear_text);
		edit_email.setHint("请输入账套名");
		TextView cancel = (TextView) window.findViewById(R.id.cancel);
		TextView confirm = (TextView) window.findViewById(R.id.confirm);
		TextView title = (TextView) window.findViewById(R.id.dialog_title);
		title.setText(mContext.getString(R.string.add_zt));

		clearText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				edit_email.setText("");
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = edit_email.getText().toString();
				// The text is not trimmed here, so a name of only spaces passes this check.
				if (content == null || "".equals(content)) {
					Toast.makeText(mContext, "帐套名称不可为空", Toast.LENGTH_SHORT)
							.show();
				} else {

					dialog.dismiss();
				}
			}
		});
		// Only confirm with a name or cancel can close the dialog; touches outside it are ignored.
		dialog.setCanceledOnTouchOutside(false); 
		dialog.show();

	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Hides the activity's right menu and text that initView made visible, so they do not
		// remain once this fragment is destroyed.
		rightMenu.setVisibility(View.GONE);
		mTvAddOrganization.setVisibility(View.GONE);
	}

}
