/*
 * Shows the employee list as a sorted, letter-sectioned list and lets the user tick entries and
 * save them. Each resume fetches the list through UDaiZhangManagerHelper, and convertData turns it
 * into personList with a header row before each person. The adapter, the letter side bar, the
 * search filter and the select-all box all work on personList. Save sends the ticked ids, joined
 * by commas, with the serviceRelationshipIds from the intent, then closes this screen and the
 * organization detail screen when that succeeds.
 */
package com.welnovo.cw.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welnovo.cw.BaseActivity;
import com.welnovo.cw.R;
import com.welnovo.cw.adapter.SelectAccountingAdapter;
import com.welnovo.cw.http.utils.JsonUtils;
import com.welnovo.cw.net.UDaiZhangManagerHelper;
import com.welnovo.cw.response.BaseStringResponse;
import com.welnovo.cw.response.UDaiZhangStaffManagerResponse;
import com.welnovo.cw.utils.CharacterParser;
import com.welnovo.cw.utils.Sharedpreferences;
import com.welnovo.cw.view.LetterSideBar;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.Header;

public class UDZSelectAccountintActivity extends BaseActivity implements View.OnClickListener{
	private EditText mSearchEditor;
	private ListView staffList;
	private TextView title, staff_dialog;
	private Button goBack;
	/**
	 * Public reference to this activity, set in onCreate.
	 */
	public UDZSelectAccountintActivity getInstance;
	private LetterSideBar mLetterSideBar;
	private Context context;
	private Button save;
	private CharacterParser mParser;
	private CheckBox selectAll;
	private SelectAccountingAdapter adapter;
	/**
	 * Comes from the starting intent and is passed unchanged to UpdateSupplier on save.
	 */
	private String serviceRelationshipIds;

	private Sharedpreferences shared;
	private String token;
	/**
	 * name and mobile are passed to getEmployeeList on every load; nothing in this class changes
	 * them from empty.
	 */
	private String name = "";
	private String mobile = "";
	private UDaiZhangManagerHelper helper;
	private ArrayList<UDaiZhangStaffManagerResponse.Datas> datas;
	private UDaiZhangStaffManagerResponse response;
	String pinyin;
	/**
	 * Carries over between loop passes in convertData, so an entry with a null or empty name gets
	 * the previous entry's initial, or "#" if it is the first.
	 */
	String sortString = "#";
	int delID = 0;
	/**
	 * Full sorted list of header and person rows that the adapter shows when the search text is
	 * empty.
	 */
	private ArrayList<UDaiZhangStaffManagerResponse.Datas> personList = new ArrayList<UDaiZhangStaffManagerResponse.Datas>();
	/**
	 * Rows with user info, rebuilt on each load; selectAll() compares the ticked count against its
	 * size.
	 */
	ArrayList<UDaiZhangStaffManagerResponse.Datas> selectableList = new ArrayList<UDaiZhangStaffManagerResponse.Datas>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.udz_activity_select_accounting);
		getInstance=UDZSelectAccountintActivity.this;
		context = this;

		shared = new Sharedpreferences();
		token=shared.getUserToken(context);
		mParser = CharacterParser.getInstance();
		
		// Must be read before any save, since onClick sends it as is.
		serviceRelationshipIds=getIntent().getStringExtra("serviceRelationshipIds");
		initView();
		initEvents();
	}

	@Override
	public void onResume() {
		// Reloads on every resume, including the first after onCreate, so the list is fetched
		// again after returning from another screen.
		initData();
		super.onResume();
	}

	public void getList() {
		initData();
	}

	private void initData() {
		showProgressDialog(getString(R.string.loading));
		helper = UDaiZhangManagerHelper.getInstance();
		// The response is handled on callback; personList stays as it was until onSuccess runs
		// convertData.
		helper.getEmployeeList(token, name, mobile, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				dismissProgressDialog();
				Toast.makeText(context, getString(R.string.response_field),Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,String responseString) {
				dismissProgressDialog();
				datas = new ArrayList<UDaiZhangStaffManagerResponse.Datas>();
				response=new UDaiZhangStaffManagerResponse();
				response = JsonUtils.fromJson(responseString, UDaiZhangStaffManagerResponse.class);
				// Both the success flag and a result code of 0 are needed; otherwise the server
				// message is shown and the list is left unchanged.
				if (response.isSuccess() && response.getResultCode() == 0) {
					datas.clear();
					datas = response.getDatas();
					convertData(datas);
				} else {
					Toast.makeText(context, response.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			}

		});

	}

	/**
	 * Builds two rows per employee: a header row that holds only the initial, then a person row
	 * with the initial, customer count and copied user info.
	 */
	private void convertData(
			ArrayList<UDaiZhangStaffManagerResponse.Datas> datas) {
		ArrayList<UDaiZhangStaffManagerResponse.Datas> persons = new ArrayList<UDaiZhangStaffManagerResponse.Datas>();

		for (int i = 0; i < datas.size(); i++) {
			UDaiZhangStaffManagerResponse.Datas bean=response.new Datas();
			UDaiZhangStaffManagerResponse.Datas beans=response.new Datas();
			if (datas.get(i).getUserBaseInfo().getName()!=null&&!"".equals(datas.get(i).getUserBaseInfo().getName())) {
				pinyin = mParser.parse(datas.get(i).getUserBaseInfo().getName(),true);
				// The first letter of the pinyin, upper-cased, becomes the section initial, so a
				// name whose pinyin starts with "zhang" goes under "Z".
				sortString = pinyin.substring(0, 1).toUpperCase();
			}
			// Any initial that is not a single letter A to Z, such as a digit, is filed under "#".
			if (!sortString.matches("[A-Z]")) {
				UDaiZhangStaffManagerResponse.UserBaseInfo info=response.new UserBaseInfo();
				beans.setInitial("#");
				info.setName(datas.get(i).getUserBaseInfo().getName());
				persons.add(beans);
				info.setIconUrl(datas.get(i).getUserBaseInfo().getIconUrl());
				info.setId(datas.get(i).getUserBaseInfo().getId());
				info.setMobile(datas.get(i).getUserBaseInfo().getMobile());
				info.setRole(datas.get(i).getUserBaseInfo().getRole());
				bean.setInitial("#");
				bean.setCustomerCount(datas.get(i).getCustomerCount());
				bean.setUserBaseInfo(info);
				persons.add(bean);
			} else {
				UDaiZhangStaffManagerResponse.UserBaseInfo info=response.new UserBaseInfo();
				beans.setInitial(sortString.toUpperCase());
				info.setName(datas.get(i).getUserBaseInfo().getName());
				persons.add(beans);
				info.setAuthorities(datas.get(i).getUserBaseInfo().getAuthorities());
				info.setIconUrl(datas.get(i).getUserBaseInfo().getIconUrl());
				info.setId(datas.get(i).getUserBaseInfo().getId());
				info.setMobile(datas.get(i).getUserBaseInfo().getMobile());
				info.setRole(datas.get(i).getUserBaseInfo().getRole());
				bean.setInitial(sortString.toUpperCase());
				bean.setCustomerCount(datas.get(i).getCustomerCount());
				bean.setUserBaseInfo(info);
				persons.add(bean);
			}
		}

		personList.clear();
		personList.addAll(persons);
		// Collections.sort is stable, so rows with equal initials keep the order they were added
		// in, each header before its person.
		Collections.sort(personList, new PinyinComparator());
		adapter.setData(personList);
		adapter.notifyDataSetChanged();

		// entries with user info (no section headers) that can be selected
		selectableList.clear();
        for (int i = 0; i < personList.size(); i++) {
        	if (personList.get(i).getUserBaseInfo() != null
        			&&!"".equals(personList.get(i).getUserBaseInfo())) {
        		selectableList.add(personList.get(i));
        	}
			
		}
	}

	private void initView() {

		goBack = (Button) findViewById(R.id.go_back);
		title = (TextView)findViewById(R.id.title);
		mSearchEditor = (EditText) findViewById(R.id.staff_search);
		staffList = (ListView) findViewById(R.id.staffList);
		mLetterSideBar = (LetterSideBar) findViewById(R.id.select_staff_sidebar);
		staff_dialog = (TextView) findViewById(R.id.contact_dialog);
		mLetterSideBar.setTextView(staff_dialog);
		selectAll=(CheckBox)findViewById(R.id.cbx_select_all);
		save=(Button)findViewById(R.id.btn_save);
		save.setOnClickListener(this);

		// Created here before any data arrives, so convertData and filterData can call it as soon
		// as a response comes back.
		adapter = new SelectAccountingAdapter(context, 0);
		staffList.setAdapter(adapter);

		goBack.setOnClickListener(this);
		title.setText(getString(R.string.select_account));
		
		selectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { 
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// setChecked called from selectAll() also fires this listener, and the pressed
				// check keeps that call from ticking every row.
				if (selectAll.isPressed()) {// only react to the user's own tap, not to setChecked calls
					if (isChecked) {
						// Ticks or unticks every row in personList, header rows included, and
						// redraws the list.
						for (int i = 0; i < personList.size(); i++) {
							if (personList.get(i) != null
									&& !"".equals(personList.get(i))) {
								personList.get(i).setChecked(true);
								adapter.notifyDataSetChanged();
							}
						}
					} else {
						for (int i = 0; i < personList.size(); i++) {
							if (personList.get(i) != null
									&& !"".equals(personList.get(i))) {
								personList.get(i).setChecked(false);
								adapter.notifyDataSetChanged();
							}
						}
					}
				}

			}
		});
	}
	

	/**
	 * Counts ticked rows that have user info and checks the select-all box only when that count
	 * equals the size of selectableList.
	 */
	protected void selectAll() {
		ArrayList<UDaiZhangStaffManagerResponse.Datas> list = new ArrayList<UDaiZhangStaffManagerResponse.Datas>();
		for (int i = 0; i < personList.size(); i++) {
			if (personList.get(i).getUserBaseInfo() != null
					&& !"".equals(personList.get(i))) {
				if (personList.get(i).isChecked()) {
					list.add(personList.get(i));
				} else {
					for (int j = 0; j < list.size(); j++) {
						if (personList.get(i) == list.get(j)) {
							list.remove(i);
						}
					}
				}
		 }
		}
		if (list.size() == selectableList.size()) {
			selectAll.setChecked(true);
		} else {
			selectAll.setChecked(false);
		}
	}
	
	private void initEvents() {
        mLetterSideBar.setOnTouchingLetterChangedListener(new LetterSideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Starts at -10 so that without an adapter no section lookup runs; only a position
                // of -1 from the adapter skips scrolling.
                int position = -10;
                if (adapter != null) {
                    position = adapter.getPositionForSection(s.charAt(0));
                }
                if (position != -1) {
                    staffList.setSelection(position);
                }
            }
        });

		mSearchEditor.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Filters on every keystroke, so clearing the box restores the full list at once.
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private void filterData(String filterStr) {
		ArrayList<UDaiZhangStaffManagerResponse.Datas> filterDateList = new ArrayList<UDaiZhangStaffManagerResponse.Datas>();

		if (TextUtils.isEmpty(filterStr)) {
			// Empty text uses personList itself, not a copy, so the sort below reorders personList
			// in place.
			filterDateList = personList;
		} else {
			filterDateList.clear();
			for (UDaiZhangStaffManagerResponse.Datas beans : personList) {
				// Only entries with user info and a name can match, so filtered results have no section
				// headers. A name matches if it contains the text, ignoring case, or if its pinyin
				// starts with it. For example, "zh" matches a name whose pinyin begins "ZH".
				if (beans.getUserBaseInfo() != null && beans.getUserBaseInfo().getName() != null) {
				     String name = beans.getUserBaseInfo().getName();
				     if (name.toUpperCase().indexOf(filterStr.toString().toUpperCase()) != -1
				      || mParser.parse(name,true).toUpperCase().startsWith(filterStr.toString().toUpperCase())) {
				    	 filterDateList.add(beans);
				     }
				}}
		}
		// sort
		Collections.sort(filterDateList, new PinyinComparator());
		// The adapter now shows either the filtered list or personList; the tick states live on
		// the shared row objects, so they carry over between the two.
		adapter.setData(filterDateList);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		Intent mIntent;
		switch(v.getId()) {
		case R.id.btn_save:
			StringBuilder builder = new StringBuilder();
			ArrayList<UDaiZhangStaffManagerResponse.Datas> persons = new ArrayList<UDaiZhangStaffManagerResponse.Datas>();
		    // Collects ticked rows that have user info, so header rows are never sent.
		    for (int i = 0; i < personList.size(); i++) {
		    	  if (personList.get(i).getUserBaseInfo() != null
							&& personList.get(i).isChecked()) {
					persons.add(personList.get(i));
				}
		    }
		    for (int i = 0; i < persons.size(); i++) {
		    	if (persons.get(i).getUserBaseInfo() != null) {
		    		builder.append(persons.get(i).getUserBaseInfo().getId());//id
				}
				// Commas go only between ids, so ticked ids 5 and 9 give "5,9".
				if (i != persons.size() - 1) {
					builder.append(",");
				}
			}
		    int personsNum=persons.size();
		    // With nothing ticked, a toast is shown and no request is made.
		    if (personsNum==0) {
				Toast.makeText(context, getString(R.string.please_choose_contact),Toast.LENGTH_SHORT).show();
				return;
			}
			helper.UpdateSupplier(token, serviceRelationshipIds, 3, builder.toString(), new TextHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString,Throwable throwable) {
					Toast.makeText(context, getString(R.string.change_account)+getString(R.string.failed),Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,String responseString) {
					BaseStringResponse response=new BaseStringResponse();
					response=JsonUtils.fromJson(responseString, BaseStringResponse.class);
					if (response.isSuccess()) {
						Toast.makeText(context, getString(R.string.change_account)+getString(R.string.success),Toast.LENGTH_SHORT).show();
						// After a successful save this screen closes, and so does the organization
						// detail screen if its static instance is set.
						finish();
						if (UDZOrganizationDetailActivity.getInstance!=null) {
							UDZOrganizationDetailActivity.getInstance.finish();
						} 
					}else{
						Toast.makeText(context, response.getMessage(),Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			break;

		
		// The back button only closes this screen and does not return a result.
		case R.id.go_back:  //返回
			finish();
			break;
		case R.id.right_menu:
			mIntent=new Intent(context, UDZInvitationOptionsActivity.class);
			startActivity(mIntent);
			break;
		}
	}

	/**
	 * 根据首字母排序，"@"在前，"#"在后
	 */
	class PinyinComparator implements Comparator<UDaiZhangStaffManagerResponse.Datas> {

		/**
		 * Sorts by initial only. Rows with equal initials compare equal. Otherwise a null initial,
		 * an "@" for o1 or a "#" for o2 puts o1 first, and the remaining letters compare as
		 * strings, so "B" comes before "Z".
		 */
		@Override
		public int compare(UDaiZhangStaffManagerResponse.Datas o1, UDaiZhangStaffManagerResponse.Datas o2) {
			// Equal initials compare equal. Otherwise a null initial, or "@" first or "#" second,
			// orders o1 first. This keeps "@" at the top and "#" at the bottom.
			if (o1.getInitial() != null && o1.getInitial().equals(o2.getInitial())) return 0;
			if (o1.getInitial() == null || o2.getInitial() == null|| o1.getInitial().equals("@") || o2.getInitial().equals("#")) {
				return -1;
			} else if (o1.getInitial().equals("#") || o2.getInitial().equals("@")) {
				return 1;
			} else {
				return o1.getInitial().compareTo(o2.getInitial());
			}
		}
	}



}
