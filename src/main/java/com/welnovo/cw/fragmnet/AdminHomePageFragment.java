/*
 * Shows the admin home page: a pull-to-refresh list of home items fetched page by page from the
 * server, and two bottom buttons that show a toast with their label. onCreateView shows a progress
 * dialog, then wires views, data and listeners, and the first page request starts inside
 * initDatas. Every load goes through loadHomeData, which reads pageIndex and mIsRefresh as set by
 * the refresh listener. Pulling down resets to page 1 and rebuilds the list, while pulling up asks
 * for the next page and appends it. The response handler also ends the refresh animation and
 * closes the progress dialog.
 */
package com.welnovo.cw.fragmnet;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.welnovo.cw.R;
import com.welnovo.cw.fragment.BaseFragment;
import com.welnovo.cw.adapter.HomeAdapter;
import com.welnovo.cw.bean.HomeDataBean;
import com.welnovo.cw.http.utils.JsonUtils;
import com.welnovo.cw.net.HomeRequestHelper;
import com.welnovo.cw.pulltorefresh.library.PullToRefreshBase;
import com.welnovo.cw.pulltorefresh.library.PullToRefreshListView;
import com.welnovo.cw.utils.Sharedpreferences;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminHomePageFragment extends BaseFragment implements View.OnClickListener{

    private Context                                 mContext;
    private Activity                                mActivity;
    /** 下拉上拉刷新和滚动控件 */
    private PullToRefreshListView                   mPullToRefreshListView;
    /** 底部左右两个按钮 */
    private Button                                  mBtnOrg, mBtnInvite;

    /** 首页请求帮助类 */
    private HomeRequestHelper mHomeRequestHelper;
    private Sharedpreferences mSharedpreferences;
    /** 首页显示数据 */
    private List<HomeDataBean>                      mHomeDatas;

    /**
     * True when the next reply should replace the list (first load, pull down); false when it
     * should be appended (pull up).
     */
    private boolean                                 mIsRefresh = true;
    /**
     * Page number sent with each request, starting at 1; reset to 1 on pull down and raised by one
     * before each pull-up load.
     */
    private int                                     pageIndex  = 1;
    private HomeAdapter                             mHomeAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
        showProgressDialog(getString(R.string.loading));
        View view = inflater.inflate(R.layout.fragment_admin_home_page, null);
        // Set before initDatas, because loadHomeData needs mContext to read the user token.
        this.mContext = mActivity = getActivity();
        mHomeRequestHelper = HomeRequestHelper.getInstance();
        // Must exist before initDatas runs loadHomeData, which reads the token through it.
        if (mSharedpreferences == null) {
            mSharedpreferences = new Sharedpreferences();
        }
        // 初始化视图
        initViews(view);
        // 初始化数据源
        initDatas();
        // 初始化事件
        initEvents();
        return view;
    }
    /** 初始化视图 */
    private void initViews(View view){
        mPullToRefreshListView = (PullToRefreshListView)view.findViewById(R.id.admin_home_list);
        // 设置刷新模式
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mBtnOrg = (Button)view.findViewById(R.id.admin_home_bottomleft_btn);
        mBtnInvite = (Button)view.findViewById(R.id.admin_home_bottomright_btn);

    }
    /** 初始化数据源 */
    private void initDatas(){
        mHomeDatas = new ArrayList<HomeDataBean>();
        // An empty bean is kept at index 0 ahead of the server rows, and a refresh puts it back
        // after clearing, so server rows always start at index 1.
        HomeDataBean mDataBean=new HomeDataBean();
        mHomeDatas.add(mDataBean);
        mHomeAdapter = new HomeAdapter(mContext,mHomeDatas,1);
        mPullToRefreshListView.setAdapter(mHomeAdapter);
        // 加载首页数据
        loadHomeData();
    }

    /** 初始化事件 */
    private void initEvents(){
        mPullToRefreshListView.setOnRefreshListener(refreshListener);
        mBtnOrg.setOnClickListener(this);
        mBtnInvite.setOnClickListener(this);
    }

    /** 刷新事件 */
    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener =
            new PullToRefreshBase.OnRefreshListener2<ListView>() {
                //首页下拉刷新重新绑定数据
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    pageIndex = 1;
                    mIsRefresh = true;
                    loadHomeData();
                }
                //首页上拉刷新继续加载剩下的数据
                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    mIsRefresh = false;
                    // Example: after the first load pageIndex is 1; one pull up sends page 2 and
                    // appends it; a later pull down sends page 1 again and rebuilds the list.
                    pageIndex++;
                    loadHomeData();
                }
            };

    /** 加载首页数据 */
    public void loadHomeData() {

        mHomeRequestHelper.getHomePage(mSharedpreferences.getUserToken(mContext),
        		"UDZ", pageIndex, new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						try {
							JSONObject jsonObject = new JSONObject(
									responseString);

							// A reply without a success key counts as failure and takes the
							// message branch.
							boolean success = false;
							if (jsonObject.has("success")) {
								success = jsonObject.getBoolean("success");
							}
							if (success) {
								if (jsonObject.has("datas")) {
									String datas = jsonObject
											.getString("datas");
									List<HomeDataBean> response = JsonUtils
											.fromJson(
													datas,
													new TypeToken<ArrayList<HomeDataBean>>() {
													}.getType());

									// A null or empty page changes nothing. A pull up past the
									// last page leaves the list as it was, and so does a pull down
									// that returns no rows.
									if (response != null && response.size() > 0) {
										if (mIsRefresh) {
											mHomeDatas.clear();
											HomeDataBean mDataBean=new HomeDataBean();
											mHomeDatas.add(mDataBean);
										}

										// The new rows land after the placeholder on a refresh, or
										// after the earlier pages on a pull up.
										mHomeDatas.addAll(response);
										mHomeAdapter
												.setHomeDatas(mHomeDatas);
									}
								}
								// Done on both branches, so that the pull gesture and the loading
								// dialog opened in onCreateView are closed either way.
								mPullToRefreshListView.onRefreshComplete();
								dismissProgressDialog();
							} else {
								mPullToRefreshListView.onRefreshComplete();
								dismissProgressDialog();
								String message = jsonObject.getString("message");
								Toast.makeText(mContext, message + "",
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// On a network or HTTP failure the list stays as it was; only the refresh
						// and progress indicators are closed.
						mPullToRefreshListView.onRefreshComplete();
						dismissProgressDialog();
					}
				});
    }
    @Override
    public void onClick(View v) {
        // Both bottom buttons only show a toast with their label.
        switch (v.getId()){
            case R.id.admin_home_bottomleft_btn:
                Toast.makeText(mContext,"组织架构",Toast.LENGTH_SHORT).show();
                break;
            case R.id.admin_home_bottomright_btn:
                Toast.makeText(mContext,"邀请成员",Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
