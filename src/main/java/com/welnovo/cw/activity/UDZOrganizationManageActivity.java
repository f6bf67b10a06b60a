/*
 * Shows a paged, pull-to-refresh list of organizations filtered by a numeric service status, lets
 * the user tick rows and pass their ids to another screen, and adds a new named entry through a
 * dialog. onCreate builds the views and wires the adapter and listeners, and onResume then calls
 * reload, which resets to page 1 and calls getOrganizationInfo. That call's response handler
 * appends the page's rows to mOrganizationLists and hands the list to the adapter. The paging
 * fields, the row list and the status code are shared between the click listeners, the refresh
 * listeners and the network callbacks.
 */
package com.welnovo.cw.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.welnovo.cw.BaseActivity;
import com.welnovo.cw.R;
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
import com.welnovo.cw.utils.Sharedpreferences;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;

public class UDZOrganizationManageActivity extends BaseActivity implements OnClickListener {

	private Button go_back, btn_add_zt;
	private TextView title;
	private PullToRefreshListView mListView;
	private LinearLayout mLLSelectAll;
	private Button mBtnChangeAccounting;
	private UDaiZhangManagerHelper mHelper;
	private RadioButton mRbServiceIn, mRbServiceStop, mRbServicePause;
	private Context mContext;
	private String mUserToken, id;
	private Sharedpreferences mSharedpreferences;
	private UDZOrganizationItemAdapter mAdapter;
	private ArrayList<ListData> mOrganizationLists = new ArrayList<ListData>();
	private UDZOrganizationListBean mOrganizationInfo = new UDZOrganizationListBean();
	/**
	 * mOrganizationStatus is sent with every list request; onClick sets it to 1, 3 or 2 for the
	 * rb_service_in, rb_service_paused and rb_service_stopped buttons. Pages are 1-based with 5
	 * rows each, and mTotalPage is overwritten by each successful response.
	 */
	private int mOrganizationStatus = 1, mPageIndex = 1,
			mTotalPage = 1, mPageSize = 5;
	/**
	 * Set true by pull-down and false by pull-up, and left unchanged by reload. Whether rows are
	 * replaced or appended depends on mPageIndex, not on this flag.
	 */
	private boolean mIsRefresh = true;
	private TextView mTvAddOrganization;
	private LinearLayout view_bottom;

	/**
	 * True means the next tap on the select-all row checks every row. It flips after each tap and
	 * is not reset when the list reloads.
	 */
	private boolean isAllChecked = true;
	/**
	 * Kept in a field so the success callback in addOrganization can close the dialog that started
	 * the request.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.udz_activity_onganization_manage);
		// initView must run before initData, because initData attaches the adapter and listeners
		// to mListView.
		initTitle();
		initView();
		initData();
	}
	/**
	 * 标题
	 */
	private void initTitle() {
		go_back = (Button) findViewById(R.id.go_back);
		go_back.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.accounting_mode_manager));

	}
	/**
	 * 数据默认状态
	 */
	private void initData() {
		// The same id is sent with both the list request and the add request.
		id = getIntent().getStringExtra("id");
		mHelper = UDaiZhangManagerHelper.getInstance();
		mContext = UDZOrganizationManageActivity.this;
		mSharedpreferences = new Sharedpreferences();
		mUserToken = mSharedpreferences.getUserToken(mContext);

		mAdapter = new UDZOrganizationItemAdapter(mContext);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Intent intent = new Intent(mContext,
						UDZOrganizationDetailActivity.class);

				// the list header takes position 0
				intent.putExtra("data",
						mAdapter.getData().get(position - 1));
				// The current status code goes with the row, so the detail screen receives the
				// filter the row was loaded under.
				intent.putExtra("status", mOrganizationStatus);

				startActivity(intent);
			}
		});

		mListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down starts again from page 1 and marks the load as a refresh.
						mOrganizationInfo = null;
						mPageIndex = 1;
						mIsRefresh = true;
						getOrganizationInfo();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The page index starts at 1 and advances until it equals mTotalPage. With
						// a total of 3, pull-ups request pages 2 and 3 and then stop.
						if (mPageIndex == mTotalPage) {
							Toast.makeText(mContext, "已经是最后一页啦!", Toast.LENGTH_SHORT).show();
							// showToast also ends the pull-up animation. No request is made on
							// this branch, so no network callback would end it.
							showToast("已经是最后一页啦!");
						} else {
							// Example: with mPageIndex 1 and mTotalPage 3, the request is for page
							// 2.
							mPageIndex++;
							mIsRefresh = false;
							getOrganizationInfo();
							// This runs before the asynchronous response arrives. The new rows
							// reach the adapter later, through setData in the success callback.
							if (mAdapter != null)
								mAdapter.notifyDataSetChanged();
						}
						
					}
				});
	}

	

	private void showToast(String content) {
		Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
		// onRefreshComplete is posted to run after a 60 ms delay rather than being called inline.
		mListView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mListView.onRefreshComplete();
			}
		}, 60);
	
	}
	@Override
	public void onResume() { // 每次界面返回都要重新加载
		super.onResume();
		// onResume also runs right after onCreate, so this is the first load as well as the
		// refresh after returning from the detail or selection screens.
		reload();
	}

	/**
	 * 从第一页重新加载，替换已显示的行
	 */
	private void reload() {
		mPageIndex = 1;
		// The old rows stay on screen until the response's setData call, but select-all and the
		// change button only act on this new, empty list until then.
		mOrganizationLists = new ArrayList<ListData>();
		getOrganizationInfo();
	}
	
	/**
	 * 网络请求
	 */
	private void getOrganizationInfo() {
		// Both network callbacks dismiss this progress dialog.
		showProgressDialog(getString(R.string.loading));
		mHelper.getOrganizationList(mUserToken, id, mOrganizationStatus, mPageIndex,
				mPageSize, new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String str) {
						dismissProgressDialog();
						UDZOrganizationListResponse response = JsonUtils
								.fromJson(str, UDZOrganizationListResponse.class);
						if (response.isSuccess()) {
							mTotalPage = response.getDatas().getTotalPage();
							if (mIsRefresh)
								mOrganizationInfo = null;
							mOrganizationInfo = response.getDatas();
							// Page 1 starts the rows afresh. A null or empty later page leaves the
							// previously shown rows in place; otherwise the page's list is appended.
							if (mPageIndex == 1)
								mOrganizationLists.clear();
							if (mOrganizationInfo.getList() != null
									&& mOrganizationInfo.getList().size() != 0)
							mOrganizationLists.addAll(mOrganizationInfo.getList());
							// On later pages the list scrolls to the last row. With 5 rows per
							// page, after page 2 there are 10 rows and row index 9 is selected.
							if (mPageIndex!=1)
							mListView.getRefreshableView().setSelection(mOrganizationLists.size()-1);
							// The status code goes to the adapter together with the rows.
							mAdapter.setData(mOrganizationLists, mOrganizationStatus);
						}else{
							// A server-reported failure shows its message and leaves the shown
							// rows unchanged.
							Toast.makeText(mContext, response.getMessage(), Toast.LENGTH_SHORT).show();
						}
						// Ends the pull animation whether or not the server reported success.
						mListView.onRefreshComplete();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String str, Throwable error) {
						dismissProgressDialog();
						Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
						mListView.onRefreshComplete();
					}
				});
	}


	private void initView() {
		mLLSelectAll = (LinearLayout) findViewById(R.id.ll_select_all);
		mBtnChangeAccounting = (Button) findViewById(R.id.btn_change_to_accounting);
		btn_add_zt = (Button) findViewById(R.id.btn_add_zt);
		
		mListView = (PullToRefreshListView) findViewById(R.id.lv_organization_item);
		// Mode.BOTH enables pull-down (reload page 1) and pull-up (next page), both handled in
		// initData.
		mListView.setMode(Mode.BOTH);

		mRbServiceIn = (RadioButton) findViewById(R.id.rb_service_in);
		mRbServicePause = (RadioButton) findViewById(R.id.rb_service_paused);
		mRbServiceStop = (RadioButton) findViewById(R.id.rb_service_stopped);
		
		view_bottom = (LinearLayout) findViewById(R.id.view_bottom);
		
		
		mLLSelectAll.setOnClickListener(this);
		mBtnChangeAccounting.setOnClickListener(this);
		btn_add_zt.setOnClickListener(this);
		mRbServicePause.setOnClickListener(this);
		mRbServiceStop.setOnClickListener(this);
		mRbServiceIn.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_select_all:
			if (isAllChecked) {
				// Sets the checked flag on every loaded row, then the adapter is told to redraw.
				for (int i = 0; i < mOrganizationLists.size(); i++) {
					mOrganizationLists.get(i).setChecked(true);
				}
				isAllChecked = false;
			} else {
				for (int i = 0; i < mOrganizationLists.size(); i++) {
					mOrganizationLists.get(i).setChecked(false);
				}
				isAllChecked = true;
			}
			mAdapter.notifyDataSetChanged();
			break;

		case R.id.btn_add_zt:
			showAddDialog();
			break;
		case R.id.rb_service_in:
			mOrganizationStatus = 1;
			// Each status button clears the rows and reloads from page 1 under the new status. The
			// bottom bar is shown only for status 1.
			mOrganizationLists.clear();
			view_bottom.setVisibility(View.VISIBLE);
			reload();
			break;
		case R.id.rb_service_paused:
			mOrganizationStatus = 3;
			mOrganizationLists.clear();
			view_bottom.setVisibility(View.GONE);
			reload();
			break;
		case R.id.rb_service_stopped:
			mOrganizationStatus = 2;
			mOrganizationLists.clear();
			view_bottom.setVisibility(View.GONE);
			reload();
			break;
		case R.id.btn_change_to_accounting:
			ArrayList<ListData> datas = new ArrayList<ListData>();
			// Collects the rows whose checked flag is set, in list order.
			for (int i = 0; i < mOrganizationLists.size(); i++) {
				if (mOrganizationLists.get(i).isChecked()) {
					datas.add(mOrganizationLists.get(i));
				}
			}
			changeAccount(datas);
			break;
			case R.id.go_back:
				finish();
				break;
		default:
			break;
		}

	}

	/**
	 * Joins the selected ids with commas and no trailing separator; ids 7, 9 and 12 give "7,9,12".
	 * An empty selection shows a message and does not open the next screen.
	 */
	private void changeAccount(ArrayList<ListData> datas) {

		StringBuilder builder = new StringBuilder();

		if (datas == null || datas.size() == 0) {
			Toast.makeText(mContext, getString(R.string.please_select_onlyone), Toast.LENGTH_SHORT)
					.show();
		} else {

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

	private void addOrganization(String name) {

		showProgressDialog(getString(R.string.loading));

		// The typed name is sent with the fixed arguments "1" and "3", the screen's id and an
		// empty string.
		mHelper.addOrganization(mUserToken, name, "1", "3", id,"",
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String str) {
						BaseStringResponse response = JsonUtils.fromJson(str,
								BaseStringResponse.class);
						if (response.isSuccess()) {
							dismissProgressDialog();
							// The dialog closes only on success, so after a failure the typed name
							// stays and the user can retry. The reload then shows the list from
							// page 1.
							dialog.dismiss();
							Toast.makeText(mContext,
									getString(R.string.add) + getString(R.string.success),
									Toast.LENGTH_SHORT).show();
							reload();
						} else {
							dismissProgressDialog();
							Toast.makeText(mContext, response.getMessage(), Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String str, Throwable err) {
						// On a network failure only the progress dialog closes; the entry dialog
						// stays open.
						dismissProgressDialog();
						Toast.makeText(mContext, err.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});

	}
	/**
	 * 添加
	 */
	private void showAddDialog() {

		 // A new dialog is built on every tap, and the field is overwritten to point at it.
		 dialog = new Dialog(mContext, R.style.Translucent_NoTitle);
		dialog.setContentView(R.layout.dialog_statement_email);
		Window window = dialog.getWindow();

		final EditText edit_email = (EditText) window
				.findViewById(R.id.edit_email);
		ImageView clearText = (ImageView) window.findViewById(R.id.clear_text);
		edit_email.setHint("请输入帐套名");
		TextView cancel = (TextView) window.findViewById(R.id.cancel);
		TextView confirm = (TextView) window.findViewById(R.id.confirm);
		TextView title = ((TextView) window.findViewById(R.id.dialog_title));
		title.setText(getString(R.string.add_zt));
		clearText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				edit_email.setText("");

			}
		});
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String content = edit_email.getText().toString();
				// Only an empty string is rejected; a name of spaces passes this check and is
				// sent.
				if (content != null && !"".equals(content)) {

					addOrganization(content);
				} else {
					Toast.makeText(mContext, "帐套名称不可为空", Toast.LENGTH_SHORT).show();
				}

			}
		});

		// Touching outside does not close the dialog. Only cancel or a successful add closes it.
		dialog.setCanceledOnTouchOutside(false);

		dialog.show();
	}
}
