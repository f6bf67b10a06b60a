/*
 * Hosts AccountCostSummaryFragment and AccountMySummaryFragment in a ViewPager under a title bar
 * with a back button. A two-button RadioGroup is kept in step with the pager in both directions.
 * Swiping checks the matching button, and checking a button moves the pager. The order of
 * fragmentList fixes page 0 as the cost page and page 1 as the summary page.
 */
package com.welnovo.cw.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welnovo.cw.R;
import com.welnovo.cw.fragment.AccountCostSummaryFragment;
import com.welnovo.cw.fragment.AccountMySummaryFragment;

import java.util.ArrayList;

/**
 * AccountSelectSummaryActivity 选择汇总
 */
public class AccountSelectSummaryActivity extends FragmentActivity implements View.OnClickListener {

	private Button go_back;
	private TextView title;
	private ViewPager m_vp;
	private RadioGroup rg_type;
	private RadioButton rb_cost, rb_summary;
	private ArrayList<Fragment> fragmentList;
	private AccountCostSummaryFragment mfragment1;
	private AccountMySummaryFragment mfragment2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_select_summary);

		initTitle();
		initView();
	}

	private void initTitle() {
		go_back = (Button) findViewById(R.id.go_back);
		title = (TextView) findViewById(R.id.title);
		go_back.setVisibility(View.VISIBLE);
		go_back.setOnClickListener(this);
		title.setText(getString(R.string.select_summary));
	}

	private void initView() {
		m_vp = (ViewPager) findViewById(R.id.viewpager);
		rg_type = (RadioGroup) findViewById(R.id.rg_type);
		rb_cost = (RadioButton) findViewById(R.id.rb_cost);
		rb_summary = (RadioButton) findViewById(R.id.rb_summary);

		// Selecting a page checks its button, which fires the checked-change listener below and
		// asks the pager for the page it already shows; indexes other than 0 and 1 are ignored.
		m_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				if (arg0 == 0) {
					rg_type.check(R.id.rb_cost);
				} else if (arg0 == 1) {
					rg_type.check(R.id.rb_summary);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		mfragment1 = new AccountCostSummaryFragment();
		mfragment2 = new AccountMySummaryFragment();

		// Index 0 must stay the cost fragment and index 1 the summary fragment to match the
		// page-to-button mapping in both listeners.
		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(mfragment1);
		fragmentList.add(mfragment2);

		rg_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				if (arg1 == rb_cost.getId()) {
					m_vp.setCurrentItem(0);
				} else if (arg1 == rb_summary.getId()) {
					m_vp.setCurrentItem(1);
				}
			}
		});

		// The adapter is set last, after fragmentList is filled, because getItem and getCount read
		// that list directly.
		m_vp.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_back:
			finish();
			break;
		}
	}

	// 内部类
	public class MyViewPagerAdapter extends FragmentPagerAdapter {
		public MyViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the instances built in initView rather than new ones, so each page always
			// maps to the same fragment object.
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList. size();
		}
	}
}
