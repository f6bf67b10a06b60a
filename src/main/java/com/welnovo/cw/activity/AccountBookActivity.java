/*
 * Shows an organisation's account book as a paged pull-to-refresh list. initData requests one page
 * through BussinessQueryHelper with the stored token and the orgId from the launching intent, and
 * its callback replaces or extends the list before giving it to the adapter. Pulling down reloads
 * page 1, and pulling up advances currentPage. A result code 200 from ExamineBusinessActivity
 * reloads from page 1. The refresh listeners and the response callback share the page counter and
 * the list, so currentPage must be set before initData runs.
 */
package com.welnovo.cw.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welnovo.cw.BaseActivity;
import com.welnovo.cw.R;
import com.welnovo.cw.adapter.AccountBookAdapter;
import com.welnovo.cw.http.utils.JsonUtils;
import com.welnovo.cw.net.BussinessQueryHelper;
import com.welnovo.cw.pulltorefresh.library.PullToRefreshBase;
import com.welnovo.cw.pulltorefresh.library.PullToRefreshListView;
import com.welnovo.cw.response.BussinessQueryResponse;
import com.welnovo.cw.utils.Sharedpreferences;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * AccountBookActivity 机构账本
 */
public class AccountBookActivity extends BaseActivity implements View.OnClickListener {
	private Button go_back;
	private TextView title;
	private PullToRefreshListView lvAccountBook;
	private Sharedpreferences shared;
	private Context mContext;
	private BussinessQueryHelper helper;
	private String token,orgId;
	private ArrayList<BussinessQueryResponse.Lists> list = new ArrayList<BussinessQueryResponse.Lists>();
	private AccountBookAdapter adapter;
	private BussinessQueryResponse response;
	private int currentPage = 1, pageSize = 10;
	private int status = 0;
	private int opType = 0;
	private boolean isRefresh = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_book);
		mContext = this;
		shared = new Sharedpreferences();
		
		initTitle();
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		if(isRefresh){
			initData();
		}
		super.onResume();
	}

	/**
	 * Rereads the token and orgId on each call, shows the loading dialog, and requests currentPage
	 * with pageSize 10; both callbacks dismiss the dialog.
	 */
	private void initData() {
		token = shared.getUserToken(mContext);
		helper = BussinessQueryHelper.getInstance();
		orgId = getIntent().getStringExtra("orgId");
		showProgressDialog(getString(R.string.loading));
		helper.businessQueryOfAccount(token,orgId, currentPage, pageSize, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				dismissProgressDialog();
				response = JsonUtils.fromJson(arg2, BussinessQueryResponse.class);
				if (response.isSuccess()) {
					// 第一页替换列表，后面的页追加；没有更多时退回上一页
					if (currentPage == 1) {
						list = new ArrayList<BussinessQueryResponse.Lists>();
					}
					// Example: a pull-up from page 2 to page 3 that returns no rows drops
					// currentPage back to 2. The list keeps its 20 rows, and the next pull-up asks
					// for page 3 again.
					if(response.getDatas()!=null && response.getDatas().getList()!=null && response.getDatas().getList().size() != 0 ){
						list.addAll(response.getDatas().getList());
					} else if (currentPage > 1) {
						currentPage--;
					}
					adapter.setData(list);
				} else {
					Toast.makeText(mContext, response.getMessage(), Toast.LENGTH_SHORT).show();
				}
				// Called on both success and failure so the pull-to-refresh indicator stops
				// however the request ends.
				lvAccountBook.onRefreshComplete();
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				dismissProgressDialog();
				Toast.makeText(mContext, getString(R.string.response_field), Toast.LENGTH_SHORT).show();
				lvAccountBook.onRefreshComplete();
			}
		});
	}

	private void initTitle() {
		String orgName = getIntent().getStringExtra("orgName");
		go_back = (Button) findViewById(R.id.go_back);
		title = (TextView) findViewById(R.id.title);
		go_back.setVisibility(View.VISIBLE);
        go_back.setOnClickListener(this);
        title.setText(orgName);
	}

	private void initView(){
		lvAccountBook = (PullToRefreshListView) findViewById(R.id.lvAccountBook);
		adapter = new AccountBookAdapter(mContext, false);
		lvAccountBook.setAdapter(adapter);
		//设置上下拉刷新模式
		lvAccountBook.setMode(PullToRefreshBase.Mode.BOTH);
		//点击条目的回调
		lvAccountBook.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				//审阅业务
				Intent intent = new Intent(mContext,ExamineBusinessActivity.class);
				// Clicked positions are one greater than list indices, so position 1 opens
				// list.get(0). Request code 200 starts the examine screen, and onActivityResult
				// reloads on its result.
				intent.putExtra("bussinessId",list.get(position-1).getId());
				startActivityForResult(intent, 200);
			}
		});
		//上下拉刷新回调
		lvAccountBook.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			// Pull-down resets to page 1 so the callback starts a fresh list; pull-up increments
			// first, and the callback undoes that if the new page is empty.
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				//下拉刷新
				currentPage = 1;
				initData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				//上拉加载更多
				currentPage++;
				initData();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_back:
			finish();
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results that carry a data Intent reach the switch or the super call.
		if(data!=null){
			switch(resultCode){
			case 200:
				// Reads isRefresh from this activity's own launching intent, defaulting to true,
				// so the reload is skipped only when the launcher passed false.
				if (getIntent().getBooleanExtra("isRefresh", true)) {//可能需要刷新
					currentPage = 1;
					initData();//重新请求数据
				}
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
