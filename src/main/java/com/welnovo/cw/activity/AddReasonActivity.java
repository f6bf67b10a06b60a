/*
 * Lets the user type a reason of up to 140 characters and saves it through
 * ReasonRequestHelper.AddReason with the stored token, closing the screen on success. An empty
 * entry gets a toast and sends no request.
 */
package com.welnovo.cw.activity;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welnovo.cw.BaseActivity;
import com.welnovo.cw.R;
import com.welnovo.cw.http.utils.JsonUtils;
import com.welnovo.cw.net.ReasonRequestHelper;
import com.welnovo.cw.response.BaseStringResponse;
import com.welnovo.cw.utils.Sharedpreferences;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class AddReasonActivity extends BaseActivity implements View.OnClickListener {

	private Button go_back,btn_save_reason;
	private TextView title;
	private EditText et_add_reason;
	private String reasonContent;
	
	/**
	 * Sent as the id argument of AddReason. Nothing in this class changes it from empty.
	 */
	private String id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_reason);
		initTitle();
		initView();
	}

	private void initTitle() {
		go_back = (Button) findViewById(R.id.go_back);
		title = (TextView) findViewById(R.id.title);
		go_back.setVisibility(View.VISIBLE);
		go_back.setOnClickListener(this);
		title.setText(getString(R.string.add_reason));
	}

	private void initView() {
		et_add_reason = (EditText) findViewById(R.id.et_add_reason);
		et_add_reason.requestFocus();
		// Caps what can be typed at 140 characters, which bounds the text saveReason sends.
		et_add_reason.setFilters(new InputFilter[] { new InputFilter.LengthFilter(140) });
		btn_save_reason = (Button) findViewById(R.id.btn_save_reason);
		btn_save_reason.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_back:
			finish();
			break;
		case R.id.btn_save_reason:
			reasonContent = et_add_reason.getText().toString();
			// Only an exactly empty string is rejected; text made only of spaces is still sent.
			if (reasonContent.equals("")) {
				Toast.makeText(this, getString(R.string.content_null), Toast.LENGTH_SHORT).show();
			} else {
				saveReason();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Shows progress and posts the text with id. A success response closes the screen. A failed
	 * response shows the server message and keeps the text for another try. A network failure
	 * shows a generic failure toast.
	 */
	private void saveReason() {
		showProgressDialog(getString(R.string.loading));
		ReasonRequestHelper helper = ReasonRequestHelper.getInstance();
		Sharedpreferences sp = new Sharedpreferences();
		helper.AddReason(sp.getUserToken(AddReasonActivity.this), reasonContent,
				id, new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2) {
						dismissProgressDialog();
						BaseStringResponse r = new BaseStringResponse();
						r = JsonUtils.fromJson(arg2, BaseStringResponse.class);
						if (r.isSuccess()) {
							Toast.makeText(AddReasonActivity.this, getString(R.string.save_reason)+getString(R.string.success), Toast.LENGTH_SHORT).show();
							finish();
						} else {
							Toast.makeText(AddReasonActivity.this,
									r.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							String arg2, Throwable arg3) {
						dismissProgressDialog();
						Toast.makeText(AddReasonActivity.this, getString(R.string.save_reason)+getString(R.string.failed),
								Toast.LENGTH_SHORT).show();
					}
				});
	}

}
