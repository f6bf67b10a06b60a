/*
 * Lists approved applications page by page, with pull-to-refresh in both directions, and lets the
 * user narrow them through a filter popup. It converts ticked, all filtered, or single
 * applications into vouchers. Every query and conversion sends the same ExamineRequest: the
 * popup's choosers fill its fields one by one, and filter() adds dates and amounts before
 * reloading page 1. Each successful conversion unticks select-all and reloads page 1. Leaving the
 * screen hides the activity's title-bar menu again.
 */
package com.welnovo.cw.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welnovo.cw.R;
import com.welnovo.cw.activity.SelectSummaryActivity;
import com.welnovo.cw.adapter.AccountExamineAdapter;
import com.welnovo.cw.bean.AllListItem;
import com.welnovo.cw.http.utils.JsonUtils;
import com.welnovo.cw.net.AccountVoucherRequestHelper;
import com.welnovo.cw.net.AdminRequestHelper;
import com.welnovo.cw.net.ReasonRequestHelper;
import com.welnovo.cw.net.StaffRequestHelper;
import com.welnovo.cw.pulltorefresh.library.PullToRefreshBase;
import com.welnovo.cw.pulltorefresh.library.PullToRefreshListView;
import com.welnovo.cw.request.ExamineRequest;
import com.welnovo.cw.response.AccountExamineResponse;
import com.welnovo.cw.response.BaseStringResponse;
import com.welnovo.cw.response.ContactListResponse;
import com.welnovo.cw.response.ExpenseProjectResponse;
import com.welnovo.cw.utils.DateUtil;
import com.welnovo.cw.utils.Sharedpreferences;
import com.welnovo.cw.view.CommonChooseDialog;
import com.welnovo.cw.view.ExamineFilterPopupWindow;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 账单转化: 审批通过的申请单，按筛选条件列出，勾选的、全部的或单张转化为凭证
 */
public class AccountExamineFragment extends BaseFragment implements View.OnClickListener {

	/** 申请类型, 0 为全部类型 */
	private static final int TYPE_ALL = 0;
	/** 审批状态: 审批通过 */
	private static final int STATUS_APPROVED = 2;
	/**
	 * Rows asked for per page. A shorter page isn't treated as the end; only an empty page leaves
	 * mCurrentPage where it was.
	 */
	private static final int PAGE_SIZE = 10;
	/**
	 * Request code for SelectSummaryActivity, matched again in onActivityResult.
	 */
	private static final int CATEGORY_CODE = 1005;

	private LinearLayout mRightMenu;
	private TextView mRightText;
	private PullToRefreshListView mListView;
	private CheckBox mCbAll;
	private ExamineFilterPopupWindow mFilterWindow;
	private AccountExamineAdapter mAdapter;
	private AccountVoucherRequestHelper mHelper;
	private String mToken;
	/**
	 * The last page that returned rows; pull-up asks for the one after it.
	 */
	private int mCurrentPage = 1;
	private ArrayList<AccountExamineResponse.DatasList> mList = new ArrayList<AccountExamineResponse.DatasList>();
	/** 筛选条件，转化时也一并传出 */
	private ExamineRequest mExamineRequest = new ExamineRequest();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_account_examine, null);
		// The token and helper must be set before initView and loadData, which both use them.
		mToken = new Sharedpreferences().getUserToken(getActivity());
		mHelper = AccountVoucherRequestHelper.getInstance();
		initTitle();
		initView(view);
		loadData(1);
		return view;
	}

	/**
	 * 标题栏右侧为筛选，离开时隐藏
	 */
	private void initTitle() {
		// These views belong to the host activity, not this fragment's layout, which is why
		// onDestroy hides them again.
		mRightMenu = (LinearLayout) getActivity().findViewById(R.id.right_menu);
		mRightText = (TextView) getActivity().findViewById(R.id.right_text);
		mRightMenu.setVisibility(View.VISIBLE);
		mRightText.setVisibility(View.VISIBLE);
		mRightText.setText(getString(R.string.filter));
		mRightMenu.setOnClickListener(this);
	}

	private void initView(View view) {
		mListView = (PullToRefreshListView) view.findViewById(R.id.lv_account_examine);
		mCbAll = (CheckBox) view.findViewById(R.id.cb_examine_all);
		Button convert = (Button) view.findViewById(R.id.btn_examine_convert);
		convert.setOnClickListener(this);
		// Starts with no data; loadData hands it the rows through setDatas.
		mAdapter = new AccountExamineAdapter(getActivity(), null, false);
		mListView.setAdapter(mAdapter);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// mCurrentPage only moves when a page returns rows, so pulling up again after an
				// empty page asks for the same page.
				loadData(mCurrentPage + 1);
			}
		});
		// 全选: 勾选已载入的全部单据，转化时按筛选条件转化全部
		mCbAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only rows already loaded get ticked; rows from later pages arrive unticked.
				for (AccountExamineResponse.DatasList item : mList) {
					item.setChecked(isChecked);
				}
				mAdapter.notifyDataSetChanged();
			}
		});
		// 点击单张单据: 确认后转化这一张(列表有一个头部行)
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// Positions count the header row, so position 1 is mList.get(0).
				final AccountExamineResponse.DatasList item = mList.get(position - 1);
				new AlertDialog.Builder(getActivity()).setTitle(R.string.prompt)
						.setMessage(getString(R.string.convert_one_confirm, item.getUserName()))
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								showProgressDialog(getString(R.string.converting));
								// Converts this one record by its id, with null as the third
								// argument; ConvertHandler treats the reply like a batch
								// conversion and reloads page 1.
								mHelper.saveApplicationFromForId(mToken, item.getId(), null, new ConvertHandler());
							}
						}).setNegativeButton(R.string.cancel, null).show();
			}
		});
	}

	/**
	 * 载入一页，第1页时替换列表
	 */
	private void loadData(final int page) {
		showProgressDialog(getString(R.string.loading));
		// TYPE_ALL and STATUS_APPROVED limit the query to approved applications of every type, and
		// mExamineRequest adds the filter.
		mHelper.getApplication(mToken, TYPE_ALL, STATUS_APPROVED, page, PAGE_SIZE, mExamineRequest,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						dismissProgressDialog();
						mListView.onRefreshComplete();
						AccountExamineResponse response = JsonUtils.fromJson(responseString, AccountExamineResponse.class);
						if (response.isSuccess()) {
							// Page 1 replaces the list, so pull-down and reloads after a
							// conversion drop stale rows.
							if (page == 1) {
								mList.clear();
								mCurrentPage = 1;
							}
							// An empty or missing page adds nothing and leaves mCurrentPage as it
							// was; on page 1 that gives an empty list with mCurrentPage 1.
							if (response.getDatas() != null && response.getDatas().size() > 0) {
								mList.addAll(response.getDatas());
								mCurrentPage = page;
							}
							// Passes the whole accumulated list, not just the new page.
							mAdapter.setDatas(mList, false);
						} else {
							Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						dismissProgressDialog();
						mListView.onRefreshComplete();
						// A failed load keeps the rows and the page already shown.
						Toast.makeText(getActivity(), getString(R.string.response_field), Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 转化勾选的单据，全选时转化筛选出的全部单据
	 */
	private void convertChecked() {
		// 1 means select-all and 2 means the listed ids; with select-all, the ids of the ticked
		// rows are still sent.
		int isCheckAll = mCbAll.isChecked() ? 1 : 2;
		StringBuilder ids = new StringBuilder();
		for (AccountExamineResponse.DatasList item : mList) {
			if (item.isChecked()) {
				// Joins the ids with commas and no trailing comma: rows 7 and 9 ticked give "7,9".
				ids.append(ids.length() > 0 ? "," : "").append(item.getId());
			}
		}
		// With nothing ticked and no select-all, this stops with a toast. With select-all, an
		// empty id string is still sent.
		if (isCheckAll == 2 && ids.length() == 0) {
			Toast.makeText(getActivity(), getString(R.string.convert_none), Toast.LENGTH_SHORT).show();
			return;
		}
		showProgressDialog(getString(R.string.converting));
		mHelper.ApplicationFormVouthers(mToken, TYPE_ALL, STATUS_APPROVED, ids.toString(), mExamineRequest,
				isCheckAll, new ConvertHandler());
	}

	/**
	 * 转化的回答: 提示后重新载入
	 */
	private class ConvertHandler extends TextHttpResponseHandler {
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			dismissProgressDialog();
			BaseStringResponse response = JsonUtils.fromJson(responseString, BaseStringResponse.class);
			if (response.isSuccess()) {
				Toast.makeText(getActivity(), getString(R.string.convert_success), Toast.LENGTH_SHORT).show();
				// Unticking select-all runs its listener, which unticks every loaded row before
				// the reload replaces them.
				mCbAll.setChecked(false);
				loadData(1);
			} else {
				Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			dismissProgressDialog();
			Toast.makeText(getActivity(), getString(R.string.response_field), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 筛选框: 时间、金额直接填写，其余各项从列表中选择
	 */
	private void showFilter() {
		// The popup is built and wired once; later calls only show it again, so the values the
		// user entered stay in it.
		if (mFilterWindow == null) {
			mFilterWindow = new ExamineFilterPopupWindow(getActivity());
			mFilterWindow.mTvStartTime.setOnClickListener(this);
			mFilterWindow.mTvEndTime.setOnClickListener(this);
			mFilterWindow.mLlClassify.setOnClickListener(this);
			mFilterWindow.mLlDepartment.setOnClickListener(this);
			mFilterWindow.mLlProject.setOnClickListener(this);
			mFilterWindow.mLlPerson.setOnClickListener(this);
			mFilterWindow.ll_reson.setOnClickListener(this);
			mFilterWindow.mBtnFilter.setOnClickListener(this);
		}
		// Anchored at the top of the activity window's decor view.
		mFilterWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.TOP, 0, 0);
	}

	private void filter() {
		// Dates are copied as shown in their TextViews, and amounts are trimmed, so " 100 " is
		// sent as "100". The other conditions were already stored when they were picked in choose
		// or onActivityResult.
		mExamineRequest.setStartTime(mFilterWindow.mTvStartTime.getText().toString());
		mExamineRequest.setEndTime(mFilterWindow.mTvEndTime.getText().toString());
		mExamineRequest.setMinMoney(mFilterWindow.mEtMinMoney.getText().toString().trim());
		mExamineRequest.setMaxMoney(mFilterWindow.mEtMaxMoney.getText().toString().trim());
		mFilterWindow.dismiss();
		// Unticking select-all before the reload stops a select-all made under the old filter from
		// carrying over.
		mCbAll.setChecked(false);
		loadData(1);
	}

	/**
	 * 从列表中选择一项: 选"全部"时清除该条件
	 */
	private void choose(String title, final ArrayList<String> ids, ArrayList<String> names, final TextView target,
			final int which) {
		// Index 0 becomes the "all" entry with an empty id, so ids and names stay aligned and
		// picking row 0 stores "", clearing the condition. Each request builds a new handler with
		// new lists, so this entry is added only once.
		ids.add(0, "");
		names.add(0, getString(R.string.filter_all));
		new CommonChooseDialog(getActivity(), title, names.toArray(new String[names.size()]),
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Shows the chosen name in the filter row; "all" leaves the row blank.
						target.setText(position == 0 ? "" : (String) parent.getItemAtPosition(position));
						String value = ids.get(position);
						// which is the filter row's view id; any id other than department, project
						// or person is taken as the reason.
						if (which == R.id.ll_examinefilter_department) {
							mExamineRequest.setDepartmentId(value);
						} else if (which == R.id.ll_examinefilter_project) {
							mExamineRequest.setProjectId(value);
						} else if (which == R.id.ll_examinefilter_person) {
							mExamineRequest.setUserId(value);
						} else {
							mExamineRequest.setResonId(value);
						}
					}
				}).show();
	}

	/**
	 * 选择列表的回答: 按 id、名称取出后交给 choose
	 */
	private abstract class ChoiceHandler extends TextHttpResponseHandler {
		/**
		 * Filled by read, then passed to choose, with ids and names matched index for index.
		 */
		final ArrayList<String> ids = new ArrayList<String>();
		final ArrayList<String> names = new ArrayList<String>();

		abstract boolean read(String responseString);

		abstract void show();

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			dismissProgressDialog();
			// show runs only when read returns true; a failed response ends at the toast in fail.
			if (read(responseString)) {
				show();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			dismissProgressDialog();
			Toast.makeText(getActivity(), getString(R.string.response_field), Toast.LENGTH_SHORT).show();
		}

		/**
		 * Returns false so that read can end with return fail(...).
		 */
		boolean fail(String message) {
			Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	/** 部门、人员: 列表项为 id、name */
	private void chooseContact(final int which) {
		showProgressDialog(getString(R.string.loading));
		ChoiceHandler handler = new ChoiceHandler() {
			@Override
			boolean read(String responseString) {
				ContactListResponse response = JsonUtils.fromJson(responseString, ContactListResponse.class);
				if (!response.isSuccess()) {
					return fail(response.getMessage());
				}
				// Department and staff replies are both read as ContactListResponse, taking each
				// entry's id and name.
				for (ContactListResponse.Datas item : response.getDatas()) {
					ids.add(item.getId());
					names.add(item.getName());
				}
				return true;
			}

			@Override
			void show() {
				if (which == R.id.ll_examinefilter_department) {
					choose(getString(R.string.filter_department), ids, names, mFilterWindow.mTvDepartment, which);
				} else {
					choose(getString(R.string.filter_person), ids, names, mFilterWindow.mTvPerson, which);
				}
			}
		};
		// The department row loads the department list; the person row calls
		// StaffRequestHelper.getExpensePhoto with empty strings and TYPE_ALL.
		if (which == R.id.ll_examinefilter_department) {
			AdminRequestHelper.getInstance().getDepartmentList(mToken, handler);
		} else {
			StaffRequestHelper.getInstance().getExpensePhoto(mToken, "", "", "", TYPE_ALL, handler);
		}
	}

	private void chooseProject() {
		showProgressDialog(getString(R.string.loading));
		StaffRequestHelper.getInstance().getProjectList(mToken, "", false, new ChoiceHandler() {
			@Override
			boolean read(String responseString) {
				ExpenseProjectResponse response = JsonUtils.fromJson(responseString, ExpenseProjectResponse.class);
				if (!response.isSuccess()) {
					return fail(response.getMessage());
				}
				for (ExpenseProjectResponse.Project item : response.getDatas()) {
					ids.add(item.getId());
					names.add(item.getName());
				}
				return true;
			}

			@Override
			void show() {
				choose(getString(R.string.filter_project), ids, names, mFilterWindow.mTvProject,
						R.id.ll_examinefilter_project);
			}
		});
	}

	private void chooseReason() {
		showProgressDialog(getString(R.string.loading));
		ReasonRequestHelper.getInstance().selectReason(mToken, new ChoiceHandler() {
			@Override
			boolean read(String responseString) {
				BaseStringResponse response = JsonUtils.fromJson(responseString, BaseStringResponse.class);
				if (!response.isSuccess()) {
					return fail(response.getMessage());
				}
				// The reasons arrive as a JSON string inside data and are parsed a second time
				// into Reason objects; each one's content becomes the name shown.
				ArrayList<ReasonManagerFragment.Reason> reasons = JsonUtils.fromJson(response.getData(),
						new TypeToken<ArrayList<ReasonManagerFragment.Reason>>() {
						}.getType());
				for (ReasonManagerFragment.Reason item : reasons) {
					ids.add(item.id);
					names.add(item.content);
				}
				return true;
			}

			@Override
			void show() {
				choose(getString(R.string.filter_reason), ids, names, mFilterWindow.mTvReason, R.id.ll_reson);
			}
		});
	}

	/**
	 * 类别: 先选摘要分类，再在摘要中选一项业务(SelectSummaryActivity 返回 allListItem)
	 */
	private void chooseClassify() {
		final String[] classifies = getResources().getStringArray(R.array.summary_classify);
		new CommonChooseDialog(getActivity(), getString(R.string.filter_classify), classifies,
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent = new Intent(getActivity(), SelectSummaryActivity.class);
						// position + 1 turns the dialog's 0-based row into a 1-based category, so
						// the first row sends 1.
						intent.putExtra("classify", position + 1);
						intent.putExtra("skipType", 1);
						startActivityForResult(intent, CATEGORY_CODE);
					}
				}).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Needs this request code and an allListItem extra; a missing intent or extra leaves the
		// category condition as it was.
		if (requestCode == CATEGORY_CODE && data != null && data.getSerializableExtra("allListItem") != null) {
			AllListItem item = (AllListItem) data.getSerializableExtra("allListItem");
			mExamineRequest.setClassifyId(item.getId());
			mFilterWindow.mTvClassify.setText(item.getName());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_menu:
			showFilter();
			break;
		case R.id.btn_examine_convert:
			convertChecked();
			break;
		case R.id.tv_examinefilter_start_time:
		case R.id.tv_examinefilter_end_time:
			// Both date rows use the same date helper, which writes into the tapped TextView;
			// filter() later reads that text.
			DateUtil.setTextViewDate(getActivity(), (TextView) v);
			break;
		case R.id.ll_examinefilter_classify:
			chooseClassify();
			break;
		case R.id.ll_examinefilter_department:
		case R.id.ll_examinefilter_person:
			// Passes the row's id so one method serves both rows and can tell department from
			// person.
			chooseContact(v.getId());
			break;
		case R.id.ll_examinefilter_project:
			chooseProject();
			break;
		case R.id.ll_reson:
			chooseReason();
			break;
		case R.id.btn_examinefilter_filter:
			filter();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		// Hides the activity's title-bar menu that initTitle showed.
		mRightMenu.setVisibility(View.GONE);
		mRightText.setVisibility(View.GONE);
		// The popup exists only if the filter was opened.
		if (mFilterWindow != null) {
			mFilterWindow.dismiss();
		}
		super.onDestroy();
	}
}
