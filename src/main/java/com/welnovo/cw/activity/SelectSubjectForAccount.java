/*
 * Fetches subjects from SubjectRequestHelper.getSelectSubject using a classify code and, in detail
 * mode, the parent id. It fills mSubjects and the string adapter side by side, so a tapped
 * position indexes mSubjects. In main mode the radio tabs re-run the load with the tab's 1-based
 * index. In detail mode the tabs are hidden and only the initial classify is loaded. A tap returns
 * that AccountItem under "subject" and finishes.
 */
package com.welnovo.cw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welnovo.cw.BaseActivity;
import com.welnovo.cw.R;
import com.welnovo.cw.bean.AccountVoucherItemBean.AccountItem;
import com.welnovo.cw.http.utils.JsonUtils;
import com.welnovo.cw.http.utils.JsonUtilsLocal;
import com.welnovo.cw.net.SubjectRequestHelper;
import com.welnovo.cw.response.BaseStringResponse;
import com.welnovo.cw.utils.Sharedpreferences;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 选择科目: select_type 0 picks a level-1 subject of a class (the tabs), select_type 1 a subject under the one
 * whose id is subject_id (its class in "classify"). The one chosen goes back as "subject".
 */
public class SelectSubjectForAccount extends BaseActivity implements OnClickListener {

	/**
	 * 0 for main subjects and 1 for subjects under mSubjectId; it decides the title, the id sent
	 * in the request and the level filter.
	 */
	private int mSelectType;

	private String mSubjectId;

	/**
	 * Kept in the same order as mAdapter's strings; both are cleared and refilled together on each
	 * successful load.
	 */
	private final List<AccountItem> mSubjects = new ArrayList<AccountItem>();

	private ArrayAdapter<String> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_subject);
		mSelectType = getIntent().getIntExtra("select_type", 0);
		mSubjectId = getIntent().getStringExtra("subject_id");
		String classify = getIntent().getStringExtra("classify");
		Button goBack = (Button) findViewById(R.id.go_back);
		goBack.setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText(mSelectType == 0 ? R.string.main_subject : R.string.detail_subject);

		mAdapter = new ArrayAdapter<String>(this, R.layout.item_select_subject, new ArrayList<String>());
		ListView list = (ListView) findViewById(R.id.subject_list);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setResult(RESULT_OK, new Intent().putExtra("subject", mSubjects.get(position)));
				finish();
			}
		});

		final RadioGroup classes = (RadioGroup) findViewById(R.id.rg_subject_class);
		if (mSelectType == 0) {
			// 类别页签：资产 负债 权益 成本 损益
			classes.check(classes.getChildAt(Integer.parseInt(classify) - 1).getId());
			classes.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Converts the tab index to a 1-based classify, e.g. the second tab loads "2".
					loadSubjects(String.valueOf(group.indexOfChild(group.findViewById(checkedId)) + 1));
				}
			});
		} else {
			classes.setVisibility(View.GONE);
		}
		// Loads the given class once in both modes; in main mode this matches the tab checked
		// above.
		loadSubjects(classify);
	}

	private void loadSubjects(String classify) {
		showProgressDialog(getString(R.string.loading));
		String token = new Sharedpreferences().getUserToken(this);
		// The parent id is sent only in detail mode; main mode sends an empty id.
		String accId = mSelectType == 1 ? mSubjectId : "";
		SubjectRequestHelper.getInstance().getSelectSubject(token, accId, classify, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				dismissProgressDialog();
				BaseStringResponse response = JsonUtils.fromJson(responseString, BaseStringResponse.class);
				if (!response.isSuccess()) {
					Toast.makeText(SelectSubjectForAccount.this, response.getMessage(), Toast.LENGTH_SHORT).show();
					return;
				}
				List<AccountItem> subjects = JsonUtilsLocal.fromJson(response.getData(), new TypeToken<List<AccountItem>>() {
				}.getType());
				// Cleared only after a successful response, so a failed load keeps the last list
				// on screen.
				mSubjects.clear();
				mAdapter.clear();
				if (subjects != null) {
					for (AccountItem subject : subjects) {
						// 主科目只列一级科目
						if (mSelectType == 1 || subject.getLevel() == 1) {
							mSubjects.add(subject);
							mAdapter.add(subject.getCode() + "  " + subject.getName());
						}
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				dismissProgressDialog();
				Toast.makeText(SelectSubjectForAccount.this, R.string.response_field, Toast.LENGTH_SHORT).show();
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
