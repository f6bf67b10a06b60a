/*
 * Fetches the user's backlog entries each time the fragment resumes and shows them in a list;
 * tapping an entry opens AccountBookActivity for that entry's organisation. The list field is
 * replaced only on a successful response, and the adapter gets that same list, so the click
 * handler and the adapter index the same data.
 */
package com.welnovo.cw.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.welnovo.cw.R;
import com.welnovo.cw.activity.AccountBookActivity;
import com.welnovo.cw.adapter.BacklogMattersAdapter;
import com.welnovo.cw.http.utils.JsonUtils;
import com.welnovo.cw.net.BussinessQueryHelper;
import com.welnovo.cw.response.BacklogMattersResponse;
import com.welnovo.cw.utils.Sharedpreferences;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 
 * 待办事项fragment
 * 
 */
public class BacklogMattersFragment extends BaseFragment {

	private String token;
	private Context mContext;
	private ListView lvBacklogMatters;
	private BussinessQueryHelper helper;
	private ArrayList<BacklogMattersResponse.Datas> list=new ArrayList<BacklogMattersResponse.Datas>();
	private BacklogMattersAdapter adapter;
	private Sharedpreferences shared;
	private int currentPage=1;//当前页(分页)
	private int pageSize=10;
	private int status =0;
	private BacklogMattersResponse response;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_backlog_matters, null);
		mContext=getActivity();
		shared=new Sharedpreferences();
		initView(view);

		return view;
	}
	
	@Override
	public void onResume() {
		// Loading here rather than in onCreateView refreshes the list whenever the user comes
		// back, for example from AccountBookActivity; the token is read again each time, so a
		// changed login is picked up.
		initData();
		super.onResume();
	}

	private void initData() {
		token=shared.getUserToken(mContext);
		helper=BussinessQueryHelper.getInstance();
		showProgressDialog(getString(R.string.loading));
		helper.getBacklogMatters(token,new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// The dialog closes before parsing, so it goes away whether the response reports
				// success or an error.
				dismissProgressDialog();
				response=JsonUtils.fromJson(responseString, BacklogMattersResponse.class);
				if(response.isSuccess()){
					list=response.getDatas();
					adapter.setData(list);
				}else{
					// A response that parses but reports failure shows the server's own message,
					// and the previous list stays on screen.
					Toast.makeText(mContext, response.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				dismissProgressDialog();
				Toast.makeText(mContext, getString(R.string.response_field), Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void initView(final View view) {
		lvBacklogMatters=(ListView) view.findViewById(R.id.lvBacklogMatters);
		adapter=new BacklogMattersAdapter(mContext);
		lvBacklogMatters.setAdapter(adapter);
		
		//实体点击
		lvBacklogMatters.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent(getActivity(),AccountBookActivity.class);
				// list is what the adapter shows, so position selects one entry for both extras,
				// also after a reload that failed.
				intent.putExtra("orgId", list.get(position).getOrgId());
				intent.putExtra("orgName", list.get(position).getOrgName());
				startActivity(intent);
			}
		});
	}
}
