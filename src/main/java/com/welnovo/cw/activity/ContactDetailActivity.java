/*
 * Shows one contact's details and lets the user edit or delete that contact on the server,
 * identified by the "id" intent extra and the stored user token. onCreate starts the detail
 * request before building the views, and the response handler fills the role grid, text fields,
 * department names and approval switches once it arrives. Role checkboxes, the three authority
 * flags and the department id string are shared state that the UI listeners change and setData
 * reads when it builds the save request. Saving is allowed only once a role, mobile, name and
 * department are present; deletion goes through a confirm dialog and closes the screen when it
 * succeeds.
 */
package com.welnovo.cw.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.welnovo.cw.response.StringResponse;
import com.welnovo.cw.utils.MathUtil;
import com.welnovo.cw.utils.Sharedpreferences;
import com.welnovo.cw.view.SetApprovalDialog;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 联系人详情界面，可以删除编辑联系人
 */
public class ContactDetailActivity extends BaseActivity implements View.OnClickListener {
	private Context mContext;
	private LinearLayout approvalClicked;
	private TextView approvalShow, loan_show;
	/**
	 * Set only by the password edit button; while false, setData leaves the password out of the
	 * request, so the "******" placeholder is never sent.
	 */
	private boolean EDIT_PWD = false;
	private TextView accountDepartment;
	private LinearLayout loan_clicked,rightMenu;// 设置审批权限
	/**
	 * Request code for the department picker, matched in onActivityResult.
	 */
	public static final int SELECT_DEPARTMENT = 20;
	/**
	 * Intent extra key under which the picker returns a serializable list of DepartmentBean.
	 */
	public static final String DEPARTMENT_LIST = "departments";

	/**
	 * Each flag is sent as its number in string form, so the request carries "0" or "1" for apply,
	 * debt and project authority.
	 */
	private int applyAuthorityType = 1;// 0:有审批权限，1：无
	private int debtAuthorityType = 1;
	private int projectAuthorityType = 1;

	private ContactDetailAdapter adapter;
	private Sharedpreferences shared;
	private TextView title;
	private ImageButton editName, editPwd, rightBtn;
	private EditText account_num, account_pwd, account_name;

	private ContactDetailResponse response;
	private GridView contact_invitation_options;

	private ArrayList<InvitationOptionsBean> list;
	private ArrayList<InvitationOptionsBean> roles;
	private InvitationOptionsBean bean;
	/**
	 * Replaced by the list the department picker returns.
	 */
	private ArrayList<DepartmentBean> selectList = new ArrayList<DepartmentBean>();

	private Button goBack, save;
	private CheckBox loan_approval_opened, reimbursement_approval_opened, subject_opened;
	private ContactRequestHelper helper;
	private String token;
	private ContactListResponse.Datas datas;
	private String id;
	private String applyNum, debtNum;
	/**
	 * Comma-joined department ids, first built from the loaded detail and then replaced by a
	 * picker result; this is the value setData sends.
	 */
	private String departmentIds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_contact_detail);
		list = new ArrayList<InvitationOptionsBean>();
		roles = new ArrayList<InvitationOptionsBean>();
		initDatas();
		initTitle();
		initView();
	}

	/**
	 * 初始化数据，显示部分数据
	 */
	private void initDatas() {
		showProgressDialog(getString(R.string.loading));
		// The token read here is reused by the delete and save requests.
		shared=new Sharedpreferences();
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		token = shared.getUserToken(mContext);
		helper = ContactRequestHelper.getInstance();
		helper.getContacrDetail(token, id, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				dismissProgressDialog();
				response = new ContactDetailResponse();
				response = JsonUtils.fromJson(arg2, ContactDetailResponse.class);
				// Data is shown only when both the success flag and result code 0 agree; otherwise
				// the server message is shown.
				if (response.isSuccess() && response.getResultCode() == 0) {
					datas = response.getDatas();
					setDataToView();
				} else {
					Toast.makeText(mContext, response.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				dismissProgressDialog();
				Toast.makeText(mContext, getString(R.string.response_field), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 填充数据
	 */
	protected void setDataToView() {
		// 获取职位，员工、会计、老板
		for (int i = 0; i < 4; i++) {
			// The loop runs four times but adds nothing for i == 0, so roles ends with three
			// beans: index 0 employee, 1 accounting, 2 boss. setData and the role flags below
			// depend on this order.
			bean = new InvitationOptionsBean();
			if (i == 1) {
				bean.setName("员工");
				roles.add(bean);
			} else if (i == 2) {
				bean.setName("会计");
				roles.add(bean);
			} else if (i == 3) {
				bean.setName("老板");
				roles.add(bean);
			}
		}
		// Each role flag is 1 for set and anything else for unset. With no role object the beans
		// keep their initial checked state.
		if (datas.getRole() != null) {
			if (datas.getRole().getBoss() == 1) {
				roles.get(2).setChecked(true);
			} else {
				roles.get(2).setChecked(false);
			}
			if (datas.getRole().getEmployee() == 1) {
				roles.get(0).setChecked(true);
			} else {
				roles.get(0).setChecked(false);
			}
			if (datas.getRole().getAccounting() == 1) {
				roles.get(1).setChecked(true);
			} else {
				roles.get(1).setChecked(false);
			}
		}
		// The grid's adapter shares the roles list, so it only needs a redraw notice.
		adapter.notifyDataSetChanged();
		account_num.setText(datas.getMobile());
		account_pwd.setText("******");
		account_name.setText(datas.getName());
		StringBuilder builder = new StringBuilder();
		StringBuilder builderId = new StringBuilder();
		String department;
		// Names and ids are joined in the same order with a comma between items, e.g. departments
		// 3 "Sales" and 7 "Ops" give "Sales,Ops" and "3,7"; one department gives no comma.
		for (int i = 0; i < datas.getDepartmentEmployees().size(); i++) {
			builder.append(datas.getDepartmentEmployees().get(i).getDepartment().getName());
			builderId.append(datas.getDepartmentEmployees().get(i).getDepartment().getId());
			if (i != datas.getDepartmentEmployees().size() - 1) {
				builder.append(",");
				builderId.append(",");
			}
		}
		department = builder.toString();
		departmentIds = builderId.toString();
		accountDepartment.setText(department);
		// fill 权限
		for (int i = 0; i < datas.getAuthorities().size(); i++) {
			// Type 1 is the apply (reimbursement) approval, 2 the loan (debt) approval, 3 the
			// project one; a matching entry sets its flag to 0, meaning granted. setChecked here
			// does not run the switch listeners' logic because they act only while the switch is
			// pressed.
			switch (datas.getAuthorities().get(i).getType()) {
			case 1:
				applyAuthorityType = 0;
				reimbursement_approval_opened.setChecked(true);
				approvalClicked.setVisibility(View.VISIBLE);
				// A null or empty limit leaves the display text as it was.
				if (null != datas.getAuthorities().get(i).getMaxMoney()
						&& !"".equals(datas.getAuthorities().get(i).getMaxMoney())) {
					approvalShow.setText(getNum(datas.getAuthorities().get(i).getMaxMoney()));
				}
				break;
			case 2:
				debtAuthorityType = 0;
				loan_approval_opened.setChecked(true);
				loan_clicked.setVisibility(View.VISIBLE);
				if (null != datas.getAuthorities().get(i).getMaxMoney()
						&& !"".equals(datas.getAuthorities().get(i).getMaxMoney())) {
					loan_show.setText(getNum(datas.getAuthorities().get(i).getMaxMoney()));
				}
				break;
			case 3:
				projectAuthorityType = 0;
				subject_opened.setChecked(true);
				break;
			default:
				reimbursement_approval_opened.setChecked(false);
				loan_approval_opened.setChecked(false);
				subject_opened.setChecked(false);
				break;
			}
		}
	}

	/**
	 * 初始化主标题头部
	 */
	private void initTitle() {
		goBack = (Button) findViewById(R.id.go_back);
		title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.contact_detail));
		goBack.setOnClickListener(this);
		rightMenu=(LinearLayout) findViewById(R.id.right_menu);
		rightBtn = (ImageButton) findViewById(R.id.right_btn);
		// The trash icon is shown but disabled; taps go to the surrounding right_menu layout,
		// which opens the delete confirmation.
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setBackgroundResource(R.drawable.dustbin_btn_normal);
		rightBtn.setEnabled(false);
		rightBtn.setClickable(false);
		rightMenu.setVisibility(View.VISIBLE);
		rightMenu.setOnClickListener(this);
	}

	/**
	 * 初始化UI控件
	 */
	private void initView() {
		approvalClicked = (LinearLayout) findViewById(R.id.approval_clicked);// 设置审批额度，整个模块
		approvalShow = (TextView) findViewById(R.id.approval_show);
		approvalClicked.setOnClickListener(this);
		accountDepartment = (TextView) findViewById(R.id.account_department);
		accountDepartment.setOnClickListener(this);
		contact_invitation_options = (GridView) findViewById(R.id.contact_invitation_options);
		account_num = (EditText) findViewById(R.id.account_num);
		editName = (ImageButton) findViewById(R.id.editName);
		account_pwd = (EditText) findViewById(R.id.account_pwd);
		editPwd = (ImageButton) findViewById(R.id.editPwd);
		account_name = (EditText) findViewById(R.id.account_name);
		accountDepartment = (TextView) findViewById(R.id.account_department);
		subject_opened = (CheckBox) findViewById(R.id.subject_opened);
		reimbursement_approval_opened = (CheckBox) findViewById(R.id.reimbursement_approval_opened);
		loan_approval_opened = (CheckBox) findViewById(R.id.loan_approval_opened);
		approvalShow = (TextView) findViewById(R.id.approval_show);
		loan_clicked = (LinearLayout) findViewById(R.id.loan_clicked);
		loan_show = (TextView) findViewById(R.id.loan_show);
		loan_clicked.setOnClickListener(this);
		save = (Button) findViewById(R.id.save);
		editName.setOnClickListener(this);
		editPwd.setOnClickListener(this);
		save.setOnClickListener(this);

		
		// The adapter gets the same roles list instance that setDataToView fills later, so the
		// beans added there are the ones the grid reads.
		adapter = new ContactDetailAdapter(mContext, roles);
		contact_invitation_options.setAdapter(adapter);
		contact_invitation_options.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (roles.get(arg2).isChecked()) {
					roles.get(arg2).setChecked(false);
				} else {
					roles.get(arg2).setChecked(true);
				}
				adapter.notifyDataSetChanged();
			}
		});
		
		subject_opened.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// isPressed limits the change to user taps, so setChecked calls from setDataToView
				// leave the flag alone.
				if (subject_opened.isPressed()) {
					if (arg1) {
						projectAuthorityType = 0;// 0:有审批权限，1：无
					} else {
						projectAuthorityType = 1;// 0:有审批权限，1：无
					}
				}
			}
		});
		reimbursement_approval_opened.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (reimbursement_approval_opened.isPressed()) {
					if (arg1) {
						applyAuthorityType = 0;
						// The limit row is shown only while the approval is granted.
						approvalClicked.setVisibility(View.VISIBLE);
					} else {
						applyAuthorityType = 1;
						approvalClicked.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
		loan_approval_opened.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (loan_approval_opened.isPressed()) {
					if (arg1) {
						debtAuthorityType = 0;
						loan_clicked.setVisibility(View.VISIBLE);
					} else {
						debtAuthorityType = 1;
						loan_clicked.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_back:
			finish();
			break;
		case R.id.right_menu:
			confirmDelete();
			break;
		case R.id.editName:
			if (editName.isPressed()) {
				account_num.setEnabled(true);
			}
			break;
		case R.id.editPwd:
			// Clearing the field removes the placeholder, so what the user types replaces it as
			// the password to send.
			EDIT_PWD = true;
			account_pwd.setEnabled(true);
			account_pwd.setText("");
			break;
		case R.id.save:
			// Rebuilt on each save tap, so it holds exactly the roles checked at that moment.
			list = new ArrayList<InvitationOptionsBean>();
			for (int i = 0; i < roles.size(); i++) {
				if (roles.get(i).isChecked()) {
					list.add(roles.get(i));
				}
			}
			// Checks run in order roles, mobile, name, department, and only the first missing item
			// is reported.
			if (list.size() != 0 && null != list) {
				if (!"".equals(account_num.getText().toString().trim())
						&& account_num.getText().toString().trim() != null) {
					if (!"".equals(account_name.getText().toString().trim())
							&& account_name.getText().toString().trim() != null) {
						if (!"".equals(accountDepartment.getText().toString().trim())
								&& accountDepartment.getText().toString().trim() != null) {
							setData();
						} else {
							Toast.makeText(mContext, getString(R.string.please_select_department), Toast.LENGTH_SHORT)
									.show();
						}
					} else {
						Toast.makeText(mContext, getString(R.string.name_not_null), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(mContext, getString(R.string.account_not_null), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(mContext, getString(R.string.please_invalid_onlyone), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.account_department:
			// The picked departments come back through onActivityResult with SELECT_DEPARTMENT.
			Intent intent = new Intent(mContext, ContactSelectDepartmentActivity.class);
			startActivityForResult(intent, SELECT_DEPARTMENT);
			break;
		case R.id.approval_clicked:
			approvalShow.getText().toString();
			// The dialog gets the display view itself together with its current trimmed text.
			SetApprovalDialog dialog = new SetApprovalDialog(mContext, approvalShow, approvalShow.getText().toString()
					.trim());
			dialog.show();
			break;
		case R.id.loan_clicked:
			approvalShow.getText().toString();
			SetApprovalDialog dialogs = new SetApprovalDialog(mContext, loan_show, loan_show.getText().toString()
					.trim());
			dialogs.show();
			break;
		}
	}
	
	/**
	 * Keeps only the part before the first dot, so "1500.50" passes "1500" and 2 to
	 * MathUtil.round, while "0.00" becomes the approval_all text. The result is also stored in
	 * applyNum, which setData overwrites before use.
	 */
	private String getNum(String num) {
		String[] nums = num.split("\\.");
		if (nums[0].equals("0")) {
			applyNum = mContext.getString(R.string.approval_all);// 全部审批
		} else {
			applyNum = MathUtil.round(nums[0], 2);
		}
		return applyNum;
	}

	/**
	 * 删除联系人
	 */
	private void delConrtact() {
		showProgressDialog(getString(R.string.deleting));
		// On success the screen closes; the server message is shown when the success flag is
		// false.
		helper.deleteEmp(token, id, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				dismissProgressDialog();
				StringResponse response = new StringResponse();
				response = JsonUtils.fromJson(arg2, StringResponse.class);
				if (response.isSuccess()) {
					Toast.makeText(mContext, getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(mContext, response.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				dismissProgressDialog();
				Toast.makeText(mContext, getString(R.string.delete_error), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 设置数据
	 */
	private void setData() {
		// Builds the whole request from the current view texts and fields, then posts it once.
		showProgressDialog(getString(R.string.saving));
		StringBuilder builder = new StringBuilder();
		SaveContactDetailRequest request = new SaveContactDetailRequest();
		request.setToken(token);
		request.setId(id);
		request.setMobile(account_num.getText().toString());
		// Without the edit mode the request has no password value.
		if (EDIT_PWD) {
			request.setPassword(account_pwd.getText().toString());
		}
		request.setName(account_name.getText().toString());
		for (int i = 0; i < selectList.size(); i++) {
			builder.append(selectList.get(i).getId());
			if (i == selectList.size()) {
				builder.append(",");
			}
		}
		// The ids come from departmentIds, which both the loaded detail and the picker keep up to
		// date.
		request.setDepartmentIds(departmentIds);
		// Each pass sets the same three flags from beans 0, 1 and 2, so the outcome equals a
		// single pass: "1" for checked, "0" for unchecked.
		for (int i = 0; i < roles.size(); i++) {
			if (roles.get(0).isChecked()) {
				request.setEmployee("1");
			} else {
				request.setEmployee("0");
			}
			if (roles.get(1).isChecked()) {
				request.setAccounting("1");
			} else {
				request.setAccounting("0");
			}
			if (roles.get(2).isChecked()) {
				request.setBoss("1");
			} else {
				request.setBoss("0");
			}
		}
		request.setProjectAuthorityType(projectAuthorityType + "");
		// A limit goes out only for a granted approval. The literal "全部审批" and an empty display
		// both become "0"; any other text is sent as shown, e.g. "2000" stays "2000".
		if (applyAuthorityType == 0) {
			if ("全部审批".equals(approvalShow.getText().toString())) {
				applyNum = 0 + "";
			} else if (approvalShow.getText().toString().length() == 0 || approvalShow.getText().toString() == null
					|| "".equals(approvalShow.getText().toString())) {
				applyNum = 0 + "";
			} else {
				applyNum = approvalShow.getText().toString();
			}
			request.setApplyMaxMoney(applyNum);
		}
		request.setApplyAuthorityType(applyAuthorityType + "");
		// Same rule as above for the loan limit, read from loan_show.
		if (debtAuthorityType == 0) {
			if ("全部审批".equals(loan_show.getText().toString())) {
				debtNum = 0 + "";
			} else if (loan_show.getText().toString().length() == 0 || loan_show.getText().toString() == null
					|| "".equals(loan_show.getText().toString())) {
				debtNum = 0 + "";
			} else {
				debtNum = loan_show.getText().toString();
			}
			request.setDebtMaxMoney(debtNum);
		}
		request.setDebtAuthorityType(debtAuthorityType + "");
		helper.saveOrUpdate(request, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				dismissProgressDialog();
				BaseJsonResponse response = new BaseJsonResponse();
				response = JsonUtils.fromJson(arg2, BaseJsonResponse.class);
				// Only result code 0 counts as saved and closes the screen; other codes show a
				// message and keep the edits on screen.
				switch (response.getResultCode()) {
				case 0:
					// The password edit mode ends only once the save is done, so a save that was
					// refused still sends the typed password the next time.
					EDIT_PWD = false;
					Toast.makeText(mContext, getString(R.string.save_success), Toast.LENGTH_SHORT).show();
					finish();
					break;
				case 1:
					Toast.makeText(mContext, getString(R.string.Invalid_token), Toast.LENGTH_SHORT).show();
				default:
					Toast.makeText(mContext, response.getMessage(), Toast.LENGTH_SHORT).show();
					break;
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				dismissProgressDialog();
				Toast.makeText(mContext, getString(R.string.response_field), Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void confirmDelete() {
		// Reuses the email dialog layout: its input field is disabled and shows the confirmation
		// question, and the clear icon is hidden.
		final Dialog dialog = new Dialog(mContext, R.style.Translucent_NoTitle);
		Window window = dialog.getWindow();
		dialog.setContentView(R.layout.dialog_statement_email);
		final TextView dialogTitle = (TextView) window.findViewById(R.id.dialog_title);
		ImageView clearText = (ImageView) window.findViewById(R.id.clear_text);
		clearText.setVisibility(View.GONE);
		dialogTitle.setText(mContext.getString(R.string.delete));
		EditText editName = (EditText) window.findViewById(R.id.edit_email);
		editName.setEnabled(false);
		editName.setText("确定要删除这个联系人吗?");
		editName.setInputType(InputType.TYPE_CLASS_TEXT);
		final TextView cancel = (TextView) window.findViewById(R.id.cancel);
		final TextView confirm = (TextView) window.findViewById(R.id.confirm);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The delete request only runs from here, after the user confirms.
				delConrtact();
			}
		});

		// Only the cancel button closes it before confirming; touches outside are ignored.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result with no data, such as backing out of the picker, leaves the department text and
		// ids unchanged; super is only called when data is present.
		if (data != null) {
			switch (requestCode) {
			case SELECT_DEPARTMENT:
				StringBuilder builder = new StringBuilder();
				StringBuilder builderId = new StringBuilder();
				// The returned list replaces the stored selection; the name text and id string are
				// rebuilt from it with the same comma joining as in setDataToView.
				selectList = (ArrayList<DepartmentBean>) data.getSerializableExtra(DEPARTMENT_LIST);
				for (int i = 0; i < selectList.size(); i++) {
					builder.append(selectList.get(i).getName());
					builderId.append(selectList.get(i).getId());
					if (i != selectList.size() - 1) {
						builder.append(",");
						builderId.append(",");
					}
				}
				departmentIds = builderId.toString();
				String department = builder.toString();
				accountDepartment.setText(department);
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
