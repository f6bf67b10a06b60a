/*
 * Sends feedback and lists the user's earlier feedback, page by page, in a pull-to-refresh list.
 * Pulling down or sending successfully reloads page 1, which replaces the list. Pulling up asks
 * for the page after the last one that returned items, and its items are appended. Every entry is
 * shown as a single string: the content, then the date made from its millisecond time.
 */
package com.welnovo.cw.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.welnovo.cw.R;
import com.welnovo.cw.adapter.RejectReasonsItemAdapter;
import com.welnovo.cw.http.utils.JsonUtils;
import com.welnovo.cw.net.OpinionManagerHelper;
import com.welnovo.cw.pulltorefresh.library.PullToRefreshBase;
import com.welnovo.cw.pulltorefresh.library.PullToRefreshListView;
import com.welnovo.cw.response.BaseStringResponse;
import com.welnovo.cw.utils.DateUtil;
import com.welnovo.cw.utils.Sharedpreferences;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 意见反馈: 发送新的反馈，分页查看自己以前的反馈
 */
public class OpinionManagerFragment extends BaseFragment implements View.OnClickListener {

	/** 一条反馈 */
	static class Opinion {
		/**
		 * Filled by Gson from the data array, so these field names have to match the JSON keys.
		 */
		String content;
		/** 毫秒 */
		String createTime;
	}

	private EditText mEtOpinion;
	private PullToRefreshListView mListView;
	private String mToken;
	private OpinionManagerHelper mHelper;
	/**
	 * The last page that returned at least one item, starting at 1. Example: pages 1 and 2 are
	 * loaded and a pull-up asks for 3; if page 3 is empty, this stays at 2, so the next pull-up
	 * asks for 3 again.
	 */
	private int mPageIndex = 1;
	/**
	 * This same list object is handed to the adapter, so loads clear it and append to it in place
	 * and then notify the adapter.
	 */
	private ArrayList<String> mOpinions = new ArrayList<String>();
	private RejectReasonsItemAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_opinion_manager, null);
		mToken = new Sharedpreferences().getUserToken(getActivity());
		mHelper = OpinionManagerHelper.getInstance();
		mEtOpinion = (EditText) view.findViewById(R.id.et_opinion);
		view.findViewById(R.id.btn_send_opinion).setOnClickListener(this);
		mListView = (PullToRefreshListView) view.findViewById(R.id.lv_opinion);
		mAdapter = new RejectReasonsItemAdapter(getActivity(), mOpinions);
		mListView.setAdapter(mAdapter);
		// BOTH turns on both gestures: pulling down reloads from page 1, pulling up fetches the
		// next page.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadOpinions(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadOpinions(mPageIndex + 1);
			}
		});
		loadOpinions(1);
		return view;
	}

	/**
	 * 载入一页反馈，第1页时替换列表
	 */
	private void loadOpinions(final int page) {
		mHelper.showOpinion(mToken, page, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// Called first so that the refresh indicator stops on every outcome, including a
				// failed envelope.
				mListView.onRefreshComplete();
				BaseStringResponse response = JsonUtils.fromJson(responseString, BaseStringResponse.class);
				if (response.isSuccess()) {
					ArrayList<Opinion> opinions = JsonUtils.fromJson(response.getData(),
							new TypeToken<ArrayList<Opinion>>() {
							}.getType());
					// A first-page load replaces what is shown and resets the counter, even when
					// the page comes back empty.
					if (page == 1) {
						mOpinions.clear();
						mPageIndex = 1;
					}
					// An empty or null page adds nothing and leaves mPageIndex unchanged.
					if (opinions != null && opinions.size() > 0) {
						mPageIndex = page;
						for (Opinion opinion : opinions) {
							// createTime holds milliseconds as a string, and it is parsed before
							// being formatted as the date shown on the entry's second line.
							mOpinions.add(opinion.content + "\n" + DateUtil.TimeToDate(Long.parseLong(opinion.createTime)));
						}
					}
					mAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				mListView.onRefreshComplete();
				Toast.makeText(getActivity(), getString(R.string.response_field), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 发送反馈，空内容不发送
	 */
	private void sendOpinion() {
		String content = mEtOpinion.getText().toString().trim();
		// Content is trimmed first, so input made only of whitespace counts as empty and no
		// request goes out.
		if (content.length() == 0) {
			Toast.makeText(getActivity(), getString(R.string.content_null), Toast.LENGTH_SHORT).show();
			return;
		}
		showProgressDialog(getString(R.string.sending));
		mHelper.addOpinion(mToken, content, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				dismissProgressDialog();
				BaseStringResponse response = JsonUtils.fromJson(responseString, BaseStringResponse.class);
				if (response.isSuccess()) {
					Toast.makeText(getActivity(), getString(R.string.opinion_sent), Toast.LENGTH_SHORT).show();
					mEtOpinion.setText("");
					// Reloading page 1 brings the new feedback into view and drops any extra pages
					// loaded before.
					loadOpinions(1);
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

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_send_opinion) {
			sendOpinion();
		}
	}
}
