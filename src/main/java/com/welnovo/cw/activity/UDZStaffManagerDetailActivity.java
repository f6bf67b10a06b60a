/*
 * Shows one staff member's account, password, name and two role options, loaded from the server by
 * the id passed in the launching intent, and lets the user edit, save or delete that member.
 * onCreate finds the views first, then initDatas reads the token and id and requests the details,
 * whose success callback fills the fields and the role grid through setView. Save runs validation
 * in onClick and then saveInfo, while the title-bar menu opens a confirmation dialog whose confirm
 * button calls Delete. The token, id, role list and isEdited flag set here are shared by all of
 * these steps.
 */
package com.welnovo.cw.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welnovo.cw.BaseActivity;
import com.welnovo.cw.R;
import com.welnovo.cw.adapter.UDZStaffDetailAdapter;
import com.welnovo.cw.bean.InvitationOptionsBean;
import com.welnovo.cw.http.utils.JsonUtils;
import com.welnovo.cw.net.UDaiZhangManagerHelper;
import com.welnovo.cw.response.BaseStringResponse;
import com.welnovo.cw.response.UDZStaffDetailResponse;
import com.welnovo.cw.response.UDaiZhangStaffManagerResponse;
import com.welnovo.cw.utils.CxbDUtils;
import com.welnovo.cw.utils.Sharedpreferences;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 优代掌管理详情界面
 */
public class UDZStaffManagerDetailActivity extends BaseActivity implements View.OnClickListener {
    private Button goBack, save;
    private ImageButton rightBtn, editNum, editPwd, editName;
    private LinearLayout rightMenu;
    private TextView title;
    private EditText staff_num, staff_pwd, staff_name;
    private GridView staff_invitation_options;
    /**
     * Filled by setView, which appends to it without clearing; onItemClick toggles its checked
     * flags and saveInfo reads them back.
     */
    private ArrayList<InvitationOptionsBean> roles = new ArrayList<InvitationOptionsBean>();
    private UDZStaffDetailAdapter adapter;
    /**
     * Replaced by a blank instance on every successful reply, then by the server's object when the
     * reply carries one.
     */
    private UDaiZhangStaffManagerResponse.UserBaseInfo baseInfo; // 优带掌领取角色信息
    private Context context;
    private UDaiZhangManagerHelper helper; //网络请求
    private InvitationOptionsBean bean;
    private Sharedpreferences shared; // 个人信息sharepreference
    /**
     * Set once in initDatas and reused by both saveInfo and Delete, so those requests send the
     * same token and id the details were loaded with.
     */
    private String token; // token
    private String id; //列表id
    private Dialog dialog;
    /**
     * Becomes true only when the edit-password button is pressed and never resets, so once set,
     * every later save validates and sends the typed password.
     */
    private boolean isEdited = false; //是否编辑了密码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_udz_staff_manager_detail);
        context = this;
        // The views must be looked up before initDatas starts the request, because its success
        // callback writes into them through setView.
        initTitle();
        initView();
        initDatas();
    }

    /**
     * 初始化数据
     */
    private void initDatas() {
        // getStringExtra returns null when the extra is absent, and that null is passed on to the
        // detail, save and delete requests.
        id = getIntent().getStringExtra("id");
        helper = UDaiZhangManagerHelper.getInstance();
        shared = new Sharedpreferences();
        token = shared.getUserToken(context);
        showProgressDialog(getString(R.string.loading));
        helper.getStaffDetail(token, id, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, String arg2) {
                dismissProgressDialog();
                UDZStaffDetailResponse response = JsonUtils.fromJson(arg2, UDZStaffDetailResponse.class);
                UDaiZhangStaffManagerResponse StaffManagerResponse = new UDaiZhangStaffManagerResponse();
                baseInfo = StaffManagerResponse.new UserBaseInfo();
                if (response.isSuccess()) {
                    // The fields and grid are filled only when the reply succeeds and holds user
                    // info; otherwise they stay as the layout left them.
                    if (response.getDatas().getUserBaseInfo() != null) {
                        baseInfo = response.getDatas().getUserBaseInfo();
                        setView();
                    }
                } else {
                    Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                dismissProgressDialog();
                Toast.makeText(context, getString(R.string.response_field), Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * 显示布局
     */
    protected void setView() {
        staff_num.setText(baseInfo.getMobile());
        //密码
        staff_pwd.setText("******");
        staff_name.setText(baseInfo.getName()); // 员工
        // Only i == 0 and i == 1 add an entry, so roles holds two items: employee at index 0 and
        // admin at index 1. The role mapping below and saveInfo both rely on this order.
        for (int i = 0; i < 3; i++) {
            bean = new InvitationOptionsBean();
            if (i == 0) {
                bean.setName("员工");
                roles.add(bean);
            } else if (i == 1) {
                bean.setName("管理员");
                roles.add(bean);
            }
        }
        //如果不等于null
        if (baseInfo.getRole() != null) {
            if (baseInfo.getRole().getEmployee() == 1) {
                roles.get(0).setChecked(true);
            } else {
                roles.get(0).setChecked(false);
            }
            if (baseInfo.getRole().getAdmin() == 1) {
                roles.get(1).setChecked(true);
            } else {
                roles.get(1).setChecked(false);
            }
        }
        adapter = new UDZStaffDetailAdapter(context, roles);
        staff_invitation_options.setAdapter(adapter);
        //条目点击事件
        staff_invitation_options.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (roles.get(position).isChecked()) {
                    roles.get(position).setChecked(false);
                } else {
                    roles.get(position).setChecked(true);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 初始化头部
     */
    private void initTitle() {
        goBack = (Button) findViewById(R.id.go_back);
        title = (TextView) findViewById(R.id.title);
        title.setText(getString(R.string.accounting_detail));
        goBack.setOnClickListener(this);
        rightMenu = (LinearLayout) findViewById(R.id.right_menu);
        rightBtn = (ImageButton) findViewById(R.id.right_btn);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setBackgroundResource(R.drawable.dustbin_btn_normal);
        // The delete icon is shown but disabled, so clicks land on the enclosing right_menu
        // container, which onClick routes to confirmBatch.
        rightBtn.setEnabled(false);
        rightBtn.setClickable(false);
        rightMenu.setVisibility(View.VISIBLE);
        rightMenu.setOnClickListener(this);
    }

    /**
     * 初始化布局
     */
    private void initView() {
        staff_invitation_options = (GridView) findViewById(R.id.staff_invitation_options);
        staff_num = (EditText) findViewById(R.id.staff_num);
        editNum = (ImageButton) findViewById(R.id.editNum);
        editNum.setOnClickListener(this);
        staff_pwd = (EditText) findViewById(R.id.staff_pwd);
        editPwd = (ImageButton) findViewById(R.id.editPwd);
        editPwd.setOnClickListener(this);
        staff_name = (EditText) findViewById(R.id.staff_name);
        editName = (ImageButton) findViewById(R.id.editName);
        editName.setOnClickListener(this);
        save = (Button) findViewById(R.id.save);
        save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back:
                finish();
                break;
            case R.id.right_menu:
                confirmBatch();
                break;
            case R.id.editNum:
                // Enabling lets the user type into the account field; saving works on the current
                // text whether or not it was edited.
                staff_num.setEnabled(true);
                break;
            case R.id.editPwd:
                isEdited = true;
                staff_pwd.setEnabled(true); // enable 允许输入
                // Clearing removes the placeholder so the masked text can never pass validation or
                // be sent as a password.
                staff_pwd.setText("");
                break;
            case R.id.editName:
                staff_name.setEnabled(true);
                break;
            case R.id.save:
                // Checks run in this order, and only the first failing one is shown: at least one
                // role checked, account not empty, account in phone format, password not empty if
                // edited, password length 6 to 12 if edited, name not empty.
                ArrayList<InvitationOptionsBean> list = new ArrayList<InvitationOptionsBean>();
                for (int i = 0; i < roles.size(); i++) {
                    if (roles.get(i).isChecked()) {
                        list.add(roles.get(i));
                    }
                }
                // list holds only the checked roles; with both unchecked it is empty and the role
                // message is shown.
                if (list.size() != 0 && list != null) {
                    if (!"".equals(staff_num.getText().toString().trim()) && staff_num.getText().toString().trim() != null) {
                        // The phone check gets the untrimmed text, while the emptiness check above
                        // uses the trimmed text, so leading or trailing spaces reach isPhoneOrMob.
                        if (CxbDUtils.isPhoneOrMob(staff_num.getText().toString()) == true) {
                            if (isEdited && ("".equals(staff_pwd.getText().toString().trim()) || staff_pwd.getText().toString().trim() == null)) {
                                Toast.makeText(context, getString(R.string.password_null), Toast.LENGTH_SHORT).show();
                            } else {
                                // Only an edited password is checked, by the length of the
                                // untrimmed field text; an unedited one is not sent.
                                if (isEdited && (staff_pwd.length() < 6 || staff_pwd.length() > 12)) {
                                    Toast.makeText(context, getString(R.string.password_length_limit), Toast.LENGTH_SHORT).show();
                                } else {
                                    if (!"".equals(staff_name.getText().toString().trim()) && staff_name.getText().toString().trim() != null) {
                                        if (!isEdited) {
                                            // With the password unedited the field still reads
                                            // "******"; clearing it here means saveInfo sends an
                                            // empty password string instead of the placeholder.
                                            staff_pwd.setText("");
                                        }
                                        saveInfo();
                                    } else {
                                        Toast.makeText(context, getString(R.string.name_not_null), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        } else {
                            Toast.makeText(context, getString(R.string.basicinfo_phone_err_msg), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, getString(R.string.account_not_null), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, getString(R.string.please_invalid_onlyone), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * 确认删除
     */
    private void confirmBatch() {
        // A new dialog is built on every menu click and stored in the field so the delete callback
        // can dismiss it.
        dialog = new Dialog(context, R.style.Translucent_NoTitle);
        Window window = dialog.getWindow();
        dialog.setContentView(R.layout.dialog_confirm_batch);
        TextView dialogTitle = (TextView) window.findViewById(R.id.dialog_title);
        dialogTitle.setText(context.getString(R.string.reminder));
        // The layout's email field is reused as a read-only message line, so it is disabled before
        // the prompt text is set.
        EditText editName = (EditText) window.findViewById(R.id.edit_email);
        editName.setEnabled(false);
        editName.setText("是否删除该员工");
        editName.setInputType(InputType.TYPE_CLASS_TEXT);
        TextView cancel = (TextView) window.findViewById(R.id.cancel);
        TextView confirm = (TextView) window.findViewById(R.id.confirm);
        confirm.setText(context.getString(R.string.confirm));
        cancel.setText(context.getString(R.string.cancel));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the member whose id was read from the intent; the dialog stays open
                // while the request runs.
                Delete(id);
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 点击确认删除之后
     *
     * @param id
     */
    private void Delete(String id) {
        ((BaseActivity) (context)).showProgressDialog(context.getString(R.string.deleting));
        helper = UDaiZhangManagerHelper.getInstance();
        // Sends the token, the member id and the flag 1 to reviseEmployee; the reply is handled
        // below.
        helper.reviseEmployee(token, id, 1, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, String arg2) {
                ((BaseActivity) (context)).dismissProgressDialog();
                BaseStringResponse response = new BaseStringResponse();
                response = JsonUtils.fromJson(arg2, BaseStringResponse.class);
                if (response.isSuccess()) {
                    // Only on success is the dialog closed and the screen finished; a failed reply
                    // or request leaves the dialog open so the user can confirm again or cancel.
                    dialog.dismiss();
                    finish();
                    Toast.makeText(context, context.getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                ((BaseActivity) (context)).dismissProgressDialog();
                Toast.makeText(context, context.getString(R.string.delete_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 保存
     */
    private void saveInfo() {
        int employee = 0; //员工
        int admin = 0; //管理员
        // Each pass reads indexes 0 and 1 directly, so the loop body gives the same result every
        // time; for example employee checked and admin unchecked yields employee = 1, admin = 0.
        for (int i = 0; i < roles.size(); i++) {
            if (roles.get(0).isChecked()) {
                employee = 1;
            } else {
                employee = 0;
            }
            if (roles.get(1).isChecked()) {
                admin = 1;
            } else {
                admin = 0;
            }
        }
        showProgressDialog(getString(R.string.saving));
        // All text is trimmed before sending; when the password was not edited, onClick has
        // already emptied the field, so an empty string is sent.
        helper.saveStaffDetail(token, id, staff_num.getText().toString().trim(), staff_pwd.getText().toString().trim(),
                staff_name.getText().toString().trim(), employee, admin, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int arg0, Header[] arg1, String arg2) {
                        dismissProgressDialog();
                        BaseStringResponse response = new BaseStringResponse();
                        response = JsonUtils.fromJson(arg2, BaseStringResponse.class);
                        if (response.isSuccess()) {
                            Toast.makeText(context, getString(R.string.save_success), Toast.LENGTH_SHORT).show();
                            // The screen closes only after a successful save; a failed reply or
                            // request keeps it open with the entered values so the user can retry.
                            finish();
                        } else {
                            Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                        dismissProgressDialog();
                        Toast.makeText(context, getString(R.string.save_error), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
