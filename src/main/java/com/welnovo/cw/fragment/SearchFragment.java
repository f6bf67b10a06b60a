/*
 * Builds an account-book query from a book type, a date range and, for some types, one or more
 * subjects. Each query goes to the server, which answers with the URL of the book's page, and that
 * page is then loaded into the WebView. The book type decides three things: whether the subject
 * row is shown, whether one subject or several can be picked, and which request helper method is
 * called. Changing the type always clears the subject picked so far.
 */
package com.welnovo.cw.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.welnovo.cw.R;
import com.welnovo.cw.adapter.AccountTypeAdapter;
import com.welnovo.cw.http.utils.JsonUtils;
import com.welnovo.cw.net.SearchAccResultRequestHelper;
import com.welnovo.cw.net.SubjectRequestHelper;
import com.welnovo.cw.response.BaseStringResponse;
import com.welnovo.cw.response.CommonDatasResponse;
import com.welnovo.cw.response.OpiningBalanceResponse;
import com.welnovo.cw.utils.DateUtil;
import com.welnovo.cw.utils.Sharedpreferences;

import org.apache.http.Header;

import java.util.ArrayList;

/**
 * 账簿查询: a book type (its index is the bookType of SearchAccResultRequestHelper), a date range,
 * the subject the general and three-column ledgers need (or the subjects of the two summaries, all
 * when none is picked), and the book's page, whose URL the server answers, shown below.
 */
public class SearchFragment extends BaseFragment implements View.OnClickListener {

	private String token;
	/**
	 * Loaded from a resource array; a position in it is the book type index kept in mBookType and
	 * sent to the server.
	 */
	private String[] mBookTypes;
	private int mBookType = 0;
	/** The code of the subject picked, or the picked codes joined by commas for types 5 and 6. */
	private String mCodes = "";
	private TextView mTvBookType, mTvStart, mTvEnd, mTvSubject;
	private WebView mWebView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search, null);
		token = new Sharedpreferences().getUserToken(getActivity());
		mBookTypes = getResources().getStringArray(R.array.account_book_types);
		mTvBookType = (TextView) view.findViewById(R.id.tv_book_type);
		mTvStart = (TextView) view.findViewById(R.id.tv_date_start);
		mTvEnd = (TextView) view.findViewById(R.id.tv_date_end);
		mTvSubject = (TextView) view.findViewById(R.id.tv_subject);
		mWebView = (WebView) view.findViewById(R.id.wv_account_book);
		// The default range runs from the first day of the current month to today.
		mTvStart.setText(DateUtil.getFirstDayOfMonth());
		mTvEnd.setText(DateUtil.getCurrentDate());
		mTvBookType.setOnClickListener(this);
		mTvStart.setOnClickListener(this);
		mTvEnd.setOnClickListener(this);
		mTvSubject.setOnClickListener(this);
		view.findViewById(R.id.btn_query).setOnClickListener(this);
		// Called only after all the views have been found, because it writes to mTvBookType and
		// mTvSubject.
		setBookType(0);
		return view;
	}

	private void setBookType(int bookType) {
		mBookType = bookType;
		mTvBookType.setText(mBookTypes[bookType]);
		// Cleared because both the subject filter and the single or multiple pick depend on the
		// type, so a code kept from another type could be wrong.
		mCodes = "";
		mTvSubject.setText("");
		// Types 2 to 4 take no subject, so the row is hidden; query sends these types to a method
		// that has no codes parameter.
		mTvSubject.setVisibility(bookType >= 2 && bookType <= 4 ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_book_type:
			showBookTypes();
			break;
		case R.id.tv_date_start:
		case R.id.tv_date_end:
			// Both date fields share one handler, and DateUtil writes the chosen date back into
			// the tapped field.
			DateUtil.setTextViewDate(getActivity(), (TextView) v);
			break;
		case R.id.tv_subject:
			loadSubjects();
			break;
		case R.id.btn_query:
			query();
			break;
		default:
			break;
		}
	}

	private void showBookTypes() {
		final Dialog dialog = new Dialog(getActivity(), R.style.Translucent_NoTitle);
		dialog.setContentView(R.layout.dialog_account_type);
		ListView listView = (ListView) dialog.findViewById(R.id.lv_account_type);
		listView.setAdapter(new AccountTypeAdapter(getActivity(), mBookTypes));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position is passed on unchanged as the new book type index.
				setBookType(position);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/** The subjects in use; the general ledger takes a level-1 subject only. */
	private void loadSubjects() {
		showProgressDialog(getString(R.string.loading));
		// Asks for the subjects with two empty filter arguments; the filtering by book type
		// happens afterwards, on the client.
		SubjectRequestHelper.getInstance().getSelectSubject(token, "", "", new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				dismissProgressDialog();
				BaseStringResponse response = JsonUtils.fromJson(responseString, BaseStringResponse.class);
				if (!response.isSuccess()) {
					Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT).show();
					return;
				}
				ArrayList<OpiningBalanceResponse.LiabilitiesList> all = JsonUtils.fromJson(response.getData(),
						new TypeToken<ArrayList<OpiningBalanceResponse.LiabilitiesList>>() {
						}.getType());
				ArrayList<OpiningBalanceResponse.LiabilitiesList> subjects = new ArrayList<OpiningBalanceResponse.LiabilitiesList>();
				for (OpiningBalanceResponse.LiabilitiesList s : all) {
					// Only type 0 keeps level-1 subjects alone; every other type gets the full
					// list.
					if (mBookType != 0 || s.getLevel() == 1) {
						subjects.add(s);
					}
				}
				showSubjects(subjects);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
				dismissProgressDialog();
				Toast.makeText(getActivity(), R.string.response_field, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void showSubjects(final ArrayList<OpiningBalanceResponse.LiabilitiesList> subjects) {
		final String[] names = new String[subjects.size()];
		for (int i = 0; i < names.length; i++) {
			// Each label is the old code, a space and the name, and it is what the subject field
			// shows after a single pick.
			names[i] = subjects.get(i).getOldCode() + " " + subjects.get(i).getName();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(R.string.select_subject);
		// Types 0 and 1 pick exactly one subject, whose code becomes mCodes; every later type uses
		// a checkbox list.
		if (mBookType <= 1) {
			builder.setItems(names, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					mCodes = subjects.get(which).getCode();
					mTvSubject.setText(names[which]);
				}
			});
		} else {
			// Starts with every box unchecked and is kept in step by the listener, because the
			// confirm handler reads only this array.
			final boolean[] checked = new boolean[names.length];
			builder.setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which, boolean isChecked) {
					checked[which] = isChecked;
				}
			}).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					StringBuilder codes = new StringBuilder();
					StringBuilder shown = new StringBuilder();
					for (int i = 0; i < names.length; i++) {
						if (checked[i]) {
							// Codes are joined with an ASCII comma for the request and names with
							// a full-width comma for display. Example: checking the first and
							// third of three subjects gives code0 + "," + code2.
							codes.append(codes.length() > 0 ? "," : "").append(subjects.get(i).getCode());
							shown.append(shown.length() > 0 ? "，" : "").append(subjects.get(i).getName());
						}
					}
					// When nothing is checked this becomes an empty string, which query passes on
					// unchanged for these types.
					mCodes = codes.toString();
					mTvSubject.setText(shown);
				}
			});
		}
		builder.show();
	}

	private void query() {
		// Only types 0 and 1 require a subject; the other types may be queried without one.
		if (mBookType <= 1 && "".equals(mCodes)) {
			Toast.makeText(getActivity(), R.string.select_subject, Toast.LENGTH_SHORT).show();
			return;
		}
		// The dates are sent exactly as the text fields show them.
		String start = mTvStart.getText().toString();
		String end = mTvEnd.getText().toString();
		TextHttpResponseHandler handler = new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				dismissProgressDialog();
				CommonDatasResponse response = JsonUtils.fromJson(responseString, CommonDatasResponse.class);
				if (response.isSuccess()) {
					// For this request the datas field carries the URL of the rendered book page.
					showPage(response.getDatas());
				} else {
					Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
				dismissProgressDialog();
				Toast.makeText(getActivity(), R.string.response_field, Toast.LENGTH_SHORT).show();
			}
		};
		showProgressDialog(getString(R.string.loading));
		SearchAccResultRequestHelper helper = SearchAccResultRequestHelper.getInstance();
		// Types 2 to 4 go to a different helper method that takes no subject codes; every other
		// type sends mCodes.
		if (mBookType >= 2 && mBookType <= 4) {
			helper.getAccDayAndTaxesAndrDeposit(mBookType, token, start, end, handler);
		} else {
			helper.getAccAccountBook(mBookType, token, start, end, mCodes, handler);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void showPage(final String url) {
		// Settings are applied again on every query; JavaScript, zoom and an overview-width layout
		// are turned on for the returned page.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		// Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
		// to an outside browser.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(url);
	}
}
