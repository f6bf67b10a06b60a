/*
 * Lists the organisation's reasons, adds new ones through AddReasonActivity opened from the host's
 * title-bar entry, and deletes one after a long press and a confirmation. The list is fetched
 * again on every resume and after every successful delete, so it always reflects the server rather
 * than local edits. mReasons and the adapter's strings are built in the same order, which lets a
 * list position select the Reason to delete.
 */
package com.welnovo.cw.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welnovo.cw.R;
import com.welnovo.cw.activity.AddReasonActivity;
import com.welnovo.cw.adapter.RejectReasonsItemAdapter;
import com.welnovo.cw.http.utils.JsonUtils;
import com.welnovo.cw.net.ReasonRequestHelper;
import com.welnovo.cw.response.BaseStringResponse;
import com.welnovo.cw.utils.Sharedpreferences;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 事由管理: 本单位的事由，添加(AddReasonActivity)，长按删除
 */
public class ReasonManagerFragment extends BaseFragment implements View.OnClickListener {

	/** 一条事由 */
	static class Reason {
		/**
		 * The id is what the delete request sends; the content is the only thing shown in the
		 * list.
		 */
		String id;
		String content;
	}

	private LinearLayout mRightMenu;
	private TextView mRightText;
	private ListView mListView;
	private String mToken;
	private ReasonRequestHelper mHelper;
	/**
	 * Replaced as a whole by each successful load, and kept in the same order as the strings the
	 * adapter shows.
	 */
	private ArrayList<Reason> mReasons = new ArrayList<Reason>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_reason_manager, null);
		mToken = new Sharedpreferences().getUserToken(getActivity());
		mHelper = ReasonRequestHelper.getInstance();
		// The title-bar views belong to the host activity; they are shown here and hidden again in
		// onDestroy.
		mRightMenu = (LinearLayout) getActivity().findViewById(R.id.right_menu);
		mRightText = (TextView) getActivity().findViewById(R.id.right_text);
		mRightMenu.setVisibility(View.VISIBLE);
		mRightText.setVisibility(View.VISIBLE);
		mRightText.setText(getString(R.string.add));
		mRightMenu.setOnClickListener(this);
		mListView = (ListView) view.findViewById(R.id.lv_reasons);
		// The empty view appears while the adapter has no rows, and before the first load has set
		// any adapter.
		mListView.setEmptyView(view.findViewById(R.id.tv_reasons_empty));
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position, long id) {
				// The position indexes mReasons directly, which holds because the adapter's rows
				// were built from it in order.
				confirmDelete(mReasons.get(position));
				// Returning true consumes the long press, so no ordinary item click follows it.
				return true;
			}
		});
		return view;
	}

	/**
	 * 每次回到本页(含从添加页返回)都重新载入
	 */
	@Override
	public void onResume() {
		super.onResume();
		loadReasons();
	}

	private void loadReasons() {
		showProgressDialog(getString(R.string.loading));
		mHelper.selectReason(mToken, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				dismissProgressDialog();
				BaseStringResponse response = JsonUtils.fromJson(responseString, BaseStringResponse.class);
				if (response.isSuccess()) {
					// The new list replaces the old one rather than being merged with it, so
					// entries deleted elsewhere disappear.
					mReasons = JsonUtils.fromJson(response.getData(), new TypeToken<ArrayList<Reason>>() {
					}.getType());
					ArrayList<String> contents = new ArrayList<String>();
					for (Reason reason : mReasons) {
						contents.add(reason.content);
					}
					// A new adapter is created on each load from the content strings alone.
					mListView.setAdapter(new RejectReasonsItemAdapter(getActivity(), contents));
				} else {
					Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				dismissProgressDialog();
				Toast.makeText(getActivity(), getString(R.string.response_field), Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void confirmDelete(final Reason reason) {
		// The message format receives the reason's content; the cancel button has no listener and
		// only closes the dialog.
		new AlertDialog.Builder(getActivity()).setTitle(R.string.prompt)
				.setMessage(getString(R.string.reason_delete_confirm, reason.content))
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteReason(reason);
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	private void deleteReason(Reason reason) {
		showProgressDialog(getString(R.string.deleting));
		mHelper.deleteReason(mToken, reason.id, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				dismissProgressDialog();
				BaseStringResponse response = JsonUtils.fromJson(responseString, BaseStringResponse.class);
				if (response.isSuccess()) {
					Toast.makeText(getActivity(), getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
					// On success the whole list is fetched again rather than the row being removed
					// locally.
					loadReasons();
				} else {
					Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				dismissProgressDialog();
				Toast.makeText(getActivity(), getString(R.string.delete_error), Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.right_menu) {
			// Nothing is returned from the add screen; onResume's reload is what shows the new
			// reason.
			startActivity(new Intent(getActivity(), AddReasonActivity.class));
		}
	}

	@Override
	public void onDestroy() {
		// Hides the host's shared title-bar entry so pages shown later do not keep an add button
		// wired to this fragment.
		mRightMenu.setVisibility(View.GONE);
		mRightText.setVisibility(View.GONE);
		super.onDestroy();
	}
}
