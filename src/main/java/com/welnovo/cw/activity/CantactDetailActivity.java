/*
 * Shows a contact's detail screen: a title bar whose back button closes the screen, a grid of role
 * options of which one is checked at a time, and a row that opens an approval-settings dialog.
 * onCreate sets the layout before initTitle and initView, since both look up views in it. The
 * roles list is shared by the grid's adapter and its item listener, which edits the checked flags
 * in place and then asks the adapter to redraw.
 */
package com.welnovo.cw.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnovo.cw.BaseActivity;
import com.welnovo.cw.R;
import com.welnovo.cw.adapter.ContactDetailAdapter;
import com.welnovo.cw.bean.InvitationOptionsBean;
import com.welnovo.cw.view.SetApprovalDialog;

import java.util.ArrayList;

/**
 * Handles its own clicks; onClick dispatches on the id of the tapped view.
 */
public class CantactDetailActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext;
    private Button goBack;
    private GridView contact_invitation_options;
    /**
     * Backing data for the role grid: the adapter is built from it and the item listener changes
     * its checked flags.
     */
    private ArrayList<InvitationOptionsBean> roles = new ArrayList<>();
    private ContactDetailAdapter adapter;
    private CheckBox subject_opened;
    private CheckBox loan_approval_opened;
    private CheckBox reimbursement_approval_opened;
    private EditText account_num;
    private EditText account_name;
    private EditText account_department;
    private EditText account_pwd;
    private LinearLayout rightMenu;
    private ImageButton rightBtn;
    private TextView title;
    private LinearLayout approvalClicked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_contact_detail);
        initTitle();
        initView();
    }

    private void initTitle() {
        goBack = (Button) findViewById(R.id.go_back);
        title = (TextView) findViewById(R.id.title);
        title.setText(getString(R.string.contact_detail));
        goBack.setOnClickListener(this);
        rightMenu = (LinearLayout) findViewById(R.id.right_menu);
        rightBtn = (ImageButton) findViewById(R.id.right_btn);
        // The right-hand button is shown with the dustbin image, and the whole right menu area is
        // made visible and clickable.
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setBackgroundResource(R.drawable.dustbin_btn_normal);
        rightMenu.setVisibility(View.VISIBLE);
        rightMenu.setOnClickListener(this);

    }

    private void initView() {
        approvalClicked = (LinearLayout) findViewById(R.id.approval_clicked);
        approvalClicked.setOnClickListener(this);
        contact_invitation_options = (GridView) findViewById(R.id.contact_invitation_options);
        // Index 0 matches no branch, so roles ends with three entries at grid positions 0, 1 and
        // 2: 员工 (checked at start), 会计 and 老板.
        for (int i = 0; i < 4; i++) {
            InvitationOptionsBean bean = new InvitationOptionsBean();
            if (i == 1) {
                bean.setName("员工");
                bean.setChecked(true);
                roles.add(bean);
            } else if (i == 2) {
                bean.setName("会计");
                roles.add(bean);
            } else if (i == 3) {
                bean.setName("老板");
                roles.add(bean);
            }
        }
        // Built only after roles is filled, so the grid starts with all three entries and the
        // first one checked.
        adapter = new ContactDetailAdapter(mContext, roles);
        contact_invitation_options.setAdapter(adapter);
        contact_invitation_options.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Single choice: clear every flag, then mark the tapped row. The grid position
                // indexes roles directly, so the adapter must show exactly this list in the same
                // order.
                for (int i = 0; i < roles.size(); i++) {
                    roles.get(i).setChecked(false);
                }
                roles.get(position).setChecked(true);
                // Without this call the grid keeps drawing the old checked state even though the
                // flags have changed.
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Back closes this screen and the approval row opens a new SetApprovalDialog on every tap;
        // any other id reaches default and does nothing.
        switch (v.getId()) {
            case R.id.go_back:
                finish();
                break;
            case R.id.approval_clicked:
                SetApprovalDialog dialog = new SetApprovalDialog(mContext);
                dialog.show();
                break;

            default:
                break;
        }
    }

}
