/*
 * Loads each category of the subject chart from the server on the first visit to its tab. It
 * caches the result in one adapter per category, so returning to a tab doesn't reload it and
 * unsaved ticks survive. Select all, delete and the list act on the adapter of the tab on screen,
 * tracked by mClassify. Saving joins the lists of every adapter loaded so far into one upload; on
 * success it marks the chart as set up in LeftFragment and switches to the opening balances. The
 * back key reaches this class through the static getInstance.
 */
package com.welnovo.cw.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.welnovo.cw.R;
import com.welnovo.cw.activity.HomePageActivity;
import com.welnovo.cw.adapter.SubjectListItemAdapter;
import com.welnovo.cw.http.utils.JsonUtils;
import com.welnovo.cw.net.SubjectRequestHelper;
import com.welnovo.cw.response.BaseStringResponse;
import com.welnovo.cw.response.OpiningBalanceResponse;
import com.welnovo.cw.utils.Consts;
import com.welnovo.cw.utils.DateUtil;
import com.welnovo.cw.utils.Sharedpreferences;
import com.welnovo.cw.view.DialogShow;

import org.apache.http.Header;

import java.util.ArrayList;

/**
 * 科目设置: the subject chart by category. Subjects in use are ticked, child subjects are added,
 * renamed (while new) and deleted (long press), and save uploads every category shown. Back returns
 * to the opening balances when they opened this screen, else asks to exit as the home screen does.
 */
public class SubjectFragment extends BaseFragment implements View.OnClickListener {

	/** The screen shown last; HomePageActivity hands it the back key. */
	public static SubjectFragment getInstance;

	private String token;
	private SubjectRequestHelper helper;
	private ListView mListView;
	private CheckBox mCbxSelectAll;
	/** The chart of each category (1 to 5) once loaded, kept across tab switches until saved. */
	private SubjectListItemAdapter[] mAdapters = new SubjectListItemAdapter[6];
	/**
	 * The category on screen; starts at 1, the same tab that showClassify(1) opens at the end of
	 * onCreateView.
	 */
	private int mClassify = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_subject, null);
		// Overwritten on every view creation, so the static always points at the newest instance.
		getInstance = this;
		token = new Sharedpreferences().getUserToken(getActivity());
		helper = SubjectRequestHelper.getInstance();
		mListView = (ListView) view.findViewById(R.id.lv_subject);
		mCbxSelectAll = (CheckBox) view.findViewById(R.id.cbx_select_all);
		view.findViewById(R.id.btn_save).setOnClickListener(this);
		mCbxSelectAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mAdapters[mClassify] != null) {
					// The command string goes to the adapter with the refresh that follows; while
					// the tab is still loading the checkbox does nothing.
					mAdapters[mClassify].mCommand = mCbxSelectAll.isChecked() ? "select_all" : "unselect_all";
					mAdapters[mClassify].notifyDataSetChanged();
				}
			}
		});
		((RadioGroup) view.findViewById(R.id.rg_type)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_property:
					showClassify(1);
					break;
				case R.id.rb_liabilities:
					showClassify(2);
					break;
				case R.id.rb_owners_equity:
					showClassify(3);
					break;
				case R.id.rb_cost:
					showClassify(4);
					break;
				case R.id.rb_profit_loss:
					showClassify(5);
					break;
				}
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				final SubjectListItemAdapter adapter = mAdapters[mClassify];
				OpiningBalanceResponse.LiabilitiesList item = adapter.lists.get(position);
				// Level 1 subjects are top level and can't be deleted here; only children reach
				// the confirmation dialog.
				if (item.getLevel() == 1) {
					Toast.makeText(getActivity(), R.string.subject_delete_child_only, Toast.LENGTH_SHORT).show();
					return true;
				}
				new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.subject_delete_confirm, item.getName()))
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The row isn't removed here: the position and the "renumbered"
								// command are handed to the adapter, which is refreshed only after
								// the user confirms.
								adapter.mDeletePostion = position;
								adapter.mCommand = "renumbered";
								adapter.notifyDataSetChanged();
							}
						}).setNegativeButton(R.string.cancel, null).show();
				return true;
			}
		});
		showClassify(1);
		return view;
	}

	private void showClassify(final int classify) {
		mClassify = classify;
		// Reset on every switch because the checkbox stores nothing about the newly shown
		// category.
		mCbxSelectAll.setChecked(false);
		if (mAdapters[classify] != null) {
			mListView.setAdapter(mAdapters[classify]);
			return;
		}
		// Clears the list so the previous category isn't shown while the new one loads.
		mListView.setAdapter(null);
		showProgressDialog(getString(R.string.loading));
		// Requested for the current date; classify is final so the callback fills the slot of the
		// category that was asked for.
		helper.getSubjectFromServer(token, classify, DateUtil.getCurrentDate(), new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				dismissProgressDialog();
				BaseStringResponse response = JsonUtils.fromJson(responseString, BaseStringResponse.class);
				if (!response.isSuccess()) {
					Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT).show();
					return;
				}
				ArrayList<OpiningBalanceResponse.LiabilitiesList> list = JsonUtils.fromJson(response.getData(),
						new TypeToken<ArrayList<OpiningBalanceResponse.LiabilitiesList>>() {
						}.getType());
				mAdapters[classify] = new SubjectListItemAdapter(getActivity(), list, false);
				// The user may have switched tabs while waiting; the result is cached anyway but
				// shown only if its tab is still current.
				if (mClassify == classify) {
					mListView.setAdapter(mAdapters[classify]);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
				dismissProgressDialog();
				Toast.makeText(getActivity(), R.string.response_field, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Categories never opened have null adapters and are left out, so only loaded categories
		// are uploaded; after visiting tabs 1 and 3, only those two lists are sent.
		ArrayList<OpiningBalanceResponse.LiabilitiesList> all = new ArrayList<OpiningBalanceResponse.LiabilitiesList>();
		for (SubjectListItemAdapter adapter : mAdapters) {
			if (adapter != null) {
				all.addAll(adapter.lists);
			}
		}
		showProgressDialog(getString(R.string.saving));
		helper.uploadSubject(token, JsonUtils.toJson(all, new TypeToken<ArrayList<OpiningBalanceResponse.LiabilitiesList>>() {
		}.getType()), new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				dismissProgressDialog();
				BaseStringResponse response = JsonUtils.fromJson(responseString, BaseStringResponse.class);
				if (response.isSuccess()) {
					Toast.makeText(getActivity(), R.string.save_success, Toast.LENGTH_SHORT).show();
					// The chart is set up now: the menu entry opens the opening balances from here on.
					if (LeftFragment.getInstance != null) {
						LeftFragment.getInstance.setmSubjectStatus(1);
					}
					showOpeningBalance();
				} else {
					Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
				dismissProgressDialog();
				Toast.makeText(getActivity(), R.string.response_field, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void showOpeningBalance() {
		// Clearing the type means a later back key on this screen asks to exit instead of
		// returning to the opening balances.
		LeftFragment.setType("");
		((HomePageActivity) getActivity()).switchConent(new OpeningBalanceFragment(),
				getString(R.string.begining_amount), 2);
	}

	/** The back key: to the opening balances when they opened this screen, else the exit question. */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ("opening".equals(LeftFragment.type)) {
			showOpeningBalance();
		} else {
			DialogShow.showDialogView(getActivity(), Consts.EXIT_SYSTEM, getString(R.string.exit_system));
		}
		// True in both branches, so the back key is always reported as handled.
		return true;
	}
}
