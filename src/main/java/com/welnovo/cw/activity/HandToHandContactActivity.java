/*
 * Screen for creating a new account. It collects a mobile number, password, name, departments,
 * role flags from a grid and three authority switches, and posts them through
 * ContactRequestHelper.saveOrUpdate. onCreate reads the caller's "id" extra and the stored user
 * token, then wires the views. Tapping the department field opens ContactSelectDepartmentActivity
 * for a result, and onActivityResult fills departmentIds and the visible department names. The
 * save button checks the inputs in a fixed order and calls setData only when every check passes;
 * setData maps the role list and switch states onto a SaveContactDetailRequest. A successful reply
 * finishes both InvitationOptionsActivity's stored instance and this screen.
 */
package com.welnovo.cw.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welnovo.cw.BaseActivity;
import com.welnovo.cw.R;
import com.welnovo.cw.adapter.ContactDetailAdapter;
import com.welnovo.cw.bean.DepartmentBean;
import com.welnovo.cw.bean.InvitationOptionsBean;
import com.welnovo.cw.http.utils.JsonUtils;
import com.welnovo.cw.net.ContactRequestHelper;
import com.welnovo.cw.request.SaveContactDetailRequest;
import com.welnovo.cw.response.BaseJsonResponse;
import com.welnovo.cw.response.ContactDetailResponse;
import com.welnovo.cw.response.ContactListResponse;
import com.welnovo.cw.utils.Sharedpreferences;
import com.welnovo.cw.view.SetApprovalDialog;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;

public class HandToHandContactActivity extends BaseActivity implements View.OnClickListener {

	private Context mContext;
	private ImageButton rightBtn, editName,editPwd;
	private LinearLayout rightMenu,approvalClicked,loan_clicked;
	private Button goBack;
	private TextView title;
	private Button save;
	private EditText account_num;
	private EditText account_pwd;
	private EditText account_name;
	private TextView accountDepartment,approvalShow,loan_show;
	private GridView contact_invitation_options;
	private ContactDetailAdapter adapter;
	private CheckBox subject_opened;
	private CheckBox reimbursement_approval_opened;
	private CheckBox loan_approval_opened;
	private ContactRequestHelper helper;
	private String token;
	private Sharedpreferences shared;
	private String id;
	/**
	 * Comma-joined ids built in onActivityResult, e.g. ids 3 and 7 give "3,7"; it stays null until
	 * a department selection returns, and setData sends it unchanged.
	 */
	private String departmentIds;
	private String debtNum;
	private String applyNum;
	private boolean EDIT_PWD=false;
	/**
	 * Each type is 0 while its checkbox is checked and 1 while it is unchecked; the initial 1
	 * matches an unchecked box until its listener fires, and setData sends the value as the string
	 * "0" or "1".
	 */
	private int applyAuthorityType=1,debtAuthorityType=1,projectAuthorityType=1;
	/**
	 * Extra key under which the department picker returns its serialized ArrayList of
	 * DepartmentBean.
	 */
	public static final String DEPARTMENT_LIST = "departments";
	private InvitationOptionsBean bean;
	/**
	 * Request code that onActivityResult matches to recognise the department picker's reply.
	 */
	public static final int SELECT_DEPARTMENT = 20;
	/**
	 * Replaced wholesale by the list returned from the picker, so each new selection overrides the
	 * previous one rather than adding to it.
	 */
	private ArrayList<DepartmentBean> selectList = new ArrayList<DepartmentBean>();
	private ArrayList<InvitationOptionsBean> list =new ArrayList<InvitationOptionsBean>();
	/**
	 * The three role options shown in the grid; item clicks flip their checked flags in place, and
	 * save and setData read those flags.
	 */
	private ArrayList<InvitationOptionsBean> roles = new ArrayList<InvitationOptionsBean>();
	private ContactDetailResponse response;
	private ContactListResponse.Datas datas;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mContext must be set before initDatas, which passes it to getUserToken.
		mContext = this;
		setContentView(R.layout.activity_contact_detail);
		initDatas();
		initTitle();
		initView();
	}
	private void initDatas() {
		shared=new Sharedpreferences();
		helper=ContactRequestHelper.getInstance();
		id=getIntent().getStringExtra("id");
		token=shared.getUserToken(mContext);
		
	}
	private void initTitle() {
		goBack = (Button) findViewById(R.id.go_back);
		title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.create_account_number));
		goBack.setOnClickListener(this);
	}
	private void initView() {
		approvalClicked=(LinearLayout)findViewById(R.id.approval_clicked);
		approvalShow=(TextView)findViewById(R.id.approval_show);
		
		approvalClicked.setOnClickListener(this);
		
		accountDepartment=(TextView)findViewById(R.id.account_department);
		accountDepartment.setOnClickListener(this);
		contact_invitation_options=(GridView)findViewById(R.id.contact_invitation_options);
		account_num=(EditText)findViewById(R.id.account_num);
		// Both fields are enabled from the start and the editName and editPwd buttons are hidden,
		// so every field can be typed into straight away.
		account_num.setEnabled(true);
		editName=(ImageButton)findViewById(R.id.editName);
		editName.setVisibility(View.GONE);
		account_pwd=(EditText)findViewById(R.id.account_pwd);
		account_pwd.setEnabled(true);
		editPwd=(ImageButton)findViewById(R.id.editPwd);
		editPwd.setVisibility(View.GONE);
		account_name=(EditText)findViewById(R.id.account_name);
		subject_opened=(CheckBox)findViewById(R.id.subject_opened);
		reimbursement_approval_opened=(CheckBox)findViewById(R.id.reimbursement_approval_opened);
		loan_approval_opened=(CheckBox)findViewById(R.id.loan_approval_opened);
		approvalShow=(TextView)findViewById(R.id.approval_show);
		loan_clicked=(LinearLayout)findViewById(R.id.loan_clicked);
		loan_show=(TextView)findViewById(R.id.loan_show);
		loan_clicked.setOnClickListener(this);
		save=(Button)findViewById(R.id.save);
		save.setText(getString(R.string.create_account));
		editName.setOnClickListener(this);
		editPwd.setOnClickListener(this);
		save.setOnClickListener(this);
		// Nothing is added when i == 0, so roles ends with three entries at positions 0, 1 and
		// 2: 员工 (checked by default), 会计 and 老板. setData reads these fixed positions as the
		// employee, accounting and boss flags, so keep this order.
		for(int i=0;i<4;i++){
			bean = new InvitationOptionsBean();
			if(i==1){
				bean.setName("员工");
				bean.setChecked(true);
				roles.add(bean);
			}else if(i==2){
				bean.setName("会计");
				roles.add(bean);
			}else if(i==3){
				bean.setName("老板");
				roles.add(bean);
			}
			
		}
		adapter = new ContactDetailAdapter(mContext, roles);
		contact_invitation_options.setAdapter(adapter);
		
		contact_invitation_options.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Flips the tapped role's flag; notifyDataSetChanged makes the grid redraw so the
				// adapter shows the new state. Any combination is allowed here, including none,
				// which is caught only at save.
				if (roles.get(position).isChecked()) {
					roles.get(position).setChecked(false);
				} else {
					roles.get(position).setChecked(true);
				}
				adapter.notifyDataSetChanged();
			}

		});
		//项目权限
				subject_opened.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						// Unlike the other two switches, project authority has no amount row to
						// show or hide.
						if(isChecked){
							projectAuthorityType=0;
						}else{
							projectAuthorityType=1;
						}
					}
				});
		//报销权限
				reimbursement_approval_opened.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						if(isChecked){
							applyAuthorityType=0;
							// INVISIBLE keeps the amount row's space in the layout; while this box
							// is unchecked, setData sends no maximum amount at all.
							approvalClicked.setVisibility(View.VISIBLE);
						}else{
							applyAuthorityType=1;
							approvalClicked.setVisibility(View.INVISIBLE);
						}
					}
				});
		//借款权限
				loan_approval_opened.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						if(isChecked){
							debtAuthorityType=0;
							// Mirrors the reimbursement switch: it controls the loan amount row
							// and whether setData sends a debt maximum.
							loan_clicked.setVisibility(View.VISIBLE);
						}else{
							debtAuthorityType=1;
							loan_clicked.setVisibility(View.INVISIBLE);
						}
					}
				});
	
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save:
			// Only the checked roles are copied into list; list is used for nothing but the
			// at-least-one-role check below.
			list=new ArrayList<InvitationOptionsBean>();
			for(int i=0;i<roles.size();i++){
				if(roles.get(i).isChecked()){
					list.add(roles.get(i));
				}
			}
			if(list.size()==0||list==null){
				Toast.makeText(mContext, getString(R.string.please_invalid_onlyone), Toast.LENGTH_SHORT).show();
			}else if("".equals(account_num.getText().toString().trim())||account_num.getText().toString().trim()==null){
				Toast.makeText(mContext, getString(R.string.account_not_null), Toast.LENGTH_SHORT).show();
			}else if("".equals(account_pwd.getText().toString().trim())||account_pwd.getText().toString().trim()==null){
				Toast.makeText(mContext, getString(R.string.password_null), Toast.LENGTH_SHORT).show();
			}else if("".equals(account_name.getText().toString().trim())||account_name.getText().toString().trim()==null){
				Toast.makeText(mContext, getString(R.string.name_not_null), Toast.LENGTH_SHORT).show();
			}else if("".equals(accountDepartment.getText().toString().trim())||accountDepartment.getText().toString().trim()==null){
					Toast.makeText(mContext, getString(R.string.please_select_department), Toast.LENGTH_SHORT).show();
			}else {
				setData();
			}
			// This reset runs whether or not validation passed.
			EDIT_PWD=false;
			account_num.setFocusable(true);
			break;
		case R.id.editName:
			account_num.setFocusable(true);
			break;
		case R.id.editPwd:
			EDIT_PWD=true;
			account_pwd.setFocusable(true);
			break;
		case R.id.account_department:
			// The chosen departments come back through onActivityResult under SELECT_DEPARTMENT.
			Intent intent = new Intent(mContext, ContactSelectDepartmentActivity.class);
			startActivityForResult(intent, SELECT_DEPARTMENT);
			break;
		case R.id.approval_clicked:
			// The dialog receives the TextView and its current text; setData later reads
			// approvalShow's text back as the reimbursement maximum.
			SetApprovalDialog dialog=new SetApprovalDialog(mContext, approvalShow,approvalShow.getText().toString());
			dialog.show();
			break;
		case R.id.loan_clicked:
			SetApprovalDialog dialogs=new SetApprovalDialog(mContext, loan_show,loan_show.getText().toString());
			dialogs.show();
			break;
		case R.id.go_back:
			finish();
			break;
		}
	}
	/**
	 * Shows a progress dialog, which both network callbacks dismiss. Mobile, password and name are
	 * sent untrimmed, even though validation trimmed them.
	 */
	private void setData() {
		showProgressDialog(getString(R.string.saving));
			StringBuilder builder= new StringBuilder();
			SaveContactDetailRequest request=new SaveContactDetailRequest();
			request.setToken(token);
			request.setMobile(account_num.getText().toString());
			request.setPassword(account_pwd.getText().toString());
			request.setName(account_name.getText().toString());
			for(int i=0;i<selectList.size();i++){
				builder.append(selectList.get(i).getId());
				if(i==selectList.size()){
					builder.append(",");
				}
			}
			request.setDepartmentIds(departmentIds);
			// Positions 0, 1 and 2 of roles become the employee, accounting and boss flags, each
			// "1" when checked and "0" otherwise.
			for(int i=0;i<roles.size();i++){
				if(roles.get(0).isChecked()){
					request.setEmployee("1");
				}else{
					request.setEmployee("0");
				}
				if(roles.get(1).isChecked()){
					request.setAccounting("1");
				}else{
					request.setAccounting("0");
				}
				if(roles.get(2).isChecked()){
					request.setBoss("1");
				}else{
					request.setBoss("0");
				}
			}
			
			request.setProjectAuthorityType(projectAuthorityType+"");
			// The maximum is sent only while the authority is on. The text "全部审批" or empty text
			// becomes "0", and any other text is sent as typed, e.g. "500" is sent as "500".
			if(applyAuthorityType==0){
				if("全部审批".equals(approvalShow.getText().toString())){
					applyNum="0";
				}else if(approvalShow.getText().toString().length()==0 || approvalShow.getText().toString()==null || "".equals(approvalShow.getText().toString())){
					applyNum = "0";
				}else{
					applyNum=approvalShow.getText().toString();
				}
				request.setApplyMaxMoney(applyNum);
			}
				// The authority type itself is always sent, whether the maximum was set or not.
				request.setApplyAuthorityType(applyAuthorityType+"");
			// Same mapping as the reimbursement amount, read from loan_show.
			if(debtAuthorityType==0){
				if("全部审批".equals(loan_show.getText().toString())){
					debtNum="0";
				}else if(loan_show.getText().toString().length()==0 || loan_show.getText().toString()==null || "".equals(loan_show.getText().toString())){
					debtNum = "0";
				}else{
					debtNum=loan_show.getText().toString();
				}
				request.setDebtMaxMoney(debtNum);
			}	
				request.setDebtAuthorityType(debtAuthorityType+"");
			
			// The call is asynchronous; setData returns at once and the outcome arrives in one of
			// the two callbacks.
			helper.saveOrUpdate(request, new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					dismissProgressDialog();
					BaseJsonResponse response=new BaseJsonResponse();
						response=JsonUtils.fromJson(responseString, BaseJsonResponse.class);
						// On success, InvitationOptionsActivity's static instance is finished
						// first and then this screen, so the user returns past both.
						if(response.isSuccess()){
							InvitationOptionsActivity.getInstance.finish();
							finish();
							Toast.makeText(mContext, getString(R.string.save_success), Toast.LENGTH_SHORT).show();
						}else{
							
							// A rejected save keeps the screen and its entered values and shows
							// the server's message.
							Toast.makeText(mContext,response.getMessage(), Toast.LENGTH_SHORT).show();
						}
					
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					dismissProgressDialog();
					// A transport or HTTP failure shows a generic toast; the form stays filled so
					// saving can be retried.
					Toast.makeText(mContext, getString(R.string.response_field), Toast.LENGTH_SHORT).show();
				}
			});
		
		
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs only when an Intent comes back; with no Intent the earlier department selection and
		// text stay as they were.
		if (data != null) {
			switch (requestCode) {
			case SELECT_DEPARTMENT:
				StringBuilder builder = new StringBuilder();
				StringBuilder builderId = new StringBuilder();
				selectList = (ArrayList<DepartmentBean>) data.getSerializableExtra(DEPARTMENT_LIST);
				// Names and ids are joined with commas and no trailing comma: departments (A, 3)
				// and (B, 7) give the text "A,B" and departmentIds "3,7".
				for (int i = 0; i < selectList.size(); i++) {
					builder.append(selectList.get(i).getName());
					builderId.append(selectList.get(i).getId());
					if (i != selectList.size() - 1) {
						builder.append(",");
						builderId.append(",");
					}
				}

				departmentIds = builderId.toString();
				accountDepartment.setText(builder.toString());

				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
}
