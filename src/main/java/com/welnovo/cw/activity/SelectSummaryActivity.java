/*
 * Loads the summaries of one category and gives each one a pinyin initial. It sorts them by that
 * initial with "#" last, then puts the common ones in front, tagged "常用" and marked no-edit. The
 * adapter's section positions drive the letter side bar. A tap either returns the item, or fetches
 * its accounting business by id and opens AccountVoucherActivity with it. In the second case the
 * screen finishes only once that fetch succeeds.
 */
package com.welnovo.cw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welnovo.cw.BaseActivity;
import com.welnovo.cw.R;
import com.welnovo.cw.adapter.AccountSelectSummaryAdapter;
import com.welnovo.cw.bean.AllListItem;
import com.welnovo.cw.bean.SelectSummaryBean;
import com.welnovo.cw.http.utils.JsonUtils;
import com.welnovo.cw.net.SummaryRequestHelper;
import com.welnovo.cw.response.AllListItemResponse;
import com.welnovo.cw.utils.CharacterParser;
import com.welnovo.cw.utils.Sharedpreferences;
import com.welnovo.cw.view.SelectSummarySideBar;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.Header;

/**
 * 选择摘要: the summaries of the category "classify" (1..9), the common ones first, then all of them by initial.
 * With skipType 1 the one chosen goes back to the caller as "allListItem"; with skipType 0 its accounting
 * business is loaded and the voucher editor opens with it.
 */
public class SelectSummaryActivity extends BaseActivity implements OnClickListener {

	/**
	 * Category 1 to 9; it indexes summary_classify as mClassify - 1, and the value 9 switches the
	 * query type.
	 */
	private int mClassify;

	/**
	 * 1 returns the chosen item; any other value opens the voucher editor.
	 */
	private int mSkipType;

	private String mToken;

	private ListView mSummaryList;

	private AccountSelectSummaryAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_summary);
		mClassify = getIntent().getIntExtra("classify", 1);
		mSkipType = getIntent().getIntExtra("skipType", 0);
		mToken = new Sharedpreferences().getUserToken(this);

		Button goBack = (Button) findViewById(R.id.go_back);
		goBack.setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText(getResources().getStringArray(R.array.summary_classify)[mClassify - 1]);

		mSummaryList = (ListView) findViewById(R.id.summaryList);
		mAdapter = new AccountSelectSummaryAdapter(this);
		mSummaryList.setAdapter(mAdapter);
		mSummaryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				choose(mAdapter.getItem(position));
			}
		});
		SelectSummarySideBar sideBar = (SelectSummarySideBar) findViewById(R.id.summarySideBar);
		sideBar.setTextView((TextView) findViewById(R.id.choosecity_dialog));
		sideBar.setOnTouchingLetterChangedListener(new SelectSummarySideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// Jumps the list to the first row with that initial; -1 means there is none and
				// the list does not move.
				int position = mAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					mSummaryList.setSelection(position);
				}
			}
		});
		loadSummaries();
	}

	private void loadSummaries() {
		showProgressDialog(getString(R.string.loading));
		// 我的摘要 (9) 按类型 1 查询，其余类别按类型 0
		SummaryRequestHelper.getInstance().selectSummary(mToken, mClassify, mClassify == 9 ? 1 : 0, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				dismissProgressDialog();
				SelectSummaryBean bean = JsonUtils.fromJson(responseString, SelectSummaryBean.class);
				if (!bean.isSuccess()) {
					Toast.makeText(SelectSummaryActivity.this, R.string.summary_faild, Toast.LENGTH_SHORT).show();
					return;
				}
				ArrayList<AllListItem> summaries = new ArrayList<AllListItem>();
				// A null all-list leaves only the common summaries to show.
				if (bean.getDatas().getAllList() != null) {
					summaries.addAll(bean.getDatas().getAllList());
				}
				CharacterParser parser = CharacterParser.getInstance();
				for (AllListItem item : summaries) {
					String pinyin = parser.parse(item.getName(), true);
					String initial = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "";
					// Anything that is not a single letter A to Z, including an empty string,
					// becomes "#", so those items gather in one section.
					item.setInitial(initial.matches("[A-Z]") ? initial : "#");
				}
				// Collections.sort is stable, so items with the same initial keep the server's
				// order; for example, initials B, #, A sort to A, B, #.
				Collections.sort(summaries, new Comparator<AllListItem>() {
					@Override
					public int compare(AllListItem o1, AllListItem o2) {
						// "#" 排在字母之后
						if (o1.getInitial().equals(o2.getInitial())) {
							return 0;
						}
						if (o1.getInitial().equals("#") || o2.getInitial().equals("#")) {
							return o1.getInitial().equals("#") ? 1 : -1;
						}
						return o1.getInitial().compareTo(o2.getInitial());
					}
				});
				// Common items are inserted after sorting, so they stay at the top in the server's
				// order, ahead of the lettered sections.
				if (bean.getDatas().getCommon() != null) {
					for (AllListItem item : bean.getDatas().getCommon()) {
						item.setInitial("常用");
						item.setNoEdit(true);
					}
					summaries.addAll(0, bean.getDatas().getCommon());
				}
				mAdapter.setDates(summaries);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				dismissProgressDialog();
				Toast.makeText(SelectSummaryActivity.this, R.string.summary_faild, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void choose(AllListItem item) {
		// Return mode finishes at once without a request.
		if (mSkipType == 1) {
			setResult(RESULT_OK, new Intent().putExtra("allListItem", item));
			finish();
			return;
		}
		showProgressDialog(getString(R.string.loading));
		// The tapped item is fetched again by id, and the voucher editor receives the server's
		// copy rather than the list item.
		SummaryRequestHelper.getInstance().getAccountingbusinessById(mToken, item.getId(), new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				dismissProgressDialog();
				AllListItemResponse response = JsonUtils.fromJson(responseString, AllListItemResponse.class);
				if (response.isSuccess()) {
					// 用该会计业务模板新建凭证
					Intent intent = new Intent(SelectSummaryActivity.this, AccountVoucherActivity.class);
					intent.putExtra("allListItem", response.getDatas());
					startActivity(intent);
					// Finishing here means back from the voucher editor skips this list. On
					// failure the list stays open for another try.
					finish();
				} else {
					Toast.makeText(SelectSummaryActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				dismissProgressDialog();
				Toast.makeText(SelectSummaryActivity.this, R.string.response_field, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.go_back) {
			finish();
		}
	}
}
