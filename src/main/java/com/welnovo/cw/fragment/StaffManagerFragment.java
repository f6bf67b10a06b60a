/*
 * Shows a staff list grouped by the first pinyin letter of each name, with a letter side bar for
 * jumping and a search box for filtering. Each resume, or a getList call, requests the employee
 * list over HTTP with the stored user token. convertData turns a successful reply into personList,
 * where every employee adds an initial-only row followed by a full row; PinyinComparator sorts the
 * rows and the adapter receives them. As the search text changes, filterData narrows personList by
 * name or pinyin. Taps open the detail or invitation screens, and the invitation button lives in
 * the host activity's title bar, so initView shows it and onDestroy hides it.
 */
package com.welnovo.cw.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welnovo.cw.R;
import com.welnovo.cw.activity.UDZInvitationOptionsActivity;
import com.welnovo.cw.activity.UDZStaffManagerDetailActivity;
import com.welnovo.cw.adapter.StaffManagerAdapter;
import com.welnovo.cw.http.utils.JsonUtils;
import com.welnovo.cw.net.UDaiZhangManagerHelper;
import com.welnovo.cw.response.UDaiZhangStaffManagerResponse;
import com.welnovo.cw.utils.CharacterParser;
import com.welnovo.cw.utils.Sharedpreferences;
import com.welnovo.cw.view.LetterSideBar;
import com.welnovo.cw.widget.DelSlideListView;
import com.welnovo.cw.widget.ListViewonSingleTapUpListenner;
import com.welnovo.cw.widget.OnDeleteListioner;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.Header;

/**
 * 员工管理界面
 */
public class StaffManagerFragment extends BaseFragment implements View.OnClickListener, OnDeleteListioner,
        ListViewonSingleTapUpListenner, DialogInterface.OnCancelListener {

    private LetterSideBar mLetterSideBar;//联系人右侧字母列
    private TextView staff_dialog;//字母列TextView
    private EditText mSearchEditor;//搜索联系人EditText
    private DelSlideListView staffList;//员工
    /**
     * Holds the pinyin from the last name convertData parsed.
     */
    String pinyin;
    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser mParser;
    private UDaiZhangManagerHelper helper;
    private ArrayList<UDaiZhangStaffManagerResponse.Datas> datas;
    private UDaiZhangStaffManagerResponse response;
    /**
     * Set to this fragment in onCreateView.
     */
    public StaffManagerFragment getInstance;
    private StaffManagerAdapter adapter;
    private Sharedpreferences shared;
    private String token;
    private LinearLayout rightMenu;
    private TextView rightText;
    /**
     * Search filters sent with every employee-list request; nothing in this class assigns them, so
     * each request sends two empty strings.
     */
    private String name = "", mobile = "";
    // 联系人列表
    private ArrayList<UDaiZhangStaffManagerResponse.Datas> personList = new ArrayList<UDaiZhangStaffManagerResponse.Datas>();
    /**
     * Current group letter. As a field it keeps its last value between entries, so an entry whose
     * name is null or empty takes the previous entry's letter, or "#" if none came before.
     */
    String sortString = "#";
    /**
     * Stores the ID passed by the list's delete callback.
     */
    int delID = 0;
    ArrayList<UDaiZhangStaffManagerResponse.Datas> arrayList = new ArrayList<UDaiZhangStaffManagerResponse.Datas>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_staff_manager, null);
        getInstance = this;
        shared = new Sharedpreferences();
        // The token is read once per view creation and reused by every list request and by the
        // adapter.
        token = shared.getUserToken(getActivity());
        mParser = CharacterParser.getInstance();
        // initView must run before initEvents, which attaches listeners to the side bar and search
        // box that initView looks up, and before onResume, which fills the adapter.
        initView(view);
        initEvents();
        return view;
    }

    @Override
    public void onResume() {
        // Fetches the list again each time the fragment returns to the foreground, for example
        // after the detail screen closes.
        initData();
        super.onResume();
    }

    /**
     * Public way to reload the list from outside the fragment; it does the same work as a resume.
     */
    public void getList() {
        initData();
    }

    private void initData() {
        showProgressDialog(getString(R.string.loading));
        helper = UDaiZhangManagerHelper.getInstance();
        // The request runs asynchronously, and both callbacks dismiss the progress dialog shown
        // above.
        helper.getEmployeeList(token, name, mobile, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
                dismissProgressDialog();
                datas = new ArrayList<UDaiZhangStaffManagerResponse.Datas>();
                response = new UDaiZhangStaffManagerResponse();
                response = JsonUtils.fromJson(responseString, UDaiZhangStaffManagerResponse.class);
                // Only a reply with success set and result code 0 replaces the list; any other
                // reply shows the server's message and leaves the current rows as they are.
                if (response.isSuccess() && response.getResultCode() == 0) {
                    datas.clear();
                    datas = response.getDatas();
                    convertData(datas);
                } else {
                    Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                dismissProgressDialog();
                Toast.makeText(getActivity(), getString(R.string.response_field), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds two rows per employee. The first, `beans`, carries only the group initial and no user
     * info; the second, `bean`, carries the initial, customer count and a copy of the user info.
     * The item click handler ignores rows without user info, so only the second row of each pair
     * opens a detail screen. Three employees give six rows before sorting.
     */
    private void convertData(ArrayList<UDaiZhangStaffManagerResponse.Datas> list) {
        ArrayList<UDaiZhangStaffManagerResponse.Datas> persons = new ArrayList<UDaiZhangStaffManagerResponse.Datas>();
        for (int i = 0; i < list.size(); i++) {
            UDaiZhangStaffManagerResponse.Datas bean = response.new Datas();
            UDaiZhangStaffManagerResponse.Datas beans = response.new Datas();
            // The initial is the first character of the name's pinyin, upper-cased.
            if (list.get(i).getUserBaseInfo().getName() != null && !"".equals(list.get(i).getUserBaseInfo().getName())) {
                pinyin = mParser.parse(list.get(i).getUserBaseInfo().getName(), true);
                sortString = pinyin.substring(0, 1).toUpperCase();
            }
            // Any initial outside A–Z, for example a pinyin that starts with a digit, is grouped
            // under "#".
            if (!sortString.matches("[A-Z]")) {
                UDaiZhangStaffManagerResponse.UserBaseInfo info = response.new UserBaseInfo();
                beans.setInitial("#");
                info.setName(list.get(i).getUserBaseInfo().getName());
                persons.add(beans);
                info.setIconUrl(list.get(i).getUserBaseInfo().getIconUrl());
                info.setId(list.get(i).getUserBaseInfo().getId());
                info.setMobile(list.get(i).getUserBaseInfo().getMobile());
                info.setRole(list.get(i).getUserBaseInfo().getRole());
                bean.setInitial("#");
                bean.setCustomerCount(list.get(i).getCustomerCount());
                bean.setUserBaseInfo(info);
                persons.add(bean);
            } else {
                UDaiZhangStaffManagerResponse.UserBaseInfo info = response.new UserBaseInfo();
                beans.setInitial(sortString.toUpperCase());
                info.setName(list.get(i).getUserBaseInfo().getName());
                persons.add(beans);
                info.setAuthorities(list.get(i).getUserBaseInfo().getAuthorities());
                info.setIconUrl(list.get(i).getUserBaseInfo().getIconUrl());
                info.setId(list.get(i).getUserBaseInfo().getId());
                info.setMobile(list.get(i).getUserBaseInfo().getMobile());
                info.setRole(list.get(i).getUserBaseInfo().getRole());
                bean.setInitial(sortString.toUpperCase());
                bean.setCustomerCount(list.get(i).getCustomerCount());
                bean.setUserBaseInfo(info);
                persons.add(bean);
            }
        }
        // Refilled in place, so the adapter and filterData see the new rows through the same
        // object.
        personList.clear();
        personList.addAll(persons);
        // Collections.sort is stable, and PinyinComparator returns 0 for equal initials. Rows
        // sharing a letter therefore keep their server order, and each initial-only row stays
        // directly before its employee row: A-only, Anna, A-only, Alan, then the B rows, with "#"
        // rows last.
        Collections.sort(personList, new PinyinComparator());
        adapter.setData(personList, token);
        adapter.notifyDataSetChanged();
    }

    /**
     * 初始化控件
     */
    private void initView(View view) {
        // right_menu and right_text belong to the host activity, not this fragment's view, so they
        // are looked up through getActivity() and hidden again in onDestroy.
        rightMenu = (LinearLayout) getActivity().findViewById(R.id.right_menu);
        rightMenu.setVisibility(View.VISIBLE);
        rightText = (TextView) getActivity().findViewById(R.id.right_text);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(getString(R.string.invitation));
        rightMenu.setOnClickListener(this);
        mSearchEditor = (EditText) view.findViewById(R.id.staff_search);
        staffList = (DelSlideListView) view.findViewById(R.id.staffList);
        mLetterSideBar = (LetterSideBar) view.findViewById(R.id.select_staff_sidebar);
        staff_dialog = (TextView) view.findViewById(R.id.contact_dialog);
        // The side bar shows the touched letter in this TextView.
        mLetterSideBar.setTextView(staff_dialog);
        // This single adapter is refilled by convertData and filterData, never recreated.
        adapter = new StaffManagerAdapter(getActivity(), this, 0);
        staffList.setAdapter(adapter);
        staffList.setDeleteListioner(this);
        staffList.setSingleTapUpListenner(this);
        staffList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Initial-only rows have no user info, so tapping them does nothing; every other
                // row opens the detail screen with the employee's id.
                if (adapter.getData().get(position).getUserBaseInfo() != null && !"".equals(adapter.getData().get(position).getUserBaseInfo())) {
                    Intent intent = new Intent(getActivity(), UDZStaffManagerDetailActivity.class);
                    intent.putExtra("id", adapter.getData().get(position).getUserBaseInfo().getId());
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 初始化事件
     */

    private void initEvents() {
        mLetterSideBar.setOnTouchingLetterChangedListener(new LetterSideBar.OnTouchingLetterChangedListener() {
                                                              @Override
                                                              public void onTouchingLetterChanged(String s) {

                                                                  // -10 remains only when there is no adapter. A
                                                                  // lookup result of -1 is skipped, so the list does
                                                                  // not move.
                                                                  int position = -10;
                                                                  if (adapter != null) {
                                                                      position = adapter.getPositionForSection(s.charAt(0));
                                                                  }
                                                                  if (position != -1) {
                                                                      staffList.setSelection(position);
                                                                  }
                                                              }
                                                          }
        );

        mSearchEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke refilters the full list at once.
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

    /**
     * An empty filter shows personList itself. Otherwise a row matches if its name contains the
     * text, ignoring case, or its pinyin starts with it. For example, "li" matches a name
     * containing "Li" and a name whose pinyin begins with "LI". Rows without user info or a name,
     * that is the initial-only rows, are dropped whenever a filter is set.
     */
    private void filterData(String filterStr) {
        ArrayList<UDaiZhangStaffManagerResponse.Datas> filterDateList = new ArrayList<UDaiZhangStaffManagerResponse.Datas>();
        if (TextUtils.isEmpty(filterStr)) {
            // Same object as personList, so the sort below runs on personList in place, and
            // personList is already in comparator order.
            filterDateList = personList;
        } else {
            filterDateList.clear();
            for (UDaiZhangStaffManagerResponse.Datas beans : personList) {
                if (beans.getUserBaseInfo() != null && beans.getUserBaseInfo().getName() != null) {
                    String name = beans.getUserBaseInfo().getName();
                    if (name.toUpperCase().indexOf(
                            filterStr.toString().toUpperCase()) != -1
                            || mParser.parse(name, true).toUpperCase()
                            .startsWith(
                                    filterStr.toString().toUpperCase())) {
                        filterDateList.add(beans);
                    }
                }
            }
        }
        Collections.sort(filterDateList, new PinyinComparator());
        adapter.setData(filterDateList, token);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        // These title-bar views belong to the host activity and outlive this fragment, so they are
        // hidden here.
        rightMenu.setVisibility(View.GONE);
        rightText.setVisibility(View.GONE);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The title-bar invitation button opens the invitation options screen.
            case R.id.right_menu:
                Intent intent = new Intent(getActivity(), UDZInvitationOptionsActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Orders rows by initial: "@" first, then letters alphabetically, then "#" last. For example,
     * compare("#", "B") returns 1 and compare("B", "#") returns -1. Equal initials return 0, and a
     * null initial on o1 returns -1.
     */
    class PinyinComparator implements
            Comparator<UDaiZhangStaffManagerResponse.Datas> {

        @Override
        public int compare(UDaiZhangStaffManagerResponse.Datas o1, UDaiZhangStaffManagerResponse.Datas o2) {
            if (o1.getInitial() != null && o1.getInitial().equals(o2.getInitial())) return 0;
            if (o1.getInitial() != null && o2.getInitial() != null
                    && !o1.getInitial().equals("@") && !o2.getInitial().equals("#")) {
                if (!o1.getInitial().equals("#") && !o2.getInitial().equals("@"))
                    return o1.getInitial().compareTo(o2.getInitial());
                return 1;
            }
            return -1;
        }
    }

    @Override
    public void onBack() {
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    @Override
    public void onSingleTapUp() {

    }

    /**
     * Every row reports as deletable to the slide list view.
     */
    @Override
    public boolean isCandelete(int position) {
        return true;
    }

    @Override
    public void onDelete(int ID) {
        delID = ID;
    }
}
