/*
 * Runs the home screen: a paged pull-to-refresh list filled from the home-page request, a title
 * that drops down a list of account sets (organisations) to switch to, and a bottom bar that
 * generates reports or opens the voucher-entry menu. onCreateView wires the views, seeds the list
 * with one blank bean and attaches listeners, and onResume then reloads page 1. The login data
 * stored in Sharedpreferences sets the title, the request token, the product filter and whether
 * the bottom bar shows, and it is rewritten when another account set is picked. The isOpen flag
 * and the popup dismiss listeners keep the title arrow and overlay layers matched to whichever
 * menu is showing.
 */
package com.welnovo.cw.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.welnovo.cw.R;
import com.welnovo.cw.activity.EditAddBasicActivity;
import com.welnovo.cw.activity.LoginActivity;
import com.welnovo.cw.activity.SelectSummaryActivity;
import com.welnovo.cw.activity.StatementsActivity;
import com.welnovo.cw.adapter.HomeAdapter;
import com.welnovo.cw.bean.BasicUserInfoBean;
import com.welnovo.cw.bean.HomeDataBean;
import com.welnovo.cw.http.utils.JsonUtils;
import com.welnovo.cw.http.utils.JsonUtilsLocal;
import com.welnovo.cw.net.AccountVoucherRequestHelper;
import com.welnovo.cw.net.HomeRequestHelper;
import com.welnovo.cw.net.PersonalRequestHelper;
import com.welnovo.cw.pulltorefresh.library.PullToRefreshBase;
import com.welnovo.cw.pulltorefresh.library.PullToRefreshBase.Mode;
import com.welnovo.cw.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.welnovo.cw.pulltorefresh.library.PullToRefreshListView;
import com.welnovo.cw.response.BaseStringResponse;
import com.welnovo.cw.response.HomePageResponse;
import com.welnovo.cw.utils.Sharedpreferences;
import com.welnovo.cw.view.DigestClassifyPopupWindow;
import com.welnovo.cw.view.ZTPopupWindow;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

@SuppressLint("InflateParams")
public class HomePageFragment extends BaseFragment {
    /**
     * Both this and mActivity are set to getActivity() in onCreateView and serve requests, toasts
     * and resource lookups.
     */
    private Context mContext;
    private Activity mActivity;

    /**
     * True for a pull-down (page 1) and false for a pull-up; loadHomeData's success handler reads
     * it to choose between replacing the rows and appending to them.
     */
    private boolean mIsRefresh = true;

    // 顶部"title"
    private TextView mTitle;
    // 首页遮罩层
    private RelativeLayout mHomeLayer_0;
    // 详情页遮罩层
    private RelativeLayout mHomeLayer_1;
    // 网络请求
    private HomeRequestHelper mHomeRequestHelper;
    /**
     * Singleton used to list account sets (ShowZT) and to switch to one (onItemClick).
     */
    private PersonalRequestHelper mPersonHelper;
    // 首页listView
    private PullToRefreshListView mPullToRefreshListView;
    // 首页Data数据集合
    private List<HomeDataBean> mHomeDatas;
    // 首页adapter
    private HomeAdapter mHomeAdapter;
    // 分页数据
    private int pageIndex = 1;

    // 账套模块
    private ZTPopupWindow mTopMenu;
    /**
     * Filled by ShowZT's response and handed to ZTPopupWindow, so a row position in the drop-down
     * indexes this list in onItemClick.
     */
    private ArrayList<BasicUserInfoBean.Organization> mZTLists;

    // SharedPreferences
    private Sharedpreferences mSharedpreferences;

    // 底部工具条
    private LinearLayout mBottomBar;
    // 摘要分类菜单
    private DigestClassifyPopupWindow mBottomMenu;
    /**
     * imgs, txts and data are rebuilt on every add-voucher click; imgs and txts are parallel, so
     * index i of each forms menu item i.
     */
    private int[] imgs;
    private String[] txts;
    private List<Map<String, Object>> data;

    //生成报表
    private Button mCreateReportBtn;
    //添加凭证
    private Button mAddProofBtn;

    /**
     * Created by showZTGuide and dismissed by the btn_add_zt branch of clickListener.
     */
    private PopupWindow mZTGuidePopWindow;
    
    private boolean mIsShowGuide = false;

    /**
     * Product filter sent with the home request: empty for the accounting role, "UDZ" for the
     * admin role, and left at its previous value when neither role flag is 1.
     */
    private String product = "";
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null root, which is why InflateParams is suppressed; the layout's root
        // params are not resolved against container.
        View view = inflater.inflate(R.layout.fragment_home_page, null);
        mContext = mActivity = getActivity();
        mPersonHelper = PersonalRequestHelper.getInstance();
        // Created only once per fragment instance, so a recreated view reuses the same helper.
        if(mSharedpreferences == null){
        	mSharedpreferences = new Sharedpreferences();
        }
        mHomeRequestHelper = HomeRequestHelper.getInstance();
        
        // initViews must come first because initDatas and initEvents both use the views it looks
        // up.
        initViews(view);
        initDatas();
        initEvents();
        return view;
    }
    
    /**
     * Shows guide_layout as a full-screen popup over the activity's rl_parent, with the
     * account-set guide image and an add button whose click goes to the shared clickListener.
     */
    private void showZTGuide(){
    	LayoutInflater inflater = (LayoutInflater)mContext.getSystemService
				(mContext.LAYOUT_INFLATER_SERVICE);
		View viewPopWindow = inflater.inflate(R.layout.guide_layout,null,false);
		viewPopWindow.setAlpha(70);
		Button btnAddZT = (Button) viewPopWindow.findViewById(R.id.btn_add_zt);
		LinearLayout llGuide = (LinearLayout) viewPopWindow.findViewById(R.id.ll_zt_guide);
		RelativeLayout rlParent = (RelativeLayout) viewPopWindow.findViewById(R.id.rl_guide_parent);
		llGuide.setVisibility(View.VISIBLE);
		rlParent.setBackgroundResource(R.drawable.guide_zt);
		btnAddZT.setOnClickListener(new clickListener());
		// Touchable but not focusable, and outside touches do not close it; in this class it is
		// dismissed only by the btn_add_zt handler.
		mZTGuidePopWindow = new PopupWindow(viewPopWindow,LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT,false);
		mZTGuidePopWindow.setBackgroundDrawable(new BitmapDrawable());
		mZTGuidePopWindow.setTouchable(true);
		mZTGuidePopWindow.setFocusable(false);
		btnAddZT.setFocusable(true);
		mZTGuidePopWindow.setOutsideTouchable(false);
		// Anchored to a view of the activity, so the activity layout must already be attached when
		// this runs.
		mZTGuidePopWindow.showAtLocation((View) getActivity().findViewById(R.id.rl_parent), Gravity.TOP, 0, 0);
    }

    @Override
    public void onResume() {
        // Without stored login data initDatas has already sent the user to LoginActivity, so there
        // is nothing to load.
        if (mSharedpreferences.getDatas(mContext) == null) {
            super.onResume();
            return;
        }
        // The dialog is dismissed by loadHomeData's handler, which dismisses it on success, server
        // error and network failure alike.
        showProgressDialog(getString(R.string.loading));
        String orgName = getString(R.string.homepage);
        if (mSharedpreferences.getDatas(mContext) != null) {
            // Without an organisation the title keeps the generic homepage string.
            if (mSharedpreferences.getDatas(mContext).getOrganization() != null) {
                orgName = mSharedpreferences.getDatas(mContext).getOrganization().getOrgName();
            }
            mTitle.setText(orgName);
        }
        // Back on the home screen the feed starts again at page 1, as a pull-down does.
        refreshListener.onPullDownToRefresh(mPullToRefreshListView);
        // An accounting role shows the bar and an admin role hides it; if neither flag is 1 the
        // bar keeps its current visibility.
        if (mSharedpreferences.getDatas(mContext).getUserInfo().getRole().getAccounting() == 1) {
            mBottomBar.setVisibility(View.VISIBLE);
        } else if (mSharedpreferences.getDatas(mContext).getUserInfo().getRole().getAdmin() == 1) {
            mBottomBar.setVisibility(View.GONE);
        }
        super.onResume();
    }

    /**
     * 控件初始化
     *
     * @param view
     */
    private void initViews(View view) {
        // mTitle and mHomeLayer_1 come from the hosting activity's layout, not this fragment's
        // view, so that layout must contain title and main_layer.
        mTitle = (TextView) getActivity().findViewById(R.id.title);
        mHomeLayer_0 = (RelativeLayout) view.findViewById(R.id.home_layer);
        mHomeLayer_1 = (RelativeLayout) getActivity().findViewById(R.id.main_layer);
        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.home_list);
        // BOTH enables pull-down (reload from page 1) and pull-up (next page), both handled by
        // refreshListener.
        mPullToRefreshListView.setMode(Mode.BOTH);
        // 底部工具条
        mBottomBar = (LinearLayout) view.findViewById(R.id.home_bottom_bar);
        //生成报表按钮
        mCreateReportBtn = (Button) view.findViewById(R.id.home_create_report_btn);
        //添加凭证按钮
        mAddProofBtn = (Button) view.findViewById(R.id.home_add_proof_btn);
    }

    /**
     * 数据初始化
     */
    private void initDatas() {
        // If no login data is stored, getDatas returns null and getOrganization throws; the catch
        // then sends the user to LoginActivity and finishes the host activity, which onResume's
        // early return relies on.
        try {
            String orgName = getString(R.string.homepage);
            if (mSharedpreferences.getDatas(mContext).getOrganization() != null) {
                orgName = mSharedpreferences.getDatas(mContext).getOrganization().getOrgName();
            }
            mTitle.setText(orgName);
            mHomeDatas = new ArrayList<HomeDataBean>();
            // The list always starts with one blank HomeDataBean; loadHomeData re-adds it whenever
            // it clears on refresh, so server rows follow from index 1.
            HomeDataBean bean = new HomeDataBean();
            mHomeDatas.add(bean);
            mHomeAdapter = new HomeAdapter(mContext, mHomeDatas, 0);
            mPullToRefreshListView.setAdapter(mHomeAdapter);
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent(mContext, LoginActivity.class);
            startActivity(intent);
            getActivity().finish();
        }
    }

    /**
     * 事件初始化
     */
    private void initEvents() {
        // The same listener object is also called directly by onResume and after an account-set
        // switch to force a reload from page 1.
        mPullToRefreshListView.setOnRefreshListener(refreshListener);
        // clickListener holds no fields, so separate instances behave alike and dispatch only on
        // the view id.
        mTitle.setOnClickListener(new clickListener());
        mCreateReportBtn.setOnClickListener(new clickListener());
        mAddProofBtn.setOnClickListener(new clickListener());
    }

    private OnRefreshListener2<ListView> refreshListener = new OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Reset before loadHomeData reads pageIndex, so a pull-down always asks for page 1.
            pageIndex = 1;
            mIsRefresh = true;
            loadHomeData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            mIsRefresh = false;
            // Incremented before the request: after page 1, successive pull-ups ask for pages 2, 3
            // and so on. An empty or failed page leaves the counter advanced.
            pageIndex++;
            loadHomeData();
        }
    };

    /**
     * 请求网络数据
     */
    public void loadHomeData() {
        // Sends the token, product filter and current pageIndex; non-empty results replace or
        // extend mHomeDatas according to mIsRefresh, and every branch ends the refresh animation
        // and dismisses the progress dialog.
        if (mSharedpreferences.getDatas(mContext).getUserInfo().getRole().getAccounting() == 1) {
            product = "";
        } else if (mSharedpreferences.getDatas(mContext).getUserInfo().getRole().getAdmin() == 1) {
            product = "UDZ";
        }
        mHomeRequestHelper.getHomePage(mSharedpreferences.getUserToken(mContext), product, pageIndex,
                new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, String arg2) {
                        // The parsed response is used without a null check.
                        HomePageResponse response = JsonUtils.fromJson(arg2, HomePageResponse.class);
                        if (response.isSuccess()) {
                            // An empty page leaves the rows as they were, including on a pull-down
                            // refresh.
                            if (response.getDatas() != null && response.getDatas().size() > 0) {
                                if (mIsRefresh) {
                                    // Clearing and re-adding the blank bean keeps index 0 as the
                                    // blank entry after a refresh.
                                    mHomeDatas.clear();
                                    HomeDataBean bean = new HomeDataBean();
                                    mHomeDatas.add(bean);
                                }
                                mHomeDatas.addAll(response.getDatas());
                                mHomeAdapter.setHomeDatas(mHomeDatas);
                            }
                            mPullToRefreshListView.onRefreshComplete();
                            dismissProgressDialog();
                        } else {
                            String message = response.getMessage();
                            // Concatenating "" turns a null message into the text "null" instead
                            // of passing null to the toast.
                            Toast.makeText(mContext, message + "", Toast.LENGTH_SHORT).show();
                            mPullToRefreshListView.onRefreshComplete();
                            dismissProgressDialog();
                        }
                    }

                    @Override
                    public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                        // A network failure shows no message; it only stops the spinner and the
                        // dialog and leaves the rows unchanged.
                        mPullToRefreshListView.onRefreshComplete();
                        dismissProgressDialog();
                    }
                });

    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // mTitle belongs to the activity's layout, so its arrow icon and tap handling are cleared
        // when this fragment is destroyed.
        mTitle.setCompoundDrawables(null, null, null, null);
        mTitle.setClickable(false);
        super.onDestroy();
    }

    /**
     * A single handler for view clicks (dispatched on view id), account-set row clicks and row
     * long presses.
     */
    class clickListener implements OnClickListener, OnItemClickListener, OnItemLongClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title:
                    // isOpen becomes true as soon as the list request is sent, before the menu
                    // appears; showTopMenu's dismiss listener sets it back to false.
                    if (isOpen) {
                        Drawable drawable = mActivity.getResources().getDrawable(R.drawable.arrow_down_titile);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        mTitle.setCompoundDrawables(null, null, drawable, null);
                        if (mTopMenu != null) {
                            mTopMenu.dismiss();
                        }
                        isOpen = false;
                    } else {
                        ShowZT();
                        isOpen = true;
                    }
                    break;
                case R.id.home_create_report_btn:
                    // Reports are generated only when the stored IsBalance value is 0; any other
                    // value shows the not_isBalance toast and sends nothing.
                    if (mSharedpreferences.ReadIsBalance(mContext) == 0) {
                        showProgressDialog("正在生成报表，请稍候...");
                        // The button stays disabled until a response arrives, so repeated taps
                        // cannot send duplicate requests; both handlers re-enable it.
                        mCreateReportBtn.setClickable(false);
                        mHomeRequestHelper.getGenerate(mSharedpreferences.getUserToken(mContext), new TextHttpResponseHandler() {

                            @Override
                            public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                                Toast.makeText(mContext, getString(R.string.statements_failed), Toast.LENGTH_SHORT).show();
                                dismissProgressDialog();
                                mCreateReportBtn.setClickable(true);
                            }

                            @Override
                            public void onSuccess(int arg0, Header[] arg1, String arg2) {
                                BaseStringResponse response = new BaseStringResponse();
                                response = JsonUtils.fromJson(arg2, BaseStringResponse.class);
                                if (response.isSuccess()) {
                                    Toast.makeText(mContext, getString(R.string.statements_complete), Toast.LENGTH_SHORT).show();
                                    // After a successful generation getTimeStatus fetches the
                                    // report end date and opens StatementsActivity.
                                    getTimeStatus();
                                } else {
                                    Toast.makeText(mContext, response.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                                dismissProgressDialog();
                                mCreateReportBtn.setClickable(true);
                            }
                        });
                    } else {
                        Toast.makeText(mContext, getString(R.string.not_isBalance), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.home_add_proof_btn:
                    //moren img
                    imgs = new int[]{R.drawable.digest_classify01_normal, R.drawable.digest_classify02_normal,
                            R.drawable.digest_classify03_normal, R.drawable.digest_classify04_normal,
                            R.drawable.digest_classify05_normal, R.drawable.digest_classify06_normal,
                            R.drawable.digest_classify07_normal, R.drawable.digest_classify08_normal,
                            R.drawable.digest_classify09_normal};
                    //弹窗底部menu item  txt
                    txts = new String[]{"资金往来", "存货资产", "主营兼营", "成本损益",
                            "薪酬福利", "税费附加", "筹资投资", "期末处理", "我的摘要"};

                    // Nine icons and nine labels give nine rows, each map keyed "img" and "txt" to
                    // match the SimpleAdapter's from array.
                    data = new ArrayList<Map<String, Object>>();
                    for (int i = 0; i < imgs.length; i++) {
                        Map<String, Object> item = new HashMap<String, Object>();
                        item.put("img", imgs[i]);
                        item.put("txt", txts[i]);
                        data.add(item);
                    }
                    SimpleAdapter sa = new SimpleAdapter(mContext, data, R.layout.home_bottom_menu_item,
                            new String[]{"img", "txt"}, new int[]{R.id.home_bottom_menu_item_img, R.id.home_bottom_menu_item_txt});

                    // A new popup is built on each click; a row click passes classify = position +
                    // 1, so the first row sends 1 and the ninth sends 9.
                    mBottomMenu = new DigestClassifyPopupWindow(mActivity, sa, new OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent(mContext, SelectSummaryActivity.class);
                            intent.putExtra("classify", position + 1);
                            intent.putExtra("skipType", 0);
                            startActivity(intent);
                        }
                    });
                    // The dismiss listener is attached right after showing; it hides main_layer,
                    // which is made visible below while the menu is open.
                    mBottomMenu.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                    mBottomMenu.setOnDismissListener(new OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            mHomeLayer_1.setVisibility(View.GONE);
                        }
                    });
                    mHomeLayer_1.setVisibility(View.VISIBLE);
                    break;
                case R.id.btn_add_zt:
                	// btn_add_zt lives in the guide popup, so mZTGuidePopWindow has already been
                	// created when this branch runs.
                	Intent intent = new Intent(mContext,EditAddBasicActivity.class);
            		intent.putExtra("title_type", "add");
            		mContext.startActivity(intent);
            		mZTGuidePopWindow.dismiss();
                	break;
                default:
                    break;
            }
        }

        /**
         * Shows a loading dialog, requests the report end date and opens StatementsActivity with
         * the same-month range; the dialog is closed first in both handlers.
         */
        private void getTimeStatus() {
            showProgressDialog(getString(R.string.loading));
            AccountVoucherRequestHelper helper = AccountVoucherRequestHelper
                    .getInstance();
            helper.getTimeStatus(mSharedpreferences.getUserToken(mContext),
                    new TextHttpResponseHandler() {

                        @Override
                        public void onFailure(int arg0, Header[] arg1,
                                              String arg2, Throwable arg3) {
                            dismissProgressDialog();
                            Toast.makeText(mContext,getString(R.string.response_field), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(int arg0, Header[] arg1,
                                              String arg2) {
                            dismissProgressDialog();
                            BaseStringResponse bsr = new BaseStringResponse();
                            bsr = JsonUtils.fromJson(arg2,
                                    BaseStringResponse.class);
                            if (bsr.isSuccess()) {
                                // endDate needs at least two characters or substring throws; for a
                                // value ending in "30", startTime keeps everything before those
                                // two characters and ends in "01".
                                String endDate = bsr.getData();
                                // 报表从结束日期所在月的1号开始
                                String startTime = endDate.substring(0,
                                        endDate.length() - 2);
                                startTime += "01";

                                Intent intent = new Intent(getActivity(),
                                        StatementsActivity.class);
                                intent.putExtra("dateType", 4);
                                intent.putExtra("startTime", startTime);
                                intent.putExtra("endTime", endDate);
                                startActivity(intent);
                            } else {
                                Toast.makeText(mContext, bsr.getMessage(),
                                        Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
        }

        /**
         * position indexes mZTLists, which built the drop-down's rows; the menu is dismissed right
         * after the request is sent, without waiting for the answer.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            showProgressDialog(getString(R.string.loading));
            mPersonHelper.selectZT(mSharedpreferences.getUserToken(mContext),
                    mZTLists.get(position).getId(), new TextHttpResponseHandler() {

                        @Override
                        public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                            Toast.makeText(getActivity(), getString(R.string.select_zt_failed), Toast.LENGTH_SHORT).show();
                            dismissProgressDialog();
                        }

                        @Override
                        public void onSuccess(int arg0, Header[] arg1, String arg2) {
                            BaseStringResponse response = new BaseStringResponse();
                            response = JsonUtils.fromJson(arg2, BaseStringResponse.class);
                            if (response.isSuccess()) {
                                // The data field is itself a JSON string, parsed a second time
                                // into Datas.
                                BaseStringResponse.Datas datas = JsonUtilsLocal.fromJson(response.getData(), BaseStringResponse.Datas.class);
                                // The stored OriginalUnit is copied onto the new data so it
                                // survives the overwrite below.
                                datas.setOriginalUnit(mSharedpreferences.getDatas(mContext).getOriginalUnit());
                                mTitle.setText(datas.getOrganization().getOrgName());
                                String userId = datas.getUserInfo().getId();
                                String mobile = datas.getUserInfo().getMobile();
                                String token = datas.getUserToken();
                                mSharedpreferences.WriteSharedPreferences(getActivity(), mobile, userId, token, datas);
                                // The success branch does not dismiss the dialog itself. The
                                // loadHomeData response dismisses the dialog shown at the start of
                                // this click. It runs after the write, so it sends the new token,
                                // and from page 1, so the new organisation's rows replace the old.
                                refreshListener.onPullDownToRefresh(mPullToRefreshListView);

                                // Stored per organisation, so the report button's IsBalance check
                                // uses the newly selected account set.
                                mSharedpreferences.writeIsBalance(mContext, datas.getOrganization().getIsBalance());
                                // The side menu is refreshed through LeftFragment's static
                                // getInstance reference; for accounting roles its subject status
                                // is reloaded as well.
                                LeftFragment.getInstance.onResume();
                                // Reads the data just written, so the bottom bar follows the role
                                // held in the new account set.
                                if (mSharedpreferences.getDatas(mContext).getUserInfo().getRole().getAccounting() == 1) {
                                    LeftFragment.getInstance.getSubjectStatus();
                                    mBottomBar.setVisibility(View.VISIBLE);
                                } else if (mSharedpreferences.getDatas(mContext).getUserInfo().getRole().getAdmin() == 1) {
                                    mBottomBar.setVisibility(View.GONE);
                                }
                            } else {
                                Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT).show();
                                dismissProgressDialog();
                            }
                        }
                    });
            mTopMenu.dismiss();
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Returning true consumes long presses, so they do nothing and do not also fire
            // onItemClick.
            return true;
        }
    }

    /**
     * 获取账套列表
     */
    private void ShowZT() {
        // Requests the account-set list; on success it stores the list and opens the drop-down,
        // and on failure only a toast appears and no menu opens.
        mPersonHelper.getZT(mSharedpreferences.getUserToken(mContext),
                new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(int arg0, Header[] arg1, String arg2,
                                          Throwable arg3) {
                        Log.e("errors:", "45613844");
                        Toast.makeText(mContext, getString(R.string.parameter_error), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, String arg2) {
                        BaseStringResponse response = new BaseStringResponse();
                        response = JsonUtils.fromJson(arg2, BaseStringResponse.class);
                        if (response.isSuccess()) {
                            // The anonymous TypeToken subclass keeps the generic
                            // ArrayList<Organization> type at runtime so the JSON elements parse
                            // into Organization objects.
                            Type type = new TypeToken<ArrayList<BasicUserInfoBean.Organization>>() {
                            }.getType();

                            mZTLists = JsonUtilsLocal.fromJson(
                                    response.getData(), type);
                            showTopMenu();
                        } else {
                            Toast.makeText(mContext, response.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Tracks whether the account-set drop-down is open or has been requested; a title tap reads it
     * to decide between opening and closing.
     */
    private boolean isOpen = false;

    /**
     * Swaps the title arrow to up, builds a fresh ZTPopupWindow from mZTLists below the title and
     * shows the home_layer overlay; the dismiss listener undoes all three.
     */
    private void showTopMenu() {
        Drawable drawable = mActivity.getResources().getDrawable(R.drawable.arrow_up_titile);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTitle.setCompoundDrawables(null, null, drawable, null);
        mTopMenu = new ZTPopupWindow(mActivity, mZTLists);
        // Row clicks and long presses go to new clickListener instances, handled by onItemClick
        // and onItemLongClick.
        mTopMenu.mListView.setOnItemClickListener(new clickListener());
        mTopMenu.mListView.setOnItemLongClickListener(new clickListener());
        mTopMenu.showAsDropDown(mTitle);
        mTopMenu.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                mHomeLayer_0.setVisibility(View.GONE);
                Drawable drawable = mActivity.getResources().getDrawable(R.drawable.arrow_down_titile);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mTitle.setCompoundDrawables(null, null, drawable, null);
                isOpen = false;
            }
        });
        mHomeLayer_0.setVisibility(View.VISIBLE);
    }
}
