/*
 * An Android screen shows one service relationship's details, lets the user change its service
 * status, and lets the user edit the organization's name and photo allotment. onCreate reads an
 * initial status code from the intent and binds the views. onResume refetches the detail from the
 * server, using the id of the bean passed in the "data" extra. The status field is shared by two
 * methods: setView uses it to choose which action buttons and edit icons appear, and updateView
 * fills the text fields. Status buttons, the add dialog and the name save each make a helper
 * request with the stored user token, then redraw on success. Leaving through the title back
 * button reports a refresh flag to the caller, while any hardware key reports no refresh.
 */
package com.welnovo.cw.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welnovo.cw.BaseActivity;
import com.welnovo.cw.R;
import com.welnovo.cw.bean.UDZOrganizationBean;
import com.welnovo.cw.bean.UDZOrganizationListBean;
import com.welnovo.cw.http.utils.JsonUtils;
import com.welnovo.cw.net.UDaiZhangManagerHelper;
import com.welnovo.cw.response.BaseStringResponse;
import com.welnovo.cw.response.ContactListResponse;
import com.welnovo.cw.response.UDZOrganizationPhotoResponse;
import com.welnovo.cw.response.UDZZTDetailResponse;
import com.welnovo.cw.utils.CxbDUtils;
import com.welnovo.cw.utils.DateUtil;
import com.welnovo.cw.utils.Sharedpreferences;
import com.welnovo.cw.view.AddZTDialog;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * Description:组织详情
 */
public class UDZOrganizationDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Status action buttons; setView decides which of them are visible for the current status.
     */
    private Button mBtnPauseService, mBtnRevokeAccountant, mBtnStopService, start_service, go_back;
    /**
     * Service status code, labelled by getOrganizationStatus as 0 not started, 1 in service, 2
     * terminated and 3 paused. It starts as the intent's "status" extra, or -1 when that extra is
     * absent. It is replaced by the server value after a detail load, and by the requested value
     * after a successful status change.
     */
    private int status;
    /**
     * Static reference that onCreate assigns, so it holds the most recently created instance of
     * this activity.
     */
    public static UDZOrganizationDetailActivity getInstance;
    /**
     * The `outer.new ListData()` form is needed because ListData is a non-static inner class of
     * the list bean. This placeholder is overwritten in initData from the intent extra.
     */
    private UDZOrganizationListBean.ListData mOrganizationData = new UDZOrganizationListBean().new ListData();
    private TextView mTvAccountant, mTvCreateTime, mTvOrganizationName, mTvPhotoNum, mTvOrganizationStatus, mTvOrgEmpAccount, title;
    private UDaiZhangManagerHelper mHelper;
    private Sharedpreferences mSharedpreferences;
    /**
     * Read from shared preferences in initData and passed as the first argument to every helper
     * request in this class.
     */
    private String mUserToken;
    /**
     * Assigned in initData, which runs from onResume; toasts, dialogs and resource lookups below
     * use it.
     */
    private Context mContext;
    private ImageView ivEditName, ivAccount, ivEditEmpAcc;
    private ImageButton right_btn;
    private RelativeLayout mRlServiceIn, mRlServicePaused;
    private String mOrganizationId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getInstance = this;
        setContentView(R.layout.udz_activity_organization_detail);
        // Must be read before initView, because initView ends with setView, which branches on this
        // value to pick the visible buttons.
        status = getIntent().getIntExtra("status", -1);
        initTitle();
        initView();

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the detail is fetched again after the
        // activities started from onClick are closed.
        initData();
    }

    /**
     * Rebuilds the helper, the preferences wrapper and the token, and resets the bean from the
     * intent, before each detail load.
     */
    private void initData() {
        mContext = UDZOrganizationDetailActivity.this;
        mHelper = UDaiZhangManagerHelper.getInstance();
        mSharedpreferences = new Sharedpreferences();
        mUserToken = mSharedpreferences.getUserToken(mContext);
        // The bean passed by the caller supplies only the id for the detail request; the server
        // response replaces it.
        mOrganizationData = (UDZOrganizationListBean.ListData) getIntent().getSerializableExtra("data");
        loadZTDetail();
    }

    /**
     * Shows a progress dialog and requests the detail by relationship id. On success, the returned
     * bean and its status replace the local state and updateView redraws the text fields;
     * otherwise a toast shows the server message or a load error.
     */
    private void loadZTDetail() {
        showProgressDialog(mContext.getResources().getString(R.string.loading));
        mHelper.getZTDetail(mUserToken, mOrganizationData.getId(),
                new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        UDZZTDetailResponse response = JsonUtils.fromJson(responseString, UDZZTDetailResponse.class);
                        // The + "" concatenation gives the toast non-null text; a null message is
                        // shown as the text "null".
                        if (response.isSuccess()) {
                            mOrganizationData = response.getDatas();
                            status = mOrganizationData.getStatus();
                            updateView();
                        } else {
                            Toast.makeText(mContext, response.getMessage() + "", Toast.LENGTH_SHORT).show();
                        }
                        // Dismissed after both branches, so the progress dialog closes whether or
                        // not the server reports success.
                        dismissProgressDialog();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String
                            responseString, Throwable throwable) {
                        dismissProgressDialog();
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.load_error), Toast
                                .LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Fills every text field from mOrganizationData and the current status. The name is left
     * untouched when there is no organization object.
     */
    private void updateView() {
        if (mOrganizationData.getOrganizationByDemander() != null) {
            mTvOrganizationName.setText(mOrganizationData.getOrganizationByDemander().getOrgName() + "");
        }
        // Falls back to "0" when there is no organization or it has no photo record, for example "0张".
        mTvPhotoNum.setText(CxbDUtils.setNumColor((mOrganizationData.getOrganizationByDemander() != null && mOrganizationData.getOrganizationByDemander().getOrganizationPhoto() != null ? mOrganizationData.getOrganizationByDemander().getOrganizationPhoto().getPhotoTotal() : "0") + "张"));
        // beginTime is a numeric string, parsed to a long and formatted by DateUtil.TimeToDate.
        mTvCreateTime.setText(DateUtil.TimeToDate(Long.parseLong(mOrganizationData.getBeginTime())));
        mTvAccountant.setText(getAccountant());
        mTvOrganizationStatus.setText(getOrganizationStatus(status));
        // Shows the mobile number of the first linked user only. With no organization, a null list
        // or an empty list it shows "无" instead.
        if (mOrganizationData.getOrganizationByDemander() != null && mOrganizationData.getOrganizationByDemander().getUserInfoOrganizations() != null && mOrganizationData.getOrganizationByDemander().getUserInfoOrganizations().size() > 0) {
            mTvOrgEmpAccount.setText(mOrganizationData.getOrganizationByDemander().getUserInfoOrganizations().get(0).getUserBaseInfo().getMobile());
        } else {
            mTvOrgEmpAccount.setText("无");
        }
    }

    /**
     * Maps a status code to its label. Any other code, including the -1 default from onCreate,
     * keeps the initial "服务中".
     */
    private String getOrganizationStatus(int status) {
        String textStatus = "服务中";
        switch (status) {
            case 0:
                textStatus = "未开始";
                break;
            case 1:
                textStatus = "服务中";
                break;
            case 2:
                textStatus = "已终止";
                break;
            case 3:
                textStatus = "已暂停";
                break;
        }
        return textStatus;
    }

    /**
     * Joins the names of the service supplier details in list order. Null, empty-string and
     * missing user records are skipped. For example, names "A", "", "B" give "A，B"; a null or
     * empty list gives "".
     */
    private String getAccountant() {
        String accountant = "";
        StringBuilder sb = new StringBuilder();
        if (this.mOrganizationData.getServiceSupplierDetails() != null && this.mOrganizationData.getServiceSupplierDetails().size() > 0) {
            for (int i = 0; i < this.mOrganizationData.getServiceSupplierDetails().size(); i++) {
                ContactListResponse.UserBaseInfo userInfo = this.mOrganizationData.getServiceSupplierDetails().get(i).getUserBaseInfo();
                if (userInfo != null && userInfo.getName() != null && !"".equals(userInfo.getName())) {
                    // Adds the full-width comma only before the second and later names, so there
                    // is no leading or trailing separator.
                    if (sb.length() > 0) {
                        sb.append("，");
                    }
                    sb.append(userInfo.getName());
                }
            }
            accountant = sb.toString();
        }
        return accountant;
    }

    /**
     * Binds the title bar: the back button goes to onClick and the title text is fixed.
     */
    private void initTitle() {
        go_back = (Button) findViewById(R.id.go_back);
        go_back.setOnClickListener(this);
        title = (TextView) findViewById(R.id.title);
        title.setText(getString(R.string.organization_detail));
    }

    /**
     * Binds all views and attaches listeners to the buttons and the employee-account field.
     * Listeners for the accountant field and the name-edit icon are attached only by setView, and
     * only when the status is 1.
     */
    private void initView() {
        mBtnPauseService = (Button) findViewById(R.id.btn_pause_service);
        mBtnRevokeAccountant = (Button) findViewById(R.id.btn_revoke_accountant);
        mBtnStopService = (Button) findViewById(R.id.btn_stop_service);
        mTvAccountant = (TextView) findViewById(R.id.tv_accountant);
        mTvCreateTime = (TextView) findViewById(R.id.tv_create_time);
        mTvOrganizationName = (TextView) findViewById(R.id.tv_organization_name);
        mTvPhotoNum = (TextView) findViewById(R.id.tv_photonum);
        ivEditName = (ImageView) findViewById(R.id.ivEditName);
        mTvOrganizationStatus = (TextView) findViewById(R.id.tv_organization_status);
        ivAccount = (ImageView) findViewById(R.id.ivAccount);
        start_service = (Button) findViewById(R.id.start_service);
        mTvOrgEmpAccount = (TextView) findViewById(R.id.tv_orgemp_account);
        ivEditEmpAcc = (ImageView) findViewById(R.id.ivEditEmpAcc);
        mBtnPauseService.setOnClickListener(this);
        mBtnRevokeAccountant.setOnClickListener(this);
        mBtnStopService.setOnClickListener(this);
        start_service.setOnClickListener(this);
        // setOnClickListener also makes the field clickable; setView then switches that per status
        // with setClickable.
        mTvOrgEmpAccount.setOnClickListener(this);

        setView();
    }

    /**
     * Status 1 shows the edit icons plus stop and pause, and hides start. Status 2 shows only
     * start. Status 3 shows start and stop and hides pause. Any other value only hides the edit
     * icons and leaves the buttons as the layout defines them.
     */
    private void setView() {
        if (status == 1) {
            ivAccount.setVisibility(View.VISIBLE);
            ivEditName.setVisibility(View.VISIBLE);
            start_service.setVisibility(View.GONE);
            mBtnStopService.setVisibility(View.VISIBLE);
            mBtnPauseService.setVisibility(View.VISIBLE);
            mTvAccountant.setOnClickListener(this);
            ivEditName.setOnClickListener(this);
            mTvOrgEmpAccount.setClickable(true);
            ivEditEmpAcc.setVisibility(View.VISIBLE);
        } else {
            ivAccount.setVisibility(View.GONE);
            ivEditName.setVisibility(View.GONE);
            mTvOrgEmpAccount.setClickable(false);
            ivEditEmpAcc.setVisibility(View.GONE);
        }
        // These checks run after the if/else above. For 2 and 3 the else branch has already hidden
        // the edit icons, so these blocks only choose the buttons.
        if (status == 2) {
            start_service.setVisibility(View.VISIBLE);
            mBtnPauseService.setVisibility(View.GONE);
            mBtnStopService.setVisibility(View.GONE);
            mTvOrgEmpAccount.setClickable(false);
            ivEditEmpAcc.setVisibility(View.GONE);
        }
        if (status == 3) {
            start_service.setVisibility(View.VISIBLE);
            mBtnStopService.setVisibility(View.VISIBLE);
            mBtnPauseService.setVisibility(View.GONE);
            mTvOrgEmpAccount.setClickable(false);
            ivEditEmpAcc.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        // Button to status code: start sends 1, pause sends 3 and stop sends 2, matching the
        // labels in getOrganizationStatus.
        switch (v.getId()) {
            case R.id.ivEditName:
                loadAvailableNum();
                break;
            case R.id.tv_accountant:
                Intent intent = new Intent(mContext, UDZSelectAccountintActivity.class);
                // The relationship id is passed under the key "serviceRelationshipIds".
                intent.putExtra("serviceRelationshipIds", mOrganizationData.getId());
                startActivity(intent);
                break;
            case R.id.tv_orgemp_account:
                Intent intent2 = new Intent(mContext, UDZCreatAccountActivity.class);
                // Stays null when the organization has no linked user, so the account screen
                // receives a null "userBaseInfo" extra.
                ContactListResponse.UserBaseInfo ubi = null;
                if (mOrganizationData.getOrganizationByDemander().getUserInfoOrganizations() != null && mOrganizationData.getOrganizationByDemander().getUserInfoOrganizations().size() > 0) {
                    ubi = mOrganizationData.getOrganizationByDemander().getUserInfoOrganizations().get(0).getUserBaseInfo();
                }
                intent2.putExtra("userBaseInfo", ubi);
                intent2.putExtra("customerOrgId", mOrganizationData.getOrganizationByDemander().getId());
                startActivity(intent2);
                break;
            case R.id.start_service:
                updateStatus(1);
                break;
            case R.id.btn_pause_service:
                updateStatus(3);
                break;
            case R.id.btn_stop_service:
                updateStatus(2);
                break;
            case R.id.go_back:
                // Reports isResult true before finishing, unlike onKeyDown, which reports false.
                setResultList(true);
                finish();
                break;
        }
    }


    /**
     * 加载可用照片
     */
    private void loadAvailableNum() {
        // Both counts come back as strings and are parsed to int. The free count is total minus
        // used: total "100" and used "30" give 70, which is passed to showAddDialog.
        showProgressDialog(mContext.getResources().getString(R.string.loading));
        mHelper.getNum(mUserToken, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                UDZOrganizationPhotoResponse response = JsonUtils.fromJson(responseString, UDZOrganizationPhotoResponse.class);
                if (response.isSuccess()) {
                    int photoTotal = Integer.parseInt(response.getDatas().getPhotoTotal());
                    int photoUseNum = Integer.parseInt(response.getDatas().getPhotoUseNum());
                    int num = photoTotal - photoUseNum;
                    showAddDialog(num);
                } else {
                    Toast.makeText(mContext, response.getMessage() + "", Toast.LENGTH_SHORT).show();
                }
                dismissProgressDialog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.load_error), Toast
                        .LENGTH_SHORT).show();
                dismissProgressDialog();
            }
        });
    }

    /**
     * 添加账套弹框
     */
    public void showAddDialog(final int availableNum) {
        // The dialog is shown first, then its views are looked up through its window and
        // prefilled.
        final AddZTDialog dialog = new AddZTDialog(mContext, mContext.getResources().getString(R.string.add_zt));
        dialog.show();
        Window window = dialog.getWindow();
        final EditText etZtName = (EditText) window.findViewById(R.id.et_addzt_dialog_ztname);
        final EditText etPhotoNum = (EditText) window.findViewById(R.id.et_addzt_dialog_photonum);
        TextView tvPhotoTotal = (TextView) window.findViewById(R.id.tv_addzt_dialog_photototal);
        TextView tvConfirm = (TextView) window.findViewById(R.id.tv_addzt_dialog_confirm);

        // Prefills the current organization name, and below it the current photo allotment, or "0"
        // when there is no photo record.
        etZtName.setText(mOrganizationData.getOrganizationByDemander().getOrgName());
        etPhotoNum.setText(mOrganizationData.getOrganizationByDemander().getOrganizationPhoto() != null ? mOrganizationData.getOrganizationByDemander().getOrganizationPhoto().getPhotoTotal() : "0");
        // availableNum is the free count from loadAvailableNum; it is both displayed here and used
        // as the upper limit on confirm.
        tvPhotoTotal.setText(availableNum + "张照片可分配");
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ztName = etZtName.getText().toString().trim();
                String photoNum = etPhotoNum.getText().toString().trim();
                // An empty name is rejected and the dialog stays open. An empty photo count is
                // sent as "0". A count above availableNum is rejected and the dialog stays open:
                // with 70 free, entering 80 shows "最多可分配70张照片".
                if (TextUtils.isEmpty(ztName)) {
                    Toast.makeText(mContext, "账套名称不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    if (TextUtils.isEmpty(photoNum)) {
                        photoNum = "0";
                    } else {
                        int iPhotoNum = Integer.parseInt(photoNum);
                        if (iPhotoNum > availableNum) {
                            Toast.makeText(mContext, "最多可分配" + availableNum + "张照片", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // The dialog closes only after validation passes, and then the save request is
                    // made.
                    dialog.dismiss();
                    changeOrganizationName(ztName, photoNum);
                }
            }
        });

    }


    /**
     * Sends the requested status code for this relationship. On success, status becomes that code,
     * then updateView refreshes the status label and setView refreshes the buttons. On failure or
     * a non-success reply, status is unchanged.
     */
    private void updateStatus(final int serviceStatus) {
        showProgressDialog(getString(R.string.loading));
        mHelper.updateStatus(mUserToken, mOrganizationData.getId(), serviceStatus,
                new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {

                        // Dismissed before parsing, so the progress dialog closes in both result
                        // branches.
                        dismissProgressDialog();
                        // The empty instance is immediately replaced by the parsed response.
                        BaseStringResponse response = new BaseStringResponse();
                        response = JsonUtils.fromJson(responseString, BaseStringResponse.class);
                        if (response.isSuccess()) {
                            Toast.makeText(mContext, getString(R.string.service_change_success), Toast
                                    .LENGTH_SHORT).show();
                            status = serviceStatus;
                            updateView();
                            setView();

                        } else {
                            Toast.makeText(mContext, response.getMessage(), Toast
                                    .LENGTH_SHORT).show();

                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable
                            throwable) {
                        dismissProgressDialog();
                        Toast.makeText(mContext, getString(R.string.service_change_failed), Toast
                                .LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * Builds a rename dialog prefilled with the displayed organization name; the clear icon
     * empties the input and cancel closes it.
     */
    private void showEditNameDialog() {
        final Dialog dialog = new Dialog(mContext, R.style.Translucent_NoTitle);
        dialog.setContentView(R.layout.dialog_statement_email);
        Window window = dialog.getWindow();
        final EditText edit_email = (EditText) window.findViewById(R.id.edit_email);
        ImageView clearText = (ImageView) window.findViewById(R.id.clear_text);
        edit_email.setText(mTvOrganizationName.getText());
        TextView cancel = (TextView) window.findViewById(R.id.cancel);
        TextView confirm = (TextView) window.findViewById(R.id.confirm);
        TextView title = (TextView) window.findViewById(R.id.dialog_title);
        title.setText(getString(R.string.modify_organization));
        clearText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                edit_email.setText("");
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String content = edit_email.getText().toString();
                // Checks run in this order. First the displayed name must be non-empty and differ
                // from the input, otherwise "帐套名称跟改之前重复" is shown. Only then is an empty input
                // rejected with "帐套名称不可为空". Valid input dismisses the dialog.
                if (!"".equals(mTvOrganizationName.getText().toString().trim()) && !mTvOrganizationName.getText().toString().trim().equals(content.trim())) {
                    if (content != null && !"".equals(content)) {
                        dialog.dismiss();
                    } else {
                        Toast.makeText(mContext, "帐套名称不可为空", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, "帐套名称跟改之前重复", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Touches outside the dialog do not close it; only cancel or a valid confirm does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    /**
     * Saves the name and photo count for the demander organization, with "1" as the second helper
     * argument. On success it updates both text views and the in-memory bean, so reopening the add
     * dialog shows the new values without a reload.
     */
    private void changeOrganizationName(final String content, final String photos) {
        showProgressDialog(getString(R.string.saving));
        mHelper.modifyOrganizationName(mUserToken, "1", mOrganizationData.getOrganizationByDemander().getId(), content, photos
                , new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {

                        BaseStringResponse response = JsonUtils.fromJson(responseString, BaseStringResponse.class);
                        if (response.isSuccess()) {
                            mTvOrganizationName.setText(content);
                            // photos is the string the dialog validated, or "0" when the field was
                            // left empty.
                            mTvPhotoNum.setText(CxbDUtils.setNumColor(photos + "张"));
                            mOrganizationData.getOrganizationByDemander().setOrgName(content);
                            // The in-memory photo total is updated only when a photo record
                            // exists; otherwise only the text view shows the new count.
                            if (mOrganizationData.getOrganizationByDemander().getOrganizationPhoto() != null)
                                mOrganizationData.getOrganizationByDemander().getOrganizationPhoto().setPhotoTotal(photos);
                            dismissProgressDialog();
                            Toast.makeText(mContext, "修改成功", Toast
                                    .LENGTH_SHORT).show();
                        } else {
                            dismissProgressDialog();
                            Toast.makeText(mContext, response.getMessage() + "", Toast
                                    .LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable
                            throwable) {
                        // Closes the progress dialog before showing the failure message from the
                        // throwable.
                        dismissProgressDialog();
                        //Throwable信息打出来
                        Toast.makeText(mContext, throwable.getMessage(), Toast
                                .LENGTH_SHORT).show();
                    }
                });

    }


    /**
     * Sets result code 100 with an "isResult" boolean; the caller receives it when this activity
     * finishes.
     */
    private void setResultList(boolean isRefresh){
        Intent intent = new Intent();
        intent.putExtra("isResult",isRefresh);
        setResult(100,intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Runs for every key press, not just back, and records false before default key handling.
        // A back press reached this way therefore reports no refresh.
        setResultList(false);
        return super.onKeyDown(keyCode, event);
    }

}
