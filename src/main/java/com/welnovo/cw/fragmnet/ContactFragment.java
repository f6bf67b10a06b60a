/*
 * Shows the contact list and puts an invite action in the host activity's title bar. onCreateView
 * builds the views first, since initData binds the adapter to contactList, and then requests the
 * contacts. The reply is turned into one flat list in which each contact is preceded by a header
 * row carrying its initial. That list is sorted by initial and handed to ContactAdapter. Tapping
 * the title bar's right menu opens CantactDetailActivity.
 */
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
import android.widget.Toast;

import com.welnovo.cw.R;
import com.welnovo.cw.fragment.BaseFragment;
import com.welnovo.cw.activity.CantactDetailActivity;
import com.welnovo.cw.adapter.ContactAdapter;
import com.welnovo.cw.http.utils.JsonUtils;
import com.welnovo.cw.net.ContactRequestHelper;
import com.welnovo.cw.response.ContactListResponse;
import com.welnovo.cw.utils.CharacterParser;
import com.welnovo.cw.utils.Sharedpreferences;
import com.welnovo.cw.view.LetterSideBar;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.Header;

public class ContactFragment extends BaseFragment implements View.OnClickListener {
    private ContactAdapter adapter;
    private EditText mSearchEditor;
    private ListView contactList;
    private TextView rightText;
    private LinearLayout rightMenu;
    private LetterSideBar mLetterSideBar;
    private TextView contact_dialog;
    /**
     * Turns a contact name into the text whose first character becomes the contact's initial.
     */
    private CharacterParser mParser;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_contact_list, null);
        initView(view);
        initData();
        return view;
    }

    /**
     * 加载联系人: each contact under a header of its initial (the first letter of its pinyin, "#"
     * for any other), the letters in order and "#" last.
     */
    private void initData() {
        mParser = CharacterParser.getInstance();
        // Attached before the request starts, so the list stays empty until setData is called with
        // the reply.
        adapter = new ContactAdapter(getActivity(), 0);
        contactList.setAdapter(adapter);
        ContactRequestHelper.getInstance().getContactList(new Sharedpreferences().getUserToken(getActivity()),
                new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        ContactListResponse response = JsonUtils.fromJson(responseString, ContactListResponse.class);
                        // A rejected reply, or one without datas, only shows the server message,
                        // and the list keeps what it had.
                        if (!response.isSuccess() || response.getDatas() == null) {
                            Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        ArrayList<ContactListResponse.Datas> list = new ArrayList<ContactListResponse.Datas>();
                        for (ContactListResponse.Datas contact : response.getDatas()) {
                            // Example: a name whose parsed text starts with l gives L; one
                            // starting with a digit gives 3, which fails [A-Z] and is stored as #.
                            String initial = mParser.parse(contact.getName(), true).substring(0, 1).toUpperCase();
                            contact.setInitial(initial.matches("[A-Z]") ? initial : "#");
                            // A header row is a Datas created on this response with only its
                            // initial set; one is added per contact, directly before it.
                            ContactListResponse.Datas header = response.new Datas();
                            header.setInitial(contact.getInitial());
                            list.add(header);
                            list.add(contact);
                        }
                        // Collections.sort is stable, so among entries with the same initial the
                        // input order survives and each header stays directly ahead of its
                        // contact. Two contacts under A stay as header, contact, header, contact.
                        Collections.sort(list, new Comparator<ContactListResponse.Datas>() {
                            @Override
                            public int compare(ContactListResponse.Datas o1, ContactListResponse.Datas o2) {
                                // Mapping # to [ moves # after Z, because [ directly follows Z in
                                // ASCII; the order is therefore A < B < … < Z < #.
                                return o1.getInitial().replace("#", "[").compareTo(o2.getInitial().replace("#", "["));
                            }
                        });
                        adapter.setData(list);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // On a network failure the adapter keeps its empty or earlier data.
                        Toast.makeText(getActivity(), R.string.load_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void initView(View view) {
        // right_menu and right_text are looked up in the host activity rather than in this
        // fragment's view, so the activity's layout must contain them.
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
        mLetterSideBar.setTextView(contact_dialog);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_menu:
                // Opens the detail screen with no extras.
                Intent intent = new Intent(getActivity(), CantactDetailActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }

    }

}
