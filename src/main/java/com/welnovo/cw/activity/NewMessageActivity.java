/*
 * Composes and sends SMS invitations to chosen contacts. initDatas reads the token, the person
 * list, the url and the invitation number, and it must run before initView, which renders the list
 * and builds the default message from them. The add button sends the current list to
 * GetPhoneContactActivity, and onActivityResult replaces the list with the returned one. The send
 * button joins the first phone numbers and posts them with the message through
 * ContactRequestHelper. The right-hand cancel menu empties the list.
 */
package com.welnovo.cw.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welnovo.cw.BaseActivity;
import com.welnovo.cw.R;
import com.welnovo.cw.adapter.NewMessageAdapter;
import com.welnovo.cw.bean.Person;
import com.welnovo.cw.http.utils.JsonUtils;
import com.welnovo.cw.net.ContactRequestHelper;
import com.welnovo.cw.response.StringResponse;
import com.welnovo.cw.utils.Sharedpreferences;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 短信邀请页面
 */
public class NewMessageActivity extends BaseActivity implements View.OnClickListener {
	private Button go_back;
	private TextView title;
	private Sharedpreferences shared;
	private Context mContext;
	private GridView contactList;
	private ImageButton addContact;
	private EditText sendContant;
	private Button sendMsg;
	private NewMessageAdapter adapter;
	private ArrayList<Person> persons = new ArrayList<Person>();
	private String url, content, token;
	/**
	 * Defaults to -1 when the intent has no "invitation" extra, and is passed to sendMsg
	 * unchanged.
	 */
	private int invitation;
	private TextView smsUrl;
	private LinearLayout rightMenu;
	private TextView rightText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_message);
		mContext = NewMessageActivity.this;
		initDatas();
		initTitle();
		initView();
	}

	private void initDatas() {
		shared = new Sharedpreferences();
		token = shared.getUserToken(mContext);
		// Replaces the empty list created by the field initializer with the list passed in by the
		// caller.
		persons = (ArrayList<Person>) getIntent().getSerializableExtra(GetPhoneContactActivity.PERSON_LIST);
		url = getIntent().getStringExtra("url");
		invitation = getIntent().getIntExtra("invitation", -1);
	}

	private void initTitle() {
		go_back = (Button) findViewById(R.id.go_back);
		title = (TextView) findViewById(R.id.title);
		go_back.setVisibility(View.VISIBLE);
		go_back.setOnClickListener(this);
		title.setText(getString(R.string.new_msg));

		rightMenu = (LinearLayout) findViewById(R.id.right_menu);
		rightMenu.setVisibility(View.VISIBLE);
		rightText = (TextView) findViewById(R.id.right_text);
		rightText.setVisibility(View.VISIBLE);
		rightText.setText(getString(R.string.cancel));
		rightMenu.setOnClickListener(this);
	}

	private void initView() {
		contactList = (GridView) findViewById(R.id.contactList);
		addContact = (ImageButton) findViewById(R.id.addContact);
		sendContant = (EditText) findViewById(R.id.sendContant);
		sendMsg = (Button) findViewById(R.id.sendMsg);
		smsUrl = (TextView) findViewById(R.id.smsUrl);
		addContact.setOnClickListener(this);
		sendMsg.setOnClickListener(this);
		smsUrl.setText(getString(R.string.invitation_url) + url);

		adapter = new NewMessageAdapter(mContext);
		adapter.setDatas(persons);
		contactList.setAdapter(adapter);

		adapter.notifyDataSetChanged();
		// The default text is the stored user name, then the send_msg string, the invitation_url
		// label and the url.
		sendContant.setText(shared.getDatas(mContext).getUserInfo().getName() + getString(R.string.send_msg)
				+ getString(R.string.invitation_url) + url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addContact:
			Intent intent = new Intent(mContext, GetPhoneContactActivity.class);
			intent.putExtra(GetPhoneContactActivity.PERSON_LIST, persons);
			intent.putExtra("isCallBack", true);
			startActivityForResult(intent, GetPhoneContactActivity.CONTACT_RESULT);
			break;
		case R.id.sendMsg:
			showProgressDialog(getString(R.string.saving));
			// The invitation_url label and url are appended to whatever text the edit box holds at
			// send time.
			content = sendContant.getText().toString() + getString(R.string.invitation_url) + url;
			ContactRequestHelper helper = ContactRequestHelper.getInstance();
			StringBuilder sb = new StringBuilder();
			// Builds a comma-separated recipient string from each person's first phone number; for
			// example, two persons with numbers A and B give "A,B". A null first number is
			// skipped. The comma depends only on list position, not on whether a later entry is
			// appended.
			for (int i = 0; i < persons.size(); i++) {
				if (persons.get(i).getPhone().get(0) != null) {
					sb.append(persons.get(i).getPhone().get(0));
					if (i != persons.size() - 1)
						sb.append(",");
				}
			}
			helper.sendMsg(token, sb.toString(), content, invitation, url, new TextHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, String content) {
					dismissProgressDialog();
					StringResponse response = new StringResponse();
					response = JsonUtils.fromJson(content, StringResponse.class);
					// Code 0 toasts a success message and code 2 toasts the server message.
					// Separately, any reply whose isSuccess is false also toasts its message.
					switch (response.resultCode) {
					case 0:
						Toast.makeText(mContext, getString(R.string.send) + getString(R.string.success),
								Toast.LENGTH_SHORT).show();
						break;
					case 2:
						Toast.makeText(mContext, response.getMessage(), Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}
					if (!response.isSuccess()) {
						Toast.makeText(mContext, response.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String content, Throwable throwable) {
					dismissProgressDialog();
					Toast.makeText(mContext, getString(R.string.response_field), Toast.LENGTH_SHORT).show();
				}
			});
			break;

		case R.id.go_back:
			this.finish();
			break;
		case R.id.right_menu:
			// Clears the shared list in place and hands it back to the adapter. Unlike
			// onActivityResult, no notifyDataSetChanged call follows here.
			persons.clear();
			adapter.setDatas(persons);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are matched by request code only, and resultCode is ignored. A return with no
		// intent leaves the current list as it is.
		if (data != null) {
			switch (requestCode) {
			case GetPhoneContactActivity.CONTACT_RESULT:
				persons = (ArrayList<Person>) data.getSerializableExtra(GetPhoneContactActivity.PERSON_LIST);
				adapter.setDatas(persons);
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
