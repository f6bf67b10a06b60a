/*
 * Shows the signed-in user's contacts as a letter-grouped list with checkboxes, and submits the
 * checked contacts either as new department members or as a permission assignment. onCreate binds
 * views, reads the token and the "type" and "departmentId" extras, then wires the letter bar and
 * the search box. onResume and pull-down both fetch the list. Each fetched contact becomes a
 * section entry plus a person entry in mPersonList, which search filters and select-all toggles.
 * On confirm, the checked ids are joined with commas and sent to addDepartmentContact when the
 * type is 5, and to addPermissionContact otherwise.
 */
package com.welnovo.cw.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welnovo.cw.BaseActivity;
import com.welnovo.cw.R;
import com.welnovo.cw.adapter.ContactAdapter;
import com.welnovo.cw.http.utils.JsonUtils;
import com.welnovo.cw.net.AdminRequestHelper;
import com.welnovo.cw.net.ContactRequestHelper;
import com.welnovo.cw.pulltorefresh.library.PullToRefreshBase;
import com.welnovo.cw.pulltorefresh.library.PullToRefreshListView;
import com.welnovo.cw.response.BaseStringResponse;
import com.welnovo.cw.response.ContactListResponse;
import com.welnovo.cw.response.StringResponse;
import com.welnovo.cw.utils.CharacterParser;
import com.welnovo.cw.utils.Sharedpreferences;
import com.welnovo.cw.view.LetterSideBar;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.Header;

public class AddContactActivity extends BaseActivity implements View.OnClickListener {

	private TextView go_back,title;
	private EditText mSearchEditor;
	private ContactRequestHelper helper;
	private ContactListResponse response;
	private PullToRefreshListView contactList;
	private ContactAdapter mAdapter;
	/**
	 * Sorted section and person entries built by convertData. Search filtering and select-all both
	 * work from this list.
	 */
	private ArrayList<ContactListResponse.Datas> mPersonList = new ArrayList<ContactListResponse.Datas>();
	private CharacterParser mParser;
	private Context mContext;
	private TextView mTvNoData;
	private LetterSideBar mLetterSideBar;
	private TextView contact_dialog;
	private View  mViewTitle;
	private CheckBox mCbxSelectAll;
	private LinearLayout mLLSelectAll;
	private Button mBtnOK;
	private RelativeLayout mLLBottom;
	ArrayList<ContactListResponse.Datas> arrayList =new ArrayList<ContactListResponse.Datas>();
	private Sharedpreferences mSharedpreferences;
	private String mUserToken;
	private boolean mIsSelectAlll = false;
	/**
	 * Raw contacts from the last successful fetch. Each success replaces it with the response's
	 * own list, which may be null.
	 */
	ArrayList<ContactListResponse.Datas> datas=new ArrayList<ContactListResponse.Datas>();
	
	/**
	 * Set from the "type" extra, default 1. A value of 5 sends the confirmed ids to the department
	 * call; any other value is passed to setContactPermission as its type argument.
	 */
	private int mType = 1;//类型    
	//添加部门时需要部门id
	private String mDepartmentId; //部门id
	//保存选择的成员
	private ArrayList<ContactListResponse.Datas> mSelectedData;
	private AdminRequestHelper mAdmineHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_contact);
		initView();
		initData();
		initEvents();
	}
	@Override
	protected void onResume() {
		super.onResume();
		getContact();
	}
	private void initData() {
		mContext = this;
		mSharedpreferences = new Sharedpreferences();
		helper = ContactRequestHelper.getInstance();
		mUserToken = mSharedpreferences.getUserToken(mContext);
		mParser = CharacterParser.getInstance();
		mType = getIntent().getIntExtra("type", 1);
		mDepartmentId = getIntent().getStringExtra("departmentId");
		mAdapter = new ContactAdapter(mContext,ContactAdapter.SELECT);
		contactList.setAdapter(mAdapter);
		contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int arg2, long arg3) {
				// Positions are shifted by one (the list's header row) against the entries shown,
				// which a search narrows. Section entries have no name, so tapping them opens nothing.
				if (mAdapter.getItem(arg2-1).getName() != null && !"".equals(mAdapter.getItem(arg2-1).getName())) {

					Intent intent = new Intent(mContext, ContactDetailActivity.class);
					intent.putExtra("id", mAdapter.getItem(arg2-1).getId());
					startActivity(intent);

				}
			}});

		/**
		 * 下拉刷新和上拉加载监听
		 */
		contactList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getContact();
			}

			// Pull-up does nothing here, because the whole list comes from one request with no
			// paging argument.
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			}

		});
	}

	/**
	 * Fetches the full list with the stored token while a progress dialog shows. When the response
	 * succeeds with result code 0, it either shows the no-data view and hides the list and the
	 * bottom bar, or rebuilds the list through convertData. Every outcome ends the pull-to-refresh
	 * animation, so the list can be pulled again.
	 */
	private void getContact() {
		showProgressDialog(getString(R.string.loading));
		helper.getContactList(mUserToken, new TextHttpResponseHandler(){
			
			@Override
			public void onSuccess(int statusCode, Header[] header,
					String result) {
				dismissProgressDialog();
				response = new ContactListResponse();
				response = JsonUtils.fromJson(result, ContactListResponse.class);
				if(response.isSuccess()&&response.getResultCode()==0){

					datas.clear();
					datas =response.getDatas();
					// A null list and an empty list are both shown as no data.
					if(datas==null||datas.size()==0){
						mLLBottom.setVisibility(View.GONE);
						mTvNoData.setVisibility(View.VISIBLE);
						contactList.setVisibility(View.GONE);
					}else{
						mTvNoData.setVisibility(View.GONE);
						contactList.setVisibility(View.VISIBLE);
						convertData(datas);
					}

				}else{

					Toast.makeText(mContext, response.getMessage(), Toast.LENGTH_SHORT).show();
				}
				contactList.onRefreshComplete();
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				dismissProgressDialog();
				Toast.makeText(mContext, arg3.getMessage(), Toast.LENGTH_SHORT).show();
				contactList.onRefreshComplete();

			}

		}
				);

	}
	
	/**
	 * For each contact with a name, adds two entries: a section entry holding only the initial,
	 * and a copy of the contact carrying the same initial. The initial is the upper-cased first
	 * character of mParser.parse(name, true); anything outside A-Z becomes "#". Contacts with a
	 * null name are dropped. Example: contacts whose parsed names start with "w" and "1" yield
	 * W-section, W-person, #-section, #-person before sorting.
	 */
	private void convertData(ArrayList<ContactListResponse.Datas> list) {
		ArrayList<ContactListResponse.Datas> persons = new ArrayList<ContactListResponse.Datas>();
		for (int i = 0; i < list.size(); i++) {
			// Datas is built through response, the field set by the latest getContact, because the
			// code creates it as an inner object of that response.
			ContactListResponse.Datas bean = response.new Datas(); 
			ContactListResponse.Datas beans = response.new Datas(); 
			if(list.get(i).getName()!=null){
				String sortString = mParser.parse(list.get(i).getName(), true).substring(0, 1).toUpperCase();
				if (sortString.matches("[A-Z]")) {
					beans.setInitial(sortString.toUpperCase());
					bean.setName(list.get(i).getName());
					persons.add(beans);
					bean.setAuthorities(list.get(i).getAuthorities());
					bean.setDepartmentEmployees(list.get(i).getDepartmentEmployees());
					bean.setIconUrl(list.get(i).getIconUrl());
					bean.setId(list.get(i).getId());
					bean.setMobile(list.get(i).getMobile());
					bean.setRole(list.get(i).getRole());
					bean.setInitial(sortString.toUpperCase());
					persons.add(bean);
				} else {
					beans.setInitial("#");
					bean.setName(list.get(i).getName());
					persons.add(beans);
					bean.setAuthorities(list.get(i).getAuthorities());
					bean.setDepartmentEmployees(list.get(i).getDepartmentEmployees());
					bean.setIconUrl(list.get(i).getIconUrl());
					bean.setId(list.get(i).getId());
					bean.setMobile(list.get(i).getMobile());
					bean.setRole(list.get(i).getRole());
					bean.setInitial("#");
					persons.add(bean);
				}
			}
		}
		mPersonList.clear();
		mPersonList.addAll(persons);
		// PinyinComparator returns 0 for equal initials, and Collections.sort is stable, so each
		// section entry stays just before its person. Two "W" contacts sort as W-section,
		// W-person, W-section, W-person.
		Collections.sort(mPersonList, new PinyinComparator());
		mAdapter.setData(mPersonList);
	};
	
	/**新增部门成员
	 * @param userIds 用户id
	 */
	private void addDepartmentContact(String userIds) {
		mAdmineHelper = AdminRequestHelper.getInstance();
		showProgressDialog(getString(R.string.saving));
		mAdmineHelper.updateDeptMember(mUserToken, true,mDepartmentId, userIds, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] header,
					String result) {
				StringResponse response = JsonUtils.fromJson(result, StringResponse.class);
				if(response.isSuccess()){
					dismissProgressDialog();
					Toast.makeText(mContext, "添加成功", Toast.LENGTH_SHORT).show();
					Intent intent  = new Intent();
					intent.putExtra("refresh", true);
					setResult(250, intent);
					finish();
				}else{
					dismissProgressDialog();
					Toast.makeText(mContext, response.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] header,
					String result, Throwable error) {
				dismissProgressDialog();
				Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Looks up the views and attaches click handling. The side bar is handed contact_dialog, and
	 * the bottom bar starts visible until getContact finds no data.
	 */
	private void initView() {
		mViewTitle = findViewById(R.id.in_title);
		mViewTitle.setVisibility(View.VISIBLE);
		go_back = (TextView) findViewById(R.id.go_back);
		go_back.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.add_members));
		mTvNoData = (TextView) findViewById(R.id.tv_no_data);
		mSearchEditor = (EditText) findViewById(R.id.contact_search);
		contactList = (PullToRefreshListView) findViewById(R.id.contactList);
		mLetterSideBar = (LetterSideBar) findViewById(R.id.select_reason_sidebar);
		contact_dialog = (TextView) findViewById(R.id.contact_dialog);
		mLetterSideBar.setTextView(contact_dialog);
		mCbxSelectAll = (CheckBox) findViewById(R.id.cbx_select_all);
		mBtnOK = (Button) findViewById(R.id.btn_ok);
		mLLSelectAll = (LinearLayout) findViewById(R.id.ll_select_all);
		mLLBottom = (RelativeLayout) findViewById(R.id.ll_bottom);
		mLLSelectAll.setOnClickListener(this);
		mBtnOK.setOnClickListener(this);
		mLLBottom.setVisibility(View.VISIBLE);


	}

	private void initEvents() {
		mLetterSideBar.setOnTouchingLetterChangedListener(new LetterSideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				int position = -10;
				if(mAdapter!=null){
					position= mAdapter.getPositionForSection(s.charAt(0));
				}
				// getPositionForSection returns -1 when the touched letter has no section; the
				// list then stays where it is.
				if (position != -1) {
					contactList.setSelection(position);
				}
			}
		});
		// Every keystroke filters again at once through filterData.
		mSearchEditor.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				filterData(arg0.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		// Empty text shows all of mPersonList. Otherwise it keeps entries whose name contains the
		// text, ignoring case, or whose parsed name starts with it. Entries with a null name are
		// dropped.
		ArrayList<ContactListResponse.Datas> filterDateList = new ArrayList<ContactListResponse.Datas>();

		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = mPersonList;
		} else {
			filterDateList.clear();
			for (ContactListResponse.Datas beans : mPersonList) {

				String name = beans.getName();
				if (name!=null&&(name.toUpperCase().indexOf(
						filterStr.toString().toUpperCase()) != -1 || mParser
						.parse(name, true).toUpperCase()
						.startsWith(filterStr.toString().toUpperCase()))) {
					filterDateList.add(beans);
				}

			}}

		// When the text is empty, this sorts mPersonList itself, because filterDateList points at
		// the same list.
		Collections.sort(filterDateList, new PinyinComparator());
		mAdapter.setData(filterDateList);
	}

	/**
	 * Orders entries by initial: "@" goes first, "#" goes last, and other initials compare as
	 * strings. A null initial on either side returns -1. Equal initials return 0, so a stable sort
	 * keeps their insertion order.
	 */
	class PinyinComparator implements Comparator<ContactListResponse.Datas> {

		@Override
		public int compare(ContactListResponse.Datas o1, ContactListResponse.Datas o2) {
			if (o1.getInitial() != null && o1.getInitial().equals(o2.getInitial())) {
				return 0;
			}
			if (o1.getInitial() == null || o2.getInitial() == null
					|| o1.getInitial().equals("@")
					|| o2.getInitial().equals("#")) {
				return -1;
			} else if (o1.getInitial().equals("#") || o2.getInitial().equals("@")) {
				return 1;
			} else {
				return o1.getInitial().compareTo(o2.getInitial());
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.go_back:
			finish();
			break;
		case R.id.right_menu:
			Intent intent = new Intent(mContext, InvitationOptionsActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_select_all:
			//点击全选时，切换所有成员的选中状态
			if(mCbxSelectAll.isChecked()){
				for (int i = 0; i < mPersonList.size(); i++) {
					mPersonList.get(i).setChecked(false);

				}
				mAdapter.setData(mPersonList);
				mCbxSelectAll.setChecked(false);
			}else{
				for (int i = 0; i < mPersonList.size(); i++) {
					mPersonList.get(i).setChecked(true);

				}
				mAdapter.setData(mPersonList);
				mCbxSelectAll.setChecked(true);
			}

			break;

		case R.id.btn_ok:

			mSelectedData =new ArrayList<ContactListResponse.Datas>();
			mSelectedData = mAdapter.getData();
			// Unchecked entries are removed from the list that getData returns. i-- keeps the
			// index on the element that slid into the removed slot. Example: for checked,
			// unchecked, unchecked, i=1 removes, i stays 1 and removes again, leaving one entry.
			for(int i = 0;i<mSelectedData.size();i++){
				if(!mSelectedData.get(i).isChecked()){
					mSelectedData.remove(i);
					i--;
				}
			}
			if(mSelectedData.size() ==0){
				Toast.makeText(mContext, "未选中任何联系人", Toast.LENGTH_SHORT).show();
			}else{
				String[] users = new String[mSelectedData.size()];
				for (int i = 0;i<mSelectedData.size();i++) {
					users[i]=mSelectedData.get(i).getId();
				}
			
				// Joins the ids with commas and no trailing comma, so three ids a, b, c give
				// "a,b,c". A single id is used as it is.
				String userId = "";
				if(users.length>1){
					for(int i = 0;i<users.length;i++){
						if(i==(users.length-1)){
							userId+=users[i];
						}else{
							userId+=(users[i]+",");
						}

					}
				}else{
					userId=users[0];
		
				}
				switch (mType) {
				case 5:
					addDepartmentContact(userId);
					break;

				default:
					addPermissionContact(userId);
					break;
				}
		
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Calls setContactPermission with the ids, the flag set to true, mType and "0". Success shows
	 * a toast and closes without setting a result. Failure leaves the screen open and shows the
	 * message.
	 */
	private void addPermissionContact(String userId) {
		showProgressDialog(getString(R.string.loading));
		helper.setContactPermission(mUserToken, true, userId,mType,"0", new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] header,
					String result) {
				BaseStringResponse response = JsonUtils.fromJson(result, BaseStringResponse.class);
				if(response.isSuccess()){
					dismissProgressDialog();
					Toast.makeText(mContext, "添加成功", Toast.LENGTH_SHORT).show();
					finish();
				}else{
					dismissProgressDialog();
					Toast.makeText(mContext, response.getMessage(), Toast.LENGTH_SHORT).show();
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] header,
					String result, Throwable error) {
				dismissProgressDialog();
				Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}
}
