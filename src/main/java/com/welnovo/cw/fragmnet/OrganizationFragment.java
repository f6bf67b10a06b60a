/*
 * Shows the organisation's departments in a list, lets the user add a department through a dialog,
 * and opens a department's members on tap. mDatas is the shared state: loadDepartments clears and
 * refills it from the server, the adapter draws it, and the item listener reads the tapped row's
 * id and name from it. Adding a department sends only the name and, on success, reloads the whole
 * list from the server. buildTempDatas can append fixed sample rows to the same list.
 */
package com.welnovo.cw.fragmnet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welnovo.cw.R;
import com.welnovo.cw.fragment.BaseFragment;
import com.welnovo.cw.activity.DeptMemberActivity;
import com.welnovo.cw.adapter.OrganizationAdapter;
import com.welnovo.cw.bean.DepartmentBean;
import com.welnovo.cw.http.utils.JsonUtils;
import com.welnovo.cw.net.AdminRequestHelper;
import com.welnovo.cw.response.BaseJsonResponse;
import com.welnovo.cw.utils.Sharedpreferences;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class OrganizationFragment extends BaseFragment implements View.OnClickListener {
    private TextView mTvPreview, mTvAdd;
    private ListView mListView;
    private OrganizationAdapter mOrganizationAdapter;
    /**
     * Rows of the department list; refilled in place, so the adapter and the item listener keep
     * working on the same list object.
     */
    private List<TempOrg> mDatas;

    private Context mContext;
    private Activity mActivity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_organization, container, false);
        // Set before initDatas, because the first request reads the user token through mContext.
        this.mContext = mActivity = getActivity();

        initViews(view);
        initDatas();
        initEvents();
        return view;
    }

    private void initViews(View view) {
        mListView = (ListView) view.findViewById(R.id.organization_lv);
        mTvPreview = (TextView) view.findViewById(R.id.organization_btn_preview);
        mTvAdd = (TextView) view.findViewById(R.id.organization_btn_add);
    }

    private void initDatas() {
        // The adapter is given this same list, which loadDepartments fills from the server.
        mDatas = new ArrayList<TempOrg>();
        // loadDepartments only starts the request; its reply handler calls notifyDataSetChanged on
        // mOrganizationAdapter, which is assigned right below.
        loadDepartments();
        mOrganizationAdapter = new OrganizationAdapter(mContext, mDatas);
        mListView.setAdapter(mOrganizationAdapter);
    }

    private void initEvents() {
        mTvPreview.setOnClickListener(this);
        mTvAdd.setOnClickListener(this);
        // A row opens its department's members.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, DeptMemberActivity.class);
                // position is used as an index into mDatas; the row's id and name travel to the
                // members screen as a DepartmentBean under currDept.
                intent.putExtra("currDept", new DepartmentBean(mDatas.get(position).id, mDatas.get(position).name));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the add button has a case; a tap on the preview button reaches default and does
        // nothing.
        switch (v.getId()) {
            case R.id.organization_btn_add:
                showEditDialog();
                break;
            default:
                break;
        }
    }

    /**
     * 添加部门
     */
    private void showEditDialog() {
        // Reuses the email-statement dialog layout with its title changed to 添加部门; every call
        // builds a new dialog.
        final Dialog dialog = new Dialog(mContext, R.style.Translucent_NoTitle);
        dialog.setContentView(R.layout.dialog_statement_email);
        Window window = dialog.getWindow();
        final EditText etContent = (EditText) window.findViewById(R.id.edit_email);
        ImageView ivClear = (ImageView) window.findViewById(R.id.clear_text);
        TextView tvTop = (TextView) window.findViewById(R.id.dialog_title);
        tvTop.setText("添加部门");
        TextView tvCancel = (TextView) window.findViewById(R.id.cancel);
        TextView tvConfirm = (TextView) window.findViewById(R.id.confirm);
        ivClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                etContent.setText("");
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String content = etContent.getText().toString();
                // An empty name keeps the dialog open and shows a prompt; text made only of spaces
                // is not empty and is sent as a name.
                if (content == null || "".equals(content)) {
                    Toast.makeText(mContext, "请填写部门名称", Toast.LENGTH_SHORT).show();
                } else {
                    addDepartment(content);
                    // The dialog closes at once without waiting for the save, so a later failure
                    // shows up only as a toast.
                    dialog.cancel();
                }
            }
        });
        // Touches outside do not dismiss it; the cancel button and a confirm with a name do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void addDepartment(String deptName) {
        // Sends the name with the two preceding arguments null; on success the list is reloaded
        // from the server rather than updated locally.
        AdminRequestHelper.getInstance().saveOrUpdateDepartment(new Sharedpreferences().getUserToken(mContext), null,
                null, deptName, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        BaseJsonResponse response = JsonUtils.fromJson(responseString, BaseJsonResponse.class);
                        if (response.isSuccess()) {
                            loadDepartments();
                        } else {
                            Toast.makeText(mContext, response.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Toast.makeText(mContext, R.string.save_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 加载部门列表: the organisation's departments, all at the top level.
     */
    private void loadDepartments() {
        AdminRequestHelper.getInstance().getDepartmentList(new Sharedpreferences().getUserToken(mContext),
                new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        try {
                            JSONObject json = new JSONObject(responseString);
                            // optBoolean gives false when success is missing or not a boolean, so
                            // such replies take the message path.
                            if (!json.optBoolean("success")) {
                                Toast.makeText(mContext, json.optString("message"), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // datas is parsed as a JSON array of DepartmentBean; if it is absent,
                            // getString throws a JSONException, which is caught below.
                            List<DepartmentBean> departments = JsonUtils.fromJson(json.getString("datas"),
                                    new TypeToken<List<DepartmentBean>>() {
                                    }.getType());
                            // Cleared only after the reply has been accepted and datas parsed, so
                            // a rejected reply leaves the old rows on screen.
                            mDatas.clear();
                            for (DepartmentBean department : departments) {
                                TempOrg org = new TempOrg();
                                org.id = department.getId();
                                org.name = department.getName();
                                // Every row gets 无 as its upper department, and its urls stays
                                // null.
                                org.upperName = "无";
                                mDatas.add(org);
                            }
                            mOrganizationAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Toast.makeText(mContext, R.string.load_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Row model for the list: id and name come from DepartmentBean, upperName holds the parent's
     * name, and urls holds image addresses, which only buildTempDatas fills.
     */
    public class TempOrg {
        public String id;
        public String name;
        public String upperName;
        public String[] urls;
    }

    /**
     * Appends three fixed rows with ids 001 to 003, each with the same four image addresses; the
     * second and third name the first as their upper department. It neither clears mDatas nor
     * notifies the adapter.
     */
    public void buildTempDatas() {
        TempOrg to1 = new TempOrg();
        to1.id = "001";
        to1.name = "总经办";
        to1.upperName = "无";
        to1.urls = new String[4];
        to1.urls[0] = "http://img3.imgtn.bdimg.com/it/u=2492294872,3597060885&fm=21&gp=0.jpg";
        to1.urls[1] = "http://img4.imgtn.bdimg.com/it/u=1555744457,249922133&fm=23&gp=0.jpg";
        to1.urls[2] = "http://b.hiphotos.baidu.com/zhidao/wh%3D450%2C600/sign=38ecb37c54fbb2fb347e50167a7a0c92/d01373f082025aafc50dc5eafaedab64034f1ad7.jpg";
        to1.urls[3] = "http://img1.imgtn.bdimg.com/it/u=3125267872,1302414415&fm=21&gp=0.jpg";
        mDatas.add(to1);

        TempOrg to2 = new TempOrg();
        to2.id = "002";
        to2.name = "市场部";
        to2.upperName = "总经办";
        to2.urls = new String[4];
        to2.urls[0] = "http://img3.imgtn.bdimg.com/it/u=2492294872,3597060885&fm=21&gp=0.jpg";
        to2.urls[1] = "http://img4.imgtn.bdimg.com/it/u=1555744457,249922133&fm=23&gp=0.jpg";
        to2.urls[2] = "http://b.hiphotos.baidu.com/zhidao/wh%3D450%2C600/sign=38ecb37c54fbb2fb347e50167a7a0c92/d01373f082025aafc50dc5eafaedab64034f1ad7.jpg";
        to2.urls[3] = "http://img1.imgtn.bdimg.com/it/u=3125267872,1302414415&fm=21&gp=0.jpg";
        mDatas.add(to2);

        TempOrg to3 = new TempOrg();
        to3.id = "003";
        to3.name = "销售部";
        to3.upperName = "总经办";
        to3.urls = new String[4];
        to3.urls[0] = "http://img3.imgtn.bdimg.com/it/u=2492294872,3597060885&fm=21&gp=0.jpg";
        to3.urls[1] = "http://img4.imgtn.bdimg.com/it/u=1555744457,249922133&fm=23&gp=0.jpg";
        to3.urls[2] = "http://b.hiphotos.baidu.com/zhidao/wh%3D450%2C600/sign=38ecb37c54fbb2fb347e50167a7a0c92/d01373f082025aafc50dc5eafaedab64034f1ad7.jpg";
        to3.urls[3] = "http://img1.imgtn.bdimg.com/it/u=3125267872,1302414415&fm=21&gp=0.jpg";
        mDatas.add(to3);
    }

}
