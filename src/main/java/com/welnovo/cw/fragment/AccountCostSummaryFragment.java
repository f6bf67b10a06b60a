/*
 * Loads the user's summary entries from the server each time the fragment resumes and shows them
 * grouped by initial, with a side letter bar for jumping. onCreateView reads the token and builds
 * the views. onResume then calls LoadData, whose callback derives initials with convertData, sorts
 * by them and puts the server's common entries first under a fixed group before passing everything
 * to the adapter. The side bar listener maps a touched letter to the adapter's first position for
 * that section.
 */
package com.welnovo.cw.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welnovo.cw.R;
import com.welnovo.cw.adapter.AccountSelectSummaryAdapter;
import com.welnovo.cw.bean.AllListItem;
import com.welnovo.cw.bean.SelectSummaryBean;
import com.welnovo.cw.http.utils.JsonUtils;
import com.welnovo.cw.net.SummaryRequestHelper;
import com.welnovo.cw.utils.CharacterParser;
import com.welnovo.cw.utils.Sharedpreferences;
import com.welnovo.cw.view.SelectSummarySideBar;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.Header;

public class AccountCostSummaryFragment extends BaseFragment implements
		View.OnClickListener {
	/**
	 * Set in onCreateView, so it points at the most recently created instance for code elsewhere
	 * that needs to reach it.
	 */
	public static AccountCostSummaryFragment getInstance = null;
	private ListView summaryList;
	private AccountSelectSummaryAdapter adapter;
	private SelectSummarySideBar summarySideBar;
	private TextView mDialog;

	/**
	 * Rebuilt on each successful load. convertData writes initials into it by index.
	 */
	private ArrayList<AllListItem> allListItems;
	private SelectSummaryBean bean;
	private CharacterParser mParser;
	private Sharedpreferences shared;
	private String token;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.fragment_select_summary, null);
		getInstance = this;
		// The token must be read here because LoadData in onResume sends it.
		inttData();

		initViews(view);
		initEvents();
		return view;
	}

	private void inttData() {
		shared=new Sharedpreferences();
		token=shared.getUserToken(getActivity());
		
	}

	@Override
	public void onResume() {
		super.onResume();
		LoadData();
		initEvents();
	}
	private void initViews(View view) {
		summaryList = (ListView) view.findViewById(R.id.summaryList);
		summarySideBar = (SelectSummarySideBar) view
				.findViewById(R.id.summarySideBar);
		mDialog = (TextView) view
				.findViewById(R.id.choosecity_dialog);
		adapter=new AccountSelectSummaryAdapter(getActivity());
		summaryList.setAdapter(adapter);
		mParser = CharacterParser.getInstance();
		summarySideBar.setTextView(mDialog);

	}

	/**
	 * 根据返回的结果为listview设置数据
	 */
	private void LoadData() {
		 // Both callbacks dismiss this progress dialog.
		 showProgressDialog(getResources().getString(R.string.loading));

		SummaryRequestHelper helper = SummaryRequestHelper.getInstance();
		helper.selectSummary(token, 4,0, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String response) {
				bean = new SelectSummaryBean();
				allListItems = new ArrayList<AllListItem>();
				bean = JsonUtils.fromJson(response, SelectSummaryBean.class);
				if (bean.isSuccess()) {
					// A missing allList leaves the list empty, but common entries can still be
					// shown.
					if(bean.getDatas().getAllList()!=null){
						allListItems.addAll(bean.getDatas().getAllList());
					}
				
					//设置字典排序
					convertData(allListItems);
					// 根据汉语拼音的ASCII表进行排序
					if (allListItems.size() > 0) {
						// Sorting has to follow convertData because the comparator reads the
						// initials it sets. Collections.sort is stable, so entries with the same
						// initial keep the server's order.
						Collections.sort(allListItems, new PinyinComparator());
					}
	
					if (bean.getDatas().getCommon() != null) {
						for (int i = 0; i < bean.getDatas().getCommon().size(); i++) {
							// Common entries get a leading space in their name, the fixed common
							// group initial and a no-edit flag. They are added at index 0 after
							// sorting, so they head the list whatever their initial.
							bean.getDatas().getCommon().get(i)
									.setName(" "
											+ bean.getDatas().getCommon().get(i).getName());
							bean.getDatas().getCommon().get(i)
									.setInitial("常用");
							bean.getDatas().getCommon().get(i).setNoEdit(true);
						}
						allListItems.addAll(0, bean
								.getDatas().getCommon());
					}
					
					adapter.setDates(allListItems);
				} else {
					Toast.makeText(getActivity(),getString(R.string.summary_faild), Toast.LENGTH_SHORT).show();
				}
				dismissProgressDialog();

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				dismissProgressDialog();
				Toast.makeText(getActivity(), getString(R.string.summary_faild), Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void initEvents() {
		// 设置右侧触摸监听
		summarySideBar
				.setOnTouchingLetterChangedListener(new SelectSummarySideBar.OnTouchingLetterChangedListener() {
					@Override
					public void onTouchingLetterChanged(String s) {
						// 该字母首次出现的位置
						int position = -10;
						if (adapter != null) {

							position = adapter.getPositionForSection(s.charAt(0));
						}
						// -1 means no entry starts with that letter. For example, touching "B"
						// with no B entries leaves the list where it is.
						if (position != -1) {
							summaryList.setSelection(position);
						}
					}
				});

	}
	//转化为拼音
	private void convertData(ArrayList<AllListItem> allList) {

		// sortString lives outside the loop, so an entry whose pinyin is empty takes the previous
		// entry's letter. Only when no letter has been seen yet does it match "" and get the
		// common group.
		String sortString = "";
		for (int i = 0; i < allList.size(); i++) {
			AllListItem   beans=new AllListItem();
			beans.setName(allList.get(i).getName());
			// 汉字转换成拼音
			String pinyin = mParser.parse(allList.get(i).getName(), true);
			if (pinyin.length() > 0) {
				sortString = pinyin.substring(0, 1).toUpperCase();
			}
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("")) {
				allListItems.get(i).setInitial("常用");
			} else if (sortString.matches("[A-Z]")) {
				allListItems.get(i).setInitial(sortString.toUpperCase());
			} else {
				// Any first character outside A–Z, such as a digit, puts the entry in the "#"
				// group.
				allListItems.get(i).setInitial("#");
			}

		}
	}



	@Override
	public void onClick(View v) {
		v.getId();
	}

	/**
	 * Orders entries by initial. "#" sorts after every other initial and "@" before every other.
	 * Other initials use String.compareTo, so "A" comes before "B", and the Chinese common-group
	 * initial, which compares above ASCII letters, lands after "Z" but before "#".
	 */
	class PinyinComparator implements Comparator<AllListItem> {
		@Override
		public int compare(AllListItem o1, AllListItem o2) {
			if (o1.getInitial().equals(o2.getInitial())) return 0;
			if (o1.getInitial().equals("@") || o2.getInitial().equals("#")) {
				return -1;
			} else if (o1.getInitial().equals("#")
					|| o2.getInitial().equals("@")) {
				return 1;
			} else {
				return o1.getInitial().compareTo(o2.getInitial());
			}
		}
	}

}
