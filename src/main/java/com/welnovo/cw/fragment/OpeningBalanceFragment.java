/*
 * Shows opening balances for one account category at a time. Creation shows a settings button in
 * the host activity's right menu, then loads the balance reply and flattens the category chosen by
 * mSelectPosition into list, dropping entries whose status is 1. The radio tabs flatten another
 * category from the kept reply without a new request. Tapping a row opens a detail activity with
 * the whole flattened list, and returning from it reloads. The trial-balance button asks the
 * server to check the balances and stores the returned flag, and the settings button switches the
 * host to subject settings with type "opening".
 */
package com.welnovo.cw.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.welnovo.cw.R;
import com.welnovo.cw.activity.HomePageActivity;
import com.welnovo.cw.activity.OpeningBalanceDetailActivity;
import com.welnovo.cw.adapter.OpeningBalanceAdapter;
import com.welnovo.cw.http.utils.JsonUtils;
import com.welnovo.cw.net.SubjectRequestHelper;
import com.welnovo.cw.response.OpiningBalanceResponse;
import com.welnovo.cw.response.OpiningBalanceSubmitResponse;
import com.welnovo.cw.utils.Sharedpreferences;
import com.welnovo.cw.view.CustomDialog;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 类描述：期初余额
 */
public class OpeningBalanceFragment extends BaseFragment implements
		View.OnClickListener {

	private Context mContext;
	private Button trial_balance;
	private ListView mListView;
	private String token;
	private static String type = "";
	private Sharedpreferences share;
	private ImageButton right_btn;
	private LinearLayout right_menu;
	private OpeningBalanceAdapter mAdapter;
	private SubjectRequestHelper helper;
	/**
	 * The last parsed reply, which the category tabs read; it is null before the first load and
	 * after a refused reply.
	 */
	private OpiningBalanceResponse response;
	/**
	 * The flattened rows for the current category, in the order shown, so a list position indexes
	 * straight into it.
	 */
	private ArrayList<OpiningBalanceResponse.LiabilitiesList> list = new ArrayList<OpiningBalanceResponse.LiabilitiesList>();
	/**
	 * Set once a row opens the detail screen and never cleared, so from then on every onResume
	 * reloads.
	 */
	private boolean mIsRefresh = false;
	private RadioGroup mRGSubjectType;
	private ArrayList<OpiningBalanceResponse.LiabilitiesList> arrayList = new ArrayList<OpiningBalanceResponse.LiabilitiesList>();
	/**
	 * Category code: 1 property, 2 liabilities, 3 owners' equity, 4 cost, 5 profit and loss; it
	 * starts at 1, so the first load shows property.
	 */
	private int mSelectPosition = 1;

	/**
	 * initView must run before initData, because the reply's callback fills mListView; initMenu
	 * needs the host activity's right_menu and right_btn.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(
				R.layout.fragment_subject_opening_balance_new, null);
		mContext = getActivity();
		share = new Sharedpreferences();
		token = share.getUserToken(getActivity());
		helper = SubjectRequestHelper.getInstance();
		initMenu();
		initView(view);
		initData();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// False on the first resume after creation, so the load started in onCreateView is not
		// repeated.
		if (mIsRefresh) {
			initData();
		}
	}

	private void initData() {
		// mergeList only appends, so the list is emptied before each load, and the adapter that
		// shows it is told.
		if (list != null) {
			list.clear();
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
		loading();
	}

	/**
	 * 请求期初余额数据，并显示当前选中的分类
	 */
	private void loading() {

		// Both callbacks dismiss this dialog.
		showProgressDialog(getString(R.string.loading));
		helper.getSubjectOpiningBalance(token, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				dismissProgressDialog();
				response = new OpiningBalanceResponse();
				response = JsonUtils.fromJson(responseString,
						OpiningBalanceResponse.class);
				// A reply that cannot be parsed leaves response null, so the tabs show nothing
				// until a later load.
				if (null != response) {
					if (response.isSuccess()) {
						// Uses the stored tab, so a reload after the detail screen shows the same
						// category the user had chosen.
						switch (mSelectPosition) {
						case 1:
							mergeList(response.getDatas().getPropertyList());
							break;
						case 2:
							mergeList(response.getDatas().getLiabilitiesList());
							break;
						case 3:
							mergeList(response.getDatas().getOwnersEquityList());
							break;
						case 4:
							mergeList(response.getDatas().getCostList());
							break;
						case 5:
							mergeList(response.getDatas()
									.getProfitAndLossList());
							break;

						default:
							break;
						}
					} else {
						Toast.makeText(getActivity(),
								response.getMessage(), Toast.LENGTH_SHORT)
								.show();
						// A refused reply has no datas for the category tabs to read.
						response = null;
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable error) {
				dismissProgressDialog();
				Toast.makeText(getActivity(),
						getString(R.string.response_field), Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	/**
	 * @param view
	 */
	private void initView(View view) {
		mListView = (ListView) view.findViewById(R.id.list_detail);
		trial_balance = (Button) view.findViewById(R.id.trial_balance);
		mRGSubjectType = (RadioGroup) view.findViewById(R.id.rg_type);
		mRGSubjectType.setOnCheckedChangeListener(new RadioGroupCheckListener());
		trial_balance.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Set before leaving, so returning from the detail screen reloads the balances.
				mIsRefresh = true;
				Intent intent = new Intent(getActivity(),
						OpeningBalanceDetailActivity.class);
				// The detail screen receives the whole flattened list and the tapped index, plus
				// the date of the current reply.
				intent.putExtra("datas", list);
				intent.putExtra("position", position);
				intent.putExtra("date", response.getDatas().getDate());
				startActivity(intent);
			}
		});
	}

	private void initMenu() {
		// These views belong to the host activity, so onDestroyView hides them again when this
		// screen goes away.
		right_menu = (LinearLayout) getActivity().findViewById(R.id.right_menu);
		right_btn = (ImageButton) getActivity().findViewById(R.id.right_btn);
		right_menu.setVisibility(View.VISIBLE);
		right_btn.setVisibility(View.VISIBLE);
		right_btn.setBackgroundResource(R.drawable.icon_settings);
		right_btn.setOnClickListener(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		right_menu.setVisibility(View.GONE);
		right_btn.setVisibility(View.GONE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.trial_balance:
			showLoadingProgressDialog();
			helper.updataTrialBalance(token, new TextHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseString) {
					dismissProgressDialog();
					OpiningBalanceSubmitResponse response = new OpiningBalanceSubmitResponse();
					response = JsonUtils.fromJson(responseString,
							OpiningBalanceSubmitResponse.class);
					if (response.isSuccess()) {
						new CustomDialog(mContext, response.getDatas()
								.getMessage().toString(), "", "").show();
						// The balance flag from the reply is stored in preferences for other
						// screens to read.
						share.writeIsBalance(mContext, response.getDatas()
								.getIsBalance());
					} else {
						Toast.makeText(mContext, response.getMessage(),
								Toast.LENGTH_SHORT).show();
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable error) {
					dismissProgressDialog();
					Toast.makeText(mContext,
							getString(R.string.response_field),
							Toast.LENGTH_SHORT).show();
				}
			});

			break;
		case R.id.right_btn:
			Fragment newContent = new SubjectFragment();
			String title = getString(R.string.subject_settings);
			// Records "opening" in LeftFragment's shared type before switching, and uses title
			// number 2, the same as the menu's subject settings entry.
			LeftFragment.setType("opening");
			((HomePageActivity) getActivity()).switchConent(newContent, title,
					2);
			break;

		default:
			break;
		}
	}

	/**
	 * 功能：合并二级目录的数据
	 * 
	 * @param liabilitiesList
	 *            需合并的集合
	 */
	private void mergeList(
			ArrayList<OpiningBalanceResponse.LiabilitiesList> liabilitiesList) {
		// Depth-first, each parent before its children: parent A with children A1 and A2 adds A,
		// A1, A2. Each nested call also runs the filter and sets an adapter; the outermost call's
		// pass runs last.
		for (int i = 0; i < liabilitiesList.size(); i++) {
			list.add(liabilitiesList.get(i));
			if (liabilitiesList.get(i).getAccountItems() != null) {
				mergeList(liabilitiesList.get(i).getAccountItems());
			}
		}

		// 去除状态为1 的数据
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).getStatus() == 1) {
				list.remove(i);
			}
		}
		// A new adapter wraps list each time, so the view shows the merged, filtered result.
		mAdapter = new OpeningBalanceAdapter(getActivity(), list);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * 类描述：对RadioGroup的选择进行监听
	 */
	class RadioGroupCheckListener implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Each tab empties list and re-flattens the kept reply, then stores its code so a
			// later reload shows the same category.
			switch (checkedId) {
			case R.id.rb_property:
				list.clear();
				if (response != null) {
					mergeList(response.getDatas().getPropertyList());
				}
				mSelectPosition = 1;
				break;
			case R.id.rb_liabilities:
				list.clear();
				if (response != null) {
					mergeList(response.getDatas().getLiabilitiesList());
				}
				mSelectPosition = 2;
				break;
			case R.id.rb_owners_equity:
				list.clear();
				if (response != null) {
					mergeList(response.getDatas().getOwnersEquityList());
				}
				mSelectPosition = 3;
				break;
			case R.id.rb_cost:
				list.clear();
				if (response != null) {
					mergeList(response.getDatas().getCostList());
				}
				mSelectPosition = 4;
				break;
			case R.id.rb_profit_loss:
				list.clear();
				if (response != null) {
					mergeList(response.getDatas().getProfitAndLossList());
				}
				mSelectPosition = 5;
				break;
			}
		}
	}
}
