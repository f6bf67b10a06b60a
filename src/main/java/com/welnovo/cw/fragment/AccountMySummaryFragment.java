/*
 * Loads the user's summary entries from the server each time the fragment resumes, gives each
 * entry an index initial taken from the pinyin of its name, sorts by that initial and shows the
 * result in a list with a letter side bar for jumping. onCreateView reads the token and sets up
 * the views and the side bar listener before onResume triggers LoadData. LoadData's callback fills
 * allListItems and hands it to the adapter. Common entries are prefixed with a space, marked not
 * editable and placed ahead of all sorted entries under the initial 常用.
 */
package com.welnovo.cw.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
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

/**
 * @ClassName: AccountMySummaryFragment
 * @Description: 摘要设置—我的摘要
 *
 */
public class AccountMySummaryFragment extends BaseFragment implements
		View.OnClickListener {
	private SelectSummaryBean bean;
	private CharacterParser mParser;//汉字转成拼音
	private ListView summaryList;//摘要列表
	private SelectSummarySideBar summarySideBar;//右侧字母
	private AccountSelectSummaryAdapter adapter;
	private ArrayList<AllListItem> allListItems;
	private TextView mDialog;//中间提示字母
	private int type;
	private CheckBox cbx_select_all;//全选摘要
	private String token;
	/**
	 * Holds the most recently created instance, since onCreateView reassigns it each time.
	 */
	public static AccountMySummaryFragment getInstance =null;
	private Sharedpreferences shared;
	private int classify;
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View view = View.inflate(getActivity(),
				R.layout.fragment_select_summary, null);
		getInstance = this;
		classify=9;
		inttData();
		initViews(view);
		initEvents();
		return view;
	}

	private void inttData() {
		shared=new Sharedpreferences();
		token = shared.getUserToken(getActivity());
	}
	@Override
	public void onResume() {

		super.onResume();
		// The request runs on every resume, so the list is rebuilt from the server whenever the
		// fragment becomes visible; it relies on the token and adapter set up in onCreateView.
		LoadData();
		initEvents();

	}

	private boolean isEdit = true;// 编辑状态 和完成状态
	private void initTitle() {
	}

	/**
	 *@Title:initViews 
	 *@Description: 初始化控件
	 *@return void
	 */
	private void initViews(View view) {
		summaryList = (ListView) view.findViewById(R.id.summaryList);
		summarySideBar = (SelectSummarySideBar) view
				.findViewById(R.id.summarySideBar);
		mDialog = (TextView) view.findViewById(R.id.choosecity_dialog);
		cbx_select_all=(CheckBox) view.findViewById(R.id.cbx_select_all);
		adapter = new AccountSelectSummaryAdapter(getActivity());
		summaryList.setAdapter(adapter);
		mParser = CharacterParser.getInstance();
		summarySideBar.setTextView(mDialog);
	}

	/**
	 *@Title:LoadData 
	 *@Description:加载摘要数据
	 *@return void
	 */
	private void LoadData() {
		
		showProgressDialog(getResources().getString(R.string.loading));
		SummaryRequestHelper requestHelper=SummaryRequestHelper.getInstance();
		
		requestHelper.selectSummary(token, classify, 1, new TextHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				bean = new SelectSummaryBean();
				allListItems = new ArrayList<AllListItem>();
				// convertData reads names from its argument but writes initials into the
				// allListItems field by index, so both must be this same fresh list.
				bean = JsonUtils.fromJson(responseString,
						SelectSummaryBean.class);

				if (bean.isSuccess()) {
					if(bean.getDatas().getAllList()!=null){
					allListItems.addAll(bean.getDatas().getAllList());//获取所有数据
					}
					convertData(allListItems);//设置首字母
					// Initials must be set before sorting. Collections.sort is stable, so entries
					// sharing an initial keep the server's order.
					if (allListItems.size() > 0) {
					Collections.sort(allListItems, new PinyinComparator());}
					if(bean.getDatas().getCommon()!=null){
					for(int i=0;i<bean.getDatas().getCommon().size();i++){
						bean.getDatas().getCommon().get(i).setName(" "+bean.getDatas().getCommon().get(i).getName());//在摘要名称前面加一个空格
						bean.getDatas().getCommon().get(i).setInitial("常用");
						bean.getDatas().getCommon().get(i).setNoEdit(true);//常用摘要不可编辑
					}
					// Inserting at index 0 after the sort keeps common entries out of the
					// ordering, so they head the list ahead of every letter group.
					allListItems.addAll(0, bean.getDatas().getCommon());//将我的常用摘要放在列表最前面
					}
					adapter.setDates(allListItems);
				} else {
					Toast.makeText(getActivity(), getString(R.string.summary_faild), Toast.LENGTH_SHORT)
					.show();
				}
				dismissProgressDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				dismissProgressDialog();
				Toast.makeText(getActivity(), getString(R.string.summary_faild), Toast.LENGTH_SHORT)
				.show();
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
						int position = adapter == null ? -10 : adapter
								.getPositionForSection(s.charAt(0));
						if (position != -1) {
							summaryList.setSelection(position);
						}
					}
				});
	}

	/**
	 * Orders by initial only: equal initials give 0, '@' goes before everything and '#' after
	 * everything, and other initials use string order, so 'B' comes before 'K' and 'K' before '#'.
	 */
	class PinyinComparator implements Comparator<AllListItem> {

		@Override
		public int compare(AllListItem o1, AllListItem o2) {
			if (o1.getInitial().equals(o2.getInitial())) return 0;
			if (o1.getInitial().equals("@") || o2.getInitial().equals("#")) {
				return -1;
			} else if (o1.getInitial().equals("#") || o2.getInitial().equals("@")) {
				return 1;
			} else {
				return o1.getInitial().compareTo(o2.getInitial());
			}
		}
	}

	private void convertData(ArrayList<AllListItem> sortList) {
		// 拼音为空时沿用上一项的首字母
		String sortString="";
		for (int i = 0; i < sortList.size(); i++) {
			AllListItem bean=new AllListItem();
			bean.setName(sortList.get(i).getName());
			String pinyin = mParser.parse(sortList.get(i).getName(),true);
			if(pinyin.length()>0){
			sortString = pinyin.substring(0, 1).toUpperCase();}

			if (sortString.matches("")) {
				allListItems.get(i).setInitial("常用");
			} else if (sortString.matches("[A-Z]")) {
				allListItems.get(i).setInitial(sortString.toUpperCase());
			} else {
				allListItems.get(i).setInitial("#");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.right_menu:
			break;
		}
	}
}
