/*
 * Takes the whole subject list plus an index and shows that one subject. On save it writes the
 * edited balance into the same list element, serializes that element to JSON and sends it through
 * SubjectRequestHelper. The change touches only this activity's copy of the list from the Intent.
 * No result is set, so the caller never sees the edit through the result.
 */
package com.welnovo.cw.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.TextHttpResponseHandler;
import com.welnovo.cw.BaseActivity;
import com.welnovo.cw.R;
import com.welnovo.cw.http.utils.JsonUtils;
import com.welnovo.cw.net.SubjectRequestHelper;
import com.welnovo.cw.response.BaseJsonResponse;
import com.welnovo.cw.response.OpiningBalanceResponse;
import com.welnovo.cw.utils.Sharedpreferences;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 期初余额详情: one subject of the opening balance list (extras datas, position, date); its balance
 * is edited and saved. A subject with subjects in use under it holds their sum and is not edited here.
 */
public class OpeningBalanceDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Deserialized copy of the caller's list; mPosition indexes it and defaults to 0 when the
	 * extra is absent.
	 */
	private ArrayList<OpiningBalanceResponse.LiabilitiesList> mDatas;
	private int mPosition;
	private String token;
	private TextView mTvCode, mTvName, mTvDirection;
	private EditText mEtBalance;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_opening_balance_detail);
		mDatas = (ArrayList<OpiningBalanceResponse.LiabilitiesList>) getIntent().getSerializableExtra("datas");
		mPosition = getIntent().getIntExtra("position", 0);
		token = new Sharedpreferences().getUserToken(this);
		((TextView) findViewById(R.id.title)).setText(R.string.begining_amount_detail);
		((TextView) findViewById(R.id.tv_date)).setText(getIntent().getStringExtra("date"));
		mTvCode = (TextView) findViewById(R.id.tv_subject_code);
		mTvName = (TextView) findViewById(R.id.tv_subject_name);
		mTvDirection = (TextView) findViewById(R.id.tv_subject_type);
		mEtBalance = (EditText) findViewById(R.id.et_balance);
		findViewById(R.id.go_back).setOnClickListener(this);
		((Button) findViewById(R.id.btn_save)).setOnClickListener(this);
		showSubject();
	}

	private void showSubject() {
		OpiningBalanceResponse.LiabilitiesList item = mDatas.get(mPosition);
		mTvCode.setText(item.getOldCode());
		mTvName.setText(item.getName());
		// Direction "2" is shown as credit; any other value, including null, is shown as debit.
		mTvDirection.setText("2".equals(item.getDirection()) ? R.string.credit : R.string.debit);
		// Two decimals with a fixed locale keep '.' as the decimal point, which Double.parseDouble
		// in save can read back, e.g. 1500 shows as "1500.00".
		mEtBalance.setText(String.format(Locale.CHINA, "%.2f", item.getBalance()));
		boolean hasChildren = false;
		if (item.getAccountItems() != null) {
			for (OpiningBalanceResponse.LiabilitiesList child : item.getAccountItems()) {
				// A child with status 0 counts as in use, and a single such child is enough to
				// lock the field; for example, child statuses 1, 0, 1 lock it.
				hasChildren |= child.getStatus() == 0;
			}
		}
		// A locked field still holds the summed balance, and saving sends that value unchanged.
		mEtBalance.setEnabled(!hasChildren);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_back:
			finish();
			break;
		case R.id.btn_save:
			save();
			break;
		default:
			break;
		}
	}

	private void save() {
		OpiningBalanceResponse.LiabilitiesList item = mDatas.get(mPosition);
		String text = mEtBalance.getText().toString().trim();
		double balance;
		try {
			// Blank input saves as 0. Text such as "12a" is rejected with a toast before anything
			// is changed or sent.
			balance = "".equals(text) ? 0 : Double.parseDouble(text);
		} catch (NumberFormatException e) {
			Toast.makeText(this, R.string.balance_err_msg, Toast.LENGTH_SHORT).show();
			return;
		}
		// The balance is set before the request so the JSON carries the new value. It stays set on
		// the list element even if the request fails.
		item.setBalance(balance);
		String json = JsonUtils.toJson(item, OpiningBalanceResponse.LiabilitiesList.class);
		showProgressDialog(getString(R.string.saving));
		SubjectRequestHelper.getInstance().updataAccounyt(token, json, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				dismissProgressDialog();
				BaseJsonResponse response = JsonUtils.fromJson(responseString, BaseJsonResponse.class);
				// The progress dialog is already dismissed at this point, and the server's own
				// message is shown when it reports failure.
				if (response.isSuccess()) {
					Toast.makeText(OpeningBalanceDetailActivity.this, R.string.save_success, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(OpeningBalanceDetailActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				dismissProgressDialog();
				Toast.makeText(OpeningBalanceDetailActivity.this, R.string.response_field, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
