/*
 * Shows the members of one department, passed in through the intent as "currDept", in an
 * expandable list with a principal group and an ordinary member group. Each load asks the server
 * for the department detail, rebuilds both child lists and hands them to the adapter. A long press
 * on a member opens a delete popup, then a confirm dialog, then a removal request, and a
 * successful removal reloads the list. Adding members is done by another screen, and its result
 * also triggers a reload. The back button and back key return whether anything changed to the
 * caller.
 */
package com.welnovo.cw.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.welnovo.cw.BaseActivity;
import com.welnovo.cw.R;
import com.welnovo.cw.adapter.DeptMemberAdapter;
import com.welnovo.cw.bean.DepartmentBean;
import com.welnovo.cw.http.utils.JsonUtilsLocal;
import com.welnovo.cw.net.AdminRequestHelper;
import com.welnovo.cw.response.ContactListResponse.Datas;
import com.welnovo.cw.response.ContactListResponse.DepartmentEmployees;
import com.welnovo.cw.utils.ScreenUtils;
import com.welnovo.cw.utils.Sharedpreferences;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class DeptMemberActivity extends BaseActivity implements OnClickListener {

    // view start
    private Button                                              mBtnGoBack;
    private TextView                                            mTvTitle;
    private TextView                                            mTvRight;
    private ExpandableListView                                  mExpandableListView;
    // view end

    private DepartmentBean                                      mCurrDept;

    /**
     * Group titles, indexed by position: addGroup is called first for principals (index 0) and
     * then for members (index 1), and splitDatas relies on that order.
     */
    private List<String>                                        mGroupDatas           = new ArrayList<String>();
    /**
     * Parallel to mGroupDatas: the list at index i holds the employees of group i, so both lists
     * must always have the same size.
     */
    private List<List<DepartmentEmployees>>                     mChildDatas;

    private DeptMemberAdapter                                   mDeptMemberAdapter;

    private Sharedpreferences                                   mSharedpreferences;
    private AdminRequestHelper                                  mAdminRequestHelper;
    /**
     * Becomes true after a successful delete or after the add screen asks for a refresh, and is
     * sent back under "mIsRefresh" so the caller knows whether to reload.
     */
    private boolean                                             mIsRefresh            = false;
    private boolean                                             isDel                 = false;

    // 结果状态
    private final int                                           DATABACK_RESULT       = 1001;            // 返回结果

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_deptmember);

        if(mAdminRequestHelper == null){
            mAdminRequestHelper = AdminRequestHelper.getInstance();
        }
        
        if(mSharedpreferences == null){
            mSharedpreferences = new Sharedpreferences();
        }

        initViews();
        initDatas();
        initEvents();
    }

    private void initViews() {
        mExpandableListView = (ExpandableListView) findViewById(R.id.deptmember_elv);
        mBtnGoBack = (Button) findViewById(R.id.go_back);
        mTvTitle = (TextView) findViewById(R.id.title);

        mTvRight = (TextView) findViewById(R.id.menu_text);
        mTvRight.setVisibility(View.VISIBLE);
    }

    private void initDatas() {
        mTvTitle.setText(getResources().getString(R.string.dept_member));
        mTvRight.setText(getResources().getString(R.string.add));
        Intent intent = getIntent();
        // Must not be null: its name feeds the adapter and its id is used by every request on this
        // screen.
        mCurrDept = (DepartmentBean) intent.getSerializableExtra("currDept");
        mGroupDatas = new ArrayList<String>();
        mChildDatas = new ArrayList<List<DepartmentEmployees>>();
        // The order of these two calls fixes group index 0 as principals and 1 as members.
        addGroup(getResources().getString(R.string.dept_principal));
        addGroup(getResources().getString(R.string.dept_member));
        //填充空数据
        for (int i = 0; i < mGroupDatas.size(); i++) {
            mChildDatas.add(new ArrayList<DepartmentEmployees>());
        }
        // 加载成员数据
        showProgressDialog(getResources().getString(R.string.loading));
        // The request is issued before the adapter exists, but its success callback calls
        // mDeptMemberAdapter.setDatas, so the adapter must be assigned by the time the response is
        // handled, as the next line does.
        loadMembers();
        mDeptMemberAdapter = new DeptMemberAdapter(this, mCurrDept.getName(), mGroupDatas, mChildDatas);
        mExpandableListView.setAdapter(mDeptMemberAdapter);
        //设置默认全展开效果
        for(int i = 0; i < mGroupDatas.size();i++){
            mExpandableListView.expandGroup(i);
        }
    }

    private void initEvents() {
        mBtnGoBack.setOnClickListener(this);
        mTvRight.setOnClickListener(this);
        // 设置事件监听
        mExpandableListView.setOnGroupClickListener(new OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        // Child clicks are consumed and do nothing; the only action on a member row is a long
        // press.
        mExpandableListView.setOnChildClickListener(new OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                    long id) {
                return true;
            }
        });
        mExpandableListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
              // The adapter is expected to store the group and child positions as view tags under
              // these two ids; a child position of -1 marks a row with no member behind it, so no
              // popup is shown.
              int groupPos = (int) view.getTag(R.id.list_item_dm_tv_title);
              int childPos = (int) view.getTag(R.id.list_item_dm_v_div);
              if(childPos != -1){
                  showDeletePop(groupPos, childPos, view);
              }
                // Returning false leaves the long press unconsumed, so other handlers still see
                // it.
                return false;
            }
        });
    }

    public void addGroup(String name) {
        mGroupDatas.add(name);
    }

    /**
     * @param groupPosition 当前组
     * @param child 要添加的子项
     */
    public void addChild(int groupPosition, DepartmentEmployees child) {
        // The list at groupPosition must already exist, because get throws for an index past the
        // end; initDatas and loadMembers seed one list per group for this reason.
        List<DepartmentEmployees> tmpList = mChildDatas.get(groupPosition);

        if (tmpList != null) {
            tmpList.add(child);
        } else {
            tmpList = new ArrayList<DepartmentEmployees>();
            tmpList.add(child);
        }
    }
    
    /**
     * 加载成员数据
     */
    private void loadMembers(){
        // Only a response with success true and resultCode 0 replaces the data; any other answer,
        // or a transport failure, shows the load error toast, which also closes the progress
        // dialog.
        mAdminRequestHelper.getDepartmentDetail(mSharedpreferences.getUserToken(this), mCurrDept.getId(), new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    if (jsonObject.getBoolean("success")) {
                        if (jsonObject.getInt("resultCode") == 0) {
                            String datasStr = jsonObject.getString("datas");
                            Datas datas = JsonUtilsLocal.fromJson(datasStr, Datas.class);
                            // Clearing and reseeding one list per group before splitting keeps a
                            // reload from appending the same employees a second time.
                            mChildDatas.clear();
                            for (int i = 0; i < mGroupDatas.size(); i++) {
                                mChildDatas.add(new ArrayList<DepartmentEmployees>());
                            }
                            splitDatas(datas);
                            mDeptMemberAdapter.setDatas(mGroupDatas, mChildDatas);
                            // isDel is set only by a successful delete, so the delete toast
                            // appears after the list already reflects the removal and is shown
                            // once.
                            if(isDel){
                                Toast.makeText(DeptMemberActivity.this, getResources().getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                                isDel = false;
                            }
                        } else {
                            showLoadErrMsg();
                        }
                    } else {
                        showLoadErrMsg();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after a JSONException too, so a malformed body still closes the spinner,
                // but without any toast.
                dismissProgressDialog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showLoadErrMsg();
            }
        });
    }

    /**
     * 拆分主 负责人与成员
     * @param datas
     */
    private void splitDatas(Datas datas){
        // A null or empty employee list leaves both groups as the empty lists seeded by the
        // caller.
        if(datas.getDepartmentEmployees() == null || datas.getDepartmentEmployees().size() <= 0){
            return;
        }
        for(int i = 0; i < datas.getDepartmentEmployees().size();i++){   
            // A leader value of 0 puts the employee in the member group (index 1); any other
            // value, such as 1, puts them in the principal group (index 0).
            if(datas.getDepartmentEmployees().get(i).getLeader() == 0){
                addChild(1, datas.getDepartmentEmployees().get(i));
            }else{
                addChild(0,  datas.getDepartmentEmployees().get(i));
            }
        }

    }
    
    /**
     * 设置角色
     * @param groupPosition
     * @param childPosition
     * @param currentRole 当前身份
     */
    public void setRole(int groupPosition, int childPosition, int currentRole){
        // Toggles the role: a currentRole of 0 sends "1" to make the person a principal, and any
        // other value, for example 1, sends "0" to make them an ordinary member.
        int isLeader = 0;
        if(currentRole == 0){
            isLeader = 1;
        }

        String authToken = mSharedpreferences.getUserToken(this);
        String departmentId = mCurrDept.getId();
        // The id is read from the child list at call time, so the positions must still match the
        // list the user acted on.
        String userInfoId = mChildDatas.get(groupPosition).get(childPosition).getUserBaseInfo().getId();
        // 显示加载等待框
        showProgressDialog(getResources().getString(R.string.saving));
        mAdminRequestHelper.updateLeader(authToken, departmentId, userInfoId, String.valueOf(isLeader), new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    if (jsonObject.getBoolean("success")) {
                        if (jsonObject.getInt("resultCode") == 0) {
                            // The saving dialog is not closed here; the reload's success callback
                            // closes it, so the spinner covers both the save and the refresh.
                            loadMembers();
                        } else {
                            showSaveErrMsg();
                        }
                    } else {
                        showSaveErrMsg();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showSaveErrMsg();
            }
        });
    }
    
    
    /**
     * 显示删除弹窗
     * @param groupPos
     * @param childPos
     * @param v
     */
    private void showDeletePop(final int groupPos, final int childPos, View v){
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent means the popup's own size arguments, not a parent layout,
        // decide its dimensions.
        View convertView = mLayoutInflater.inflate(R.layout.popup_delete, null);
        // Full width, and only as tall as the delete button.
        final PopupWindow popupWindow = new PopupWindow(convertView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        Button btnDelete = (Button)convertView.findViewById(R.id.btn_delete);
        btnDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popupWindow.dismiss();
                // The popup is closed before the confirm dialog opens so the two windows never
                // show together.
                showConfirmDialog(groupPos, childPos);
            }
        });
        
        // A background drawable is set so that outside touches can close the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int screenHeight = ScreenUtils.getScreenHeight(this);
        // With bottom gravity the y offset is measured up from the screen's bottom, so the popup's
        // bottom edge lands on the row's top edge; with a screen height of 1920 and the row's top
        // at 800, the offset is 1120 and the popup sits just above the row.
        popupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, screenHeight - location[1]);
    }
    
    
    /**
     * 删除联系人确认对话框
     * 
     * @param groupPos 被删除成员所在的组
     * @param childPos 被删除成员在组内的位置
     */
    private void showConfirmDialog(final int groupPos, final int childPos) {
        // The email input dialog layout is reused as a plain confirm box: its clear icon is hidden
        // and its edit field is disabled to act as the message text.
        final Dialog dialog = new Dialog(this, R.style.Translucent_NoTitle);
        Window window = dialog.getWindow();
        dialog.setContentView(R.layout.dialog_statement_email);
        TextView dialogTitle = (TextView) window.findViewById(R.id.dialog_title);
        ImageView clearText = (ImageView) window.findViewById(R.id.clear_text);
        clearText.setVisibility(View.GONE);
        // 设置提示标题
        dialogTitle.setText(getResources().getString(R.string.delete));
        // 设置输入框内容
        EditText editName = (EditText) window.findViewById(R.id.edit_email);
        editName.setEnabled(false);
        editName.setText("确定要删除这个联系人吗?");
        editName.setInputType(InputType.TYPE_CLASS_TEXT);
        TextView cancel = (TextView) window.findViewById(R.id.cancel);
        TextView confirm = (TextView) window.findViewById(R.id.confirm);
        // 设置点击事件
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        confirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
                deleteMember(groupPos, childPos);
            }
        });

        // Touching outside does not close the dialog, so the user must choose cancel or confirm.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void deleteMember(int groupPos, int childPos) {
        showProgressDialog(getResources().getString(R.string.deleting));
        String authToken = mSharedpreferences.getUserToken(this);
        boolean add = false;
        String departmentId =  mCurrDept.getId();
        // As in setRole, the member is looked up by position at the moment of confirmation.
        String userInfoIds = mChildDatas.get(groupPos).get(childPos).getUserBaseInfo().getId();
        // The false flag passed as add turns this shared update call into a removal of the given
        // user id from the department.
        mAdminRequestHelper.updateDeptMember(authToken, add, departmentId, userInfoIds, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    if (jsonObject.getBoolean("success")) {
                        if (jsonObject.getInt("resultCode") == 0) {
                            // Set before the reload so the caller is told to refresh even if the
                            // reload itself fails.
                            mIsRefresh = true;
                            // Read by the reload callback, which toasts delete_success once.
                            isDel = true;
                            //删除成功  刷新
                            loadMembers();
                        } else {
                            showDelErrMsg();
                        }
                    } else {
                        showDelErrMsg();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dismissProgressDialog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showDelErrMsg();
            }
        });
    }
    
    /**
     * 显示加载失败提示
     */
    private void showLoadErrMsg(){
        showErrMsg(getResources().getString(R.string.load_error));
    }
    
    /**
     * 显示保存失败提示
     */
    private void showSaveErrMsg(){
        showErrMsg(getResources().getString(R.string.save_error));
    }
    
    /**
     * 显示删除失败的提示
     */
    private void showDelErrMsg(){
        showErrMsg(getResources().getString(R.string.delete_error));
    }
    
    /**
     * 显示错误提示
     */
    private void showErrMsg(String msg){
        // Every error path goes through here, so each one also closes whatever progress dialog is
        // showing.
        dismissProgressDialog();
        Toast.makeText(DeptMemberActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back:
                setReturnValue();
                break;
            case R.id.menu_text:
                //添加部门成员
                Intent intent = new Intent(DeptMemberActivity.this, AddContactActivity.class);
                // Type 5 and the department id tell the add screen what to add to; request code
                // 250 is matched in onActivityResult.
                intent.putExtra("type", 5);
                intent.putExtra("departmentId", mCurrDept.getId());
                startActivityForResult(intent, 250);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request code 250 answered with result code 250 and a non-null intent is handled; a
        // missing "refresh" extra counts as true.
        if (250 == requestCode && 250 == resultCode && intent != null) {
            boolean refresh = intent.getBooleanExtra("refresh", true);
            if(refresh){
                // 显示加载等待框
                showProgressDialog(getResources().getString(R.string.loading));
                loadMembers();
                mIsRefresh = true;
            }
        }
    }

    private void setReturnValue(){
        // finish follows setResult so the result is set before the screen closes.
        Intent intent = new Intent();
        intent.putExtra("mIsRefresh", mIsRefresh);
        setResult(DATABACK_RESULT, intent);
        finish();
    }
    
    /** 监听返回按钮 **/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = false;
        // Only the first back key event is handled here, so a held key does not send the result
        // twice; repeats and other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setReturnValue();
            res = true;
        } else {
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mTvRight.setVisibility(View.GONE);
    }
    
}
