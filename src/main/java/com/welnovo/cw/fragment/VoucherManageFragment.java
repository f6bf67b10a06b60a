/*
 * Lists the user's vouchers page by page, filtered by the start and end dates, money range and
 * keyword on screen. Pull down reloads page 1, and pull up asks for the next page and appends it.
 * Two parallel lists hold the data: mVouchers keeps the beans and mRows the display maps bound to
 * the SimpleAdapter, one entry each per voucher in the same order. Tapping a voucher offers
 * preview in a web dialog, edit in AccountVoucherActivity, or delete. The add button sits in the
 * activity's title bar; it is shown here and hidden again in onDestroy.
 */
package com.welnovo.cw.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.welnovo.cw.R;
import com.welnovo.cw.activity.AccountVoucherActivity;
import com.welnovo.cw.activity.SelectSummaryActivity;
import com.welnovo.cw.bean.AccountVoucherBean;
import com.welnovo.cw.http.utils.JsonUtils;
import com.welnovo.cw.net.AccountVoucherRequestHelper;
import com.welnovo.cw.pulltorefresh.library.PullToRefreshBase;
import com.welnovo.cw.pulltorefresh.library.PullToRefreshListView;
import com.welnovo.cw.response.BaseStringResponse;
import com.welnovo.cw.utils.DateUtil;
import com.welnovo.cw.utils.MathUtil;
import com.welnovo.cw.utils.Sharedpreferences;
import com.welnovo.cw.view.CommonChooseDialog;
import com.welnovo.cw.view.DigestClassifyPopupWindow;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 凭证管理: 本单位的凭证，按日期、金额、关键字筛选并分页；预览、修改、删除、新增凭证
 */
public class VoucherManageFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Map keys of a display row, matched by position to the view ids in ROW_IDS, so both arrays
	 * must keep the same length and order.
	 */
	private static final String[] ROW_KEYS = { "code", "date", "summary", "money" };
	private static final int[] ROW_IDS = { R.id.tv_voucher_code, R.id.tv_voucher_date, R.id.tv_voucher_summary,
			R.id.tv_voucher_money };

	private LinearLayout mRightMenu;
	private TextView mRightText;
	private EditText mEtKeyword;
	private TextView mTvStart;
	private TextView mTvEnd;
	private EditText mEtMinMoney;
	private EditText mEtMaxMoney;
	private PullToRefreshListView mListView;
	private String mToken;
	private AccountVoucherRequestHelper mHelper;
	/**
	 * Last page that returned vouchers; pull up asks for the page after it.
	 */
	private int mCurrentPage = 1;
	private ArrayList<AccountVoucherBean> mVouchers = new ArrayList<AccountVoucherBean>();
	/**
	 * Backs mAdapter directly, so it is changed in place and followed by notifyDataSetChanged
	 * instead of being replaced.
	 */
	private List<Map<String, String>> mRows = new ArrayList<Map<String, String>>();
	private SimpleAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_proof_manage, null);
		mToken = new Sharedpreferences().getUserToken(getActivity());
		mHelper = AccountVoucherRequestHelper.getInstance();
		// These views belong to the activity's title bar rather than this fragment's layout, which
		// is why onDestroy hides them again.
		mRightMenu = (LinearLayout) getActivity().findViewById(R.id.right_menu);
		mRightText = (TextView) getActivity().findViewById(R.id.right_text);
		mRightMenu.setVisibility(View.VISIBLE);
		mRightText.setVisibility(View.VISIBLE);
		mRightText.setText(getString(R.string.add));
		mRightMenu.setOnClickListener(this);
		mEtKeyword = (EditText) view.findViewById(R.id.et_voucher_keyword);
		mTvStart = (TextView) view.findViewById(R.id.tv_voucher_start);
		mTvEnd = (TextView) view.findViewById(R.id.tv_voucher_end);
		mEtMinMoney = (EditText) view.findViewById(R.id.et_voucher_min_money);
		mEtMaxMoney = (EditText) view.findViewById(R.id.et_voucher_max_money);
		mTvStart.setOnClickListener(this);
		mTvEnd.setOnClickListener(this);
		view.findViewById(R.id.btn_voucher_search).setOnClickListener(this);
		mListView = (PullToRefreshListView) view.findViewById(R.id.lv_vouchers);
		mAdapter = new SimpleAdapter(getActivity(), mRows, R.layout.list_item_voucher, ROW_KEYS, ROW_IDS);
		mListView.setAdapter(mAdapter);
		// BOTH turns on pull down to refresh and pull up to load more.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadVouchers(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadVouchers(mCurrentPage + 1);
			}
		});
		// 点击一条凭证(列表有一个头部行): 预览、修改或删除
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// The list's header row takes position 0, so list position 1 is voucher 0 in
				// mVouchers.
				final AccountVoucherBean voucher = mVouchers.get(position - 1);
				new CommonChooseDialog(getActivity(), getString(R.string.voucher_no, voucher.getCode()),
						getResources().getStringArray(R.array.voucher_actions), new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
								// Indexes follow the order of R.array.voucher_actions: 0 previews,
								// 1 edits, any other index deletes.
								if (which == 0) {
									preview(voucher);
								} else if (which == 1) {
									edit(voucher);
								} else {
									confirmDelete(voucher);
								}
							}
						}).show();
			}
		});
		return view;
	}

	/**
	 * 每次回到本页(含新增、修改凭证后)都从第1页重新载入
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Also covers the first display, since onResume follows onCreateView.
		loadVouchers(1);
	}

	private void loadVouchers(final int page) {
		showProgressDialog(getString(R.string.loading));
		// The date texts are sent as shown, while the money and keyword fields are trimmed; empty
		// fields go as empty strings.
		mHelper.getVoucherByFilter(mToken, page, mTvStart.getText().toString(), mTvEnd.getText().toString(),
				mEtMinMoney.getText().toString().trim(), mEtMaxMoney.getText().toString().trim(),
				mEtKeyword.getText().toString().trim(), new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						dismissProgressDialog();
						// Ends the pull gesture's spinner whether the load came from a pull, the
						// search button or onResume.
						mListView.onRefreshComplete();
						BaseStringResponse response = JsonUtils.fromJson(responseString, BaseStringResponse.class);
						if (!response.isSuccess()) {
							Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT).show();
							return;
						}
						ArrayList<AccountVoucherBean> vouchers = JsonUtils.fromJson(response.getData(),
								new TypeToken<ArrayList<AccountVoucherBean>>() {
								}.getType());
						// A first-page load replaces everything and later pages append. Clearing
						// happens only after a successful answer, so a failed reload keeps the old
						// list.
						if (page == 1) {
							mVouchers.clear();
							mRows.clear();
							mCurrentPage = 1;
						}
						if (vouchers != null && vouchers.size() > 0) {
							// mCurrentPage moves only when a page brings vouchers: on page 3,
							// pulling up asks for page 4; if that is empty, mCurrentPage stays 3
							// and the next pull asks for 4 again.
							mCurrentPage = page;
							for (AccountVoucherBean voucher : vouchers) {
								Map<String, String> row = new HashMap<String, String>();
								row.put("code", getString(R.string.voucher_no, voucher.getCode()));
								row.put("date", voucher.getOccurDate());
								row.put("summary", voucher.getSummary());
								// Shown rounded to two decimals by MathUtil.round.
								row.put("money", MathUtil.round(voucher.getMoney(), 2));
								mRows.add(row);
								// Added together with its row, so an index in mRows is the same
								// index in mVouchers.
								mVouchers.add(voucher);
							}
						}
						mAdapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						dismissProgressDialog();
						mListView.onRefreshComplete();
						Toast.makeText(getActivity(), getString(R.string.response_field), Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 预览: 服务器生成凭证页面，在网页框中显示
	 */
	private void preview(AccountVoucherBean voucher) {
		showProgressDialog(getString(R.string.loading));
		mHelper.getAccountVoucherPreviewUrlOne(mToken, voucher.getId(), new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				dismissProgressDialog();
				BaseStringResponse response = JsonUtils.fromJson(responseString, BaseStringResponse.class);
				if (!response.isSuccess()) {
					Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT).show();
					return;
				}
				final Dialog dialog = new Dialog(getActivity());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				// The content view must be set before findViewById on the dialog, or the web view
				// and close button would not be found.
				dialog.setContentView(R.layout.dialog_voucher_preview);
				WebView webView = (WebView) dialog.findViewById(R.id.wv_voucher_preview);
				// A plain WebViewClient keeps followed links inside this web view instead of
				// handing them to a browser.
				webView.setWebViewClient(new WebViewClient());
				// The response data is the address of the preview page built by the server.
				webView.loadUrl(response.getData());
				dialog.findViewById(R.id.btn_preview_close).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				dismissProgressDialog();
				Toast.makeText(getActivity(), getString(R.string.load_error), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 修改: 取回整张凭证，交给凭证编辑页(保存后回到本页重新载入)
	 */
	private void edit(AccountVoucherBean voucher) {
		showProgressDialog(getString(R.string.loading));
		mHelper.getVoucherById(mToken, voucher.getId(), new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				dismissProgressDialog();
				BaseStringResponse response = JsonUtils.fromJson(responseString, BaseStringResponse.class);
				if (!response.isSuccess()) {
					Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(getActivity(), AccountVoucherActivity.class);
				// The voucher passed on is parsed from this answer, not taken from the list row's
				// bean, so the edit page gets the whole voucher.
				intent.putExtra("accountVoucher", JsonUtils.fromJson(response.getData(), AccountVoucherBean.class));
				startActivity(intent);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				dismissProgressDialog();
				Toast.makeText(getActivity(), getString(R.string.load_error), Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void confirmDelete(final AccountVoucherBean voucher) {
		new AlertDialog.Builder(getActivity()).setTitle(R.string.prompt)
				.setMessage(getString(R.string.voucher_delete_confirm, voucher.getCode()))
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Deletion runs only after the user confirms.
						delete(voucher);
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	private void delete(AccountVoucherBean voucher) {
		showProgressDialog(getString(R.string.deleting));
		mHelper.deleteVoucher(mToken, voucher.getId(), new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				dismissProgressDialog();
				BaseStringResponse response = JsonUtils.fromJson(responseString, BaseStringResponse.class);
				if (response.isSuccess()) {
					Toast.makeText(getActivity(), getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
					// Reloads from page 1 so the deleted voucher disappears and paging starts
					// over.
					loadVouchers(1);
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

	/**
	 * 新增: 与首页记一笔相同，先选摘要分类，再选摘要
	 */
	private void showClassifyMenu(View anchor) {
		// Nine icons, one per summary category; R.array.summary_classify needs at least nine
		// entries in the same order.
		int[] imgs = new int[] { R.drawable.digest_classify01_normal, R.drawable.digest_classify02_normal,
				R.drawable.digest_classify03_normal, R.drawable.digest_classify04_normal,
				R.drawable.digest_classify05_normal, R.drawable.digest_classify06_normal,
				R.drawable.digest_classify07_normal, R.drawable.digest_classify08_normal,
				R.drawable.digest_classify09_normal };
		String[] txts = getResources().getStringArray(R.array.summary_classify);
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < imgs.length; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("img", imgs[i]);
			item.put("txt", txts[i]);
			data.add(item);
		}
		SimpleAdapter sa = new SimpleAdapter(getActivity(), data, R.layout.home_bottom_menu_item,
				new String[] { "img", "txt" },
				new int[] { R.id.home_bottom_menu_item_img, R.id.home_bottom_menu_item_txt });
		final DigestClassifyPopupWindow menu = new DigestClassifyPopupWindow(getActivity(), sa,
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent = new Intent(getActivity(), SelectSummaryActivity.class);
						// Categories are numbered from 1, so the first menu item sends classify 1.
						intent.putExtra("classify", position + 1);
						intent.putExtra("skipType", 0);
						startActivity(intent);
					}
				});
		menu.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_menu:
			showClassifyMenu(v);
			break;
		case R.id.tv_voucher_start:
		case R.id.tv_voucher_end:
			// Both date fields share one handler, which fills the tapped text view with the picked
			// date.
			DateUtil.setTextViewDate(getActivity(), (TextView) v);
			break;
		case R.id.btn_voucher_search:
			loadVouchers(1);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		// Hidden before super.onDestroy so the next screen in the activity doesn't inherit the add
		// button.
		mRightMenu.setVisibility(View.GONE);
		mRightText.setVisibility(View.GONE);
		super.onDestroy();
	}
}
