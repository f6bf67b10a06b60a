package com.welnovo.cw.fragmnet;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welnovo.cw.R;
import com.welnovo.cw.activity.CantactDetailActivity;
import com.welnovo.cw.adapter.ContactAdapter;
import com.welnovo.cw.utils.CharacterParser;
import com.welnovo.cw.view.LetterSideBar;

public class ContactFragment extends BaseFragment implements View.OnClickListener {
    private ContactAdapter adapter;
    private EditText mSearchEditor;
    private ListView contactList;
    private TextView rightText;
    private LinearLayout rightMenu;
    private LetterSideBar mLetterSideBar;
    private TextView contact_dialog;
    private CharacterParser mParser;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_contact_list, null);
        initView(view);
        initData();
        return view;
    }

    private void initData() {
    }

    private void initView(View view) {
        // These views are looked up in the host activity's layout, not in this fragment's view.
        // The activity's content view must already contain right_menu and right_text when
        // onCreateView runs.
        rightMenu = (LinearLayout) getActivity().findViewById(R.id.right_menu);
        rightMenu.setVisibility(View.VISIBLE);
        rightText = (TextView) getActivity().findViewById(R.id.right_text);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(getString(R.string.invitation));
        rightMenu.setOnClickListener(this);

        mSearchEditor = (EditText) view.findViewById(R.id.contact_search);
        contactList = (ListView) view.findViewById(R.id.contactList);
        mLetterSideBar = (LetterSideBar) view.findViewById(R.id.select_reason_sidebar);
        contact_dialog = (TextView) view.findViewById(R.id.contact_dialog);
        // The side bar shows the touched letter in contact_dialog.
        mLetterSideBar.setTextView(contact_dialog);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_menu:
                // No extras are passed, so the detail screen always opens with its own default
                // role.
                Intent intent = new Intent(getActivity(), CantactDetailActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }

    }

}
