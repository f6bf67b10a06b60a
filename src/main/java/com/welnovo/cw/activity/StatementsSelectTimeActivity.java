/*
 * Lets the user pick a start date and an end date, and checks that the start is not after the end
 * before passing the range on. Launched with the extra setResult=1, it returns the range to the
 * caller under result code 10. Launched without that extra, it opens StatementsActivity with the
 * range as extras and closes itself. Both paths send dateType 4, the only value this class ever
 * gives it.
 */
package com.welnovo.cw.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.welnovo.cw.BaseActivity;
import com.welnovo.cw.R;
import com.welnovo.cw.utils.DateUtil;

import java.text.SimpleDateFormat;

public class StatementsSelectTimeActivity extends BaseActivity implements View.OnClickListener{
	
	private Button go_back;
	private TextView title;
	private Context context;
	private String startTime;
	private String endTime;
	private TextView mStartDate;
	private TextView mEndDate;
	private Button mSearch;
	private int dateType = 4;
	/**
	 * -1 means a standalone launch and 1 means the range is returned as a result. With any other
	 * value, search does nothing after validation.
	 */
	private int setResult = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_select_time_statements);
		setResult = getIntent().getIntExtra("setResult", -1);
		context = this;
		initTitle();
		initView();
	}
	
	private void initTitle(){
    	go_back = (Button)findViewById(R.id.go_back);
    	go_back.setOnClickListener(this);
    	title = (TextView)findViewById(R.id.title);
		title.setText(getString(R.string.statements));
		
	}

	private void initView() {
		mStartDate = (TextView) findViewById(R.id.tv_date_start);
		mStartDate.setOnClickListener(this);
		mEndDate = (TextView) findViewById(R.id.tv_date_end);
		mEndDate.setOnClickListener(this);
		mSearch = (Button)findViewById(R.id.btn_search);
		mSearch.setOnClickListener(this);
		// The range starts from DateUtil's first day of month and current date. Tapping either
		// field opens DateUtil.setTextViewDate to rewrite it.
		mStartDate.setText(DateUtil.getFirstDayOfMonth());
		mEndDate.setText(DateUtil.getCurrentDate());
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_date_start:
			DateUtil.setTextViewDate(context, mStartDate);
			break;
		case R.id.tv_date_end:
			DateUtil.setTextViewDate(context, mEndDate);
			break;
		case R.id.btn_search:
			startTime = mStartDate.getText().toString();
			endTime = mEndDate.getText().toString();
			// Both texts must parse as yyyy-MM-dd, and equal dates pass. A parse failure is caught
			// and only printed, which leaves the screen unchanged.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			try {
				if (dateFormat.parse(startTime).getTime() > dateFormat.parse(
						endTime).getTime()) {
					Toast.makeText(context, getString(R.string.early_date),
							Toast.LENGTH_SHORT).show();
				} else {
					if(setResult==-1){
						Intent intent = new Intent(context,
								StatementsActivity.class);
						intent.putExtra("startTime", startTime);
						intent.putExtra("endTime", endTime);
						intent.putExtra("dateType", dateType);
						startActivity(intent);
						finish();						
					}else if(setResult==1){
						Intent intent = new Intent();
						intent.putExtra("startTime", startTime);
						intent.putExtra("endTime", endTime);
						intent.putExtra("dateType", dateType);
						// 10 is the result code here. StatementsActivity checks requestCode 10 and
						// non-null data, not this value.
						setResult(10, intent);
						finish();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.go_back:
			finish();
			break;

		default:
			break;
		}

	}

	

}
