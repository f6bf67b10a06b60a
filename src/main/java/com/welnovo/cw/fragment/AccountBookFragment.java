/*
 * Shows a paged list of business records fetched from the server and filtered by a status chosen
 * with two radio buttons. The fields currentPage, status and list are shared by every path:
 * initData sends the request with them, and its callback either replaces the list (page 1) or
 * appends to it before handing it to the adapter. Pull-down, tab changes and successful deletes
 * reset to page 1, while pull-up advances a page. A long press leads through a popup and a confirm
 * dialog to deleteBusiness. Taps and the title-bar camera button open UploadBusinessActivity.
 */
package com.welnovo.cw.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welnovo.cw.R;
import com.welnovo.cw.activity.UploadBusinessActivity;
import com.welnovo.cw.adapter.AccountBookAdapter;
import com.welnovo.cw.http.utils.JsonUtils;
import com.welnovo.cw.net.BussinessQueryHelper;
import com.welnovo.cw.pulltorefresh.library.PullToRefreshBase;
import com.welnovo.cw.pulltorefresh.library.PullToRefreshListView;
import com.welnovo.cw.response.BaseStringResponse;
import com.welnovo.cw.response.BussinessQueryResponse;
import com.welnovo.cw.utils.ScreenUtils;
import com.welnovo.cw.utils.Sharedpreferences;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;

public class AccountBookFragment extends BaseFragment implements
		View.OnClickListener {

	private RadioGroup photoType;
	private RadioButton photoUpdataed;
	private RadioButton photoReturned;
	private PullToRefreshListView accountBook;
	private LinearLayout selectAll;
	private CheckBox checkedAll;
	private TextView delete;
	/**
	 * Toggle for taps on the selectAll row: true means the next tap checks the checkbox, false
	 * means it unchecks it.
	 */
	private boolean isChecked = true;
	private AccountBookAdapter adapter;
	private Context mContext;
	/**
	 * Rows from every loaded page in display order. The adapter receives this same list, and the
	 * click handlers index it by position minus one.
	 */
	private ArrayList<BussinessQueryResponse.Lists> list = new ArrayList<BussinessQueryResponse.Lists>();
	private ImageButton rightBtn;
	private TextView mTitle;
	private LinearLayout rightMenu;
	private String token;
	private Sharedpreferences shared;
	/**
	 * Page numbers start at 1. The success callback steps this back when a later page comes back
	 * empty.
	 */
	private int currentPage = 1;//当前页
	private int pageSize = 10;//每页的条数

	private BussinessQueryHelper helper;
	private BussinessQueryResponse response;
	/**
	 * Status value sent with each query: 0 for the photoUpdataed tab, 2 for the photoReturned tab.
	 */
	private int status = 0;
	private int opType = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_updata_photo, null);
		mContext = getActivity();
		shared = new Sharedpreferences();
		initTitle();
		initView(view);
		// initData must come after initView because its callbacks use adapter and accountBook,
		// which are created there.
		initData();
		return view;
	}
	/**
	 * 向服务器请求数据的
	 */
	private void initData() {
		//获取token
		token = shared.getUserToken(mContext);
		// Kept in a field because deleteBusiness also uses it, so a delete relies on initData
		// having run once.
		helper =  BussinessQueryHelper.getInstance();
		//请求数据
		helper.businessQuery(token, status, currentPage, pageSize, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				//解析数据
				response = JsonUtils.fromJson(responseString, BussinessQueryResponse.class);
				
				//判断请求码
				if (response.isSuccess()) {
					// 第一页替换列表，后面的页追加；没有更多时退回上一页
					if (currentPage == 1) {
						// Page 1 starts a fresh list instance instead of appending, so a refresh
						// never shows duplicated rows.
						list = new ArrayList<BussinessQueryResponse.Lists>();
					}
					// An empty or missing page after page 1 undoes the pull-up increment. For
					// example, a pull-up to page 3 that returns nothing sets currentPage back to
					// 2, so the next pull-up asks for page 3 again.
					if (response.getDatas() != null && response.getDatas().getList() != null &&
							response.getDatas().getList().size() != 0) {
						//获取列表数据
						list.addAll(response.getDatas().getList());
					} else if (currentPage > 1) {
						currentPage--;
					}
					//设置数据
					adapter.setData(list);
				} else {
					// A server-side error leaves the list and the adapter as they were and only
					// shows the server's message.
					Toast.makeText(mContext, response.getMessage(), Toast.LENGTH_SHORT).show();
				}
				//停止刷新
				accountBook.onRefreshComplete();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Toast.makeText(mContext, getString(R.string.response_field), Toast.LENGTH_SHORT).show();
				// The refresh indicator is stopped on failure too. currentPage is not rolled back
				// here, so it stays advanced after a failed pull-up.
				accountBook.onRefreshComplete();
			}
		});
	}
	
    /**
     * Works on views owned by the host activity's title bar: it shows the camera button and sends
     * right_menu taps to this fragment's onClick.
     */
    private void initTitle() {
        mTitle = (TextView) getActivity().findViewById(R.id.title);
        rightMenu = (LinearLayout) getActivity().findViewById(R.id.right_menu);
        rightBtn = (ImageButton) getActivity().findViewById(R.id.right_btn);
        rightMenu.setVisibility(View.VISIBLE);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setBackgroundResource(R.drawable.com_ico_cam);
        rightMenu.setOnClickListener(this);
    }

	private void initView(View view) {
		photoType = (RadioGroup) view.findViewById(R.id.photoType);
		photoUpdataed = (RadioButton) view.findViewById(R.id.photoUpdataed);
		photoReturned = (RadioButton) view.findViewById(R.id.photoReturned);
		accountBook = (PullToRefreshListView) view.findViewById(R.id.accountBook);
		selectAll = (LinearLayout) view.findViewById(R.id.selectAll);
		checkedAll = (CheckBox) view.findViewById(R.id.checkedAll);
		delete = (TextView) view.findViewById(R.id.delete);
		selectAll.setOnClickListener(this);
		delete.setOnClickListener(this);
		adapter = new AccountBookAdapter(mContext,true);
		//为listview设置适配器
		accountBook.setAdapter(adapter);	
		// BOTH turns on pull-down and pull-up, which drive the two callbacks of the
		// OnRefreshListener2 set below.
		accountBook.setMode(PullToRefreshBase.Mode.BOTH);		
		photoType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any tab change resets to page 1. The status is changed, and data reloaded, only
				// for the two known radio ids.
				currentPage = 1;
				if (checkedId == photoUpdataed.getId()) {
					status = 0;
					list.clear();
					initData();
				} else if (checkedId == photoReturned.getId()) {
					status = 2;
					list.clear();
					initData();
				}
			}
		});
		//为listview添加下拉及上拉的监听
		accountBook.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				//下拉刷新的操作
				currentPage = 1;
				list.clear();
				initData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				//上拉加载的操作
				currentPage++;
				// The page is advanced before the request is sent. The success callback reverts it
				// if that page is empty.
				initData();
			}
		});
		//全选
		checkedAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Copies the checkbox state onto every row loaded so far. Rows loaded by a later
				// page keep their own selection flags until the box changes again.
				if (isChecked) {
					for (int i = 0; i < list.size(); i++) {
						list.get(i).setSelected(true);
					}
				} else {
					for (int i = 0; i < list.size(); i++) {
						list.get(i).setSelected(false);
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
		accountBook.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View itemView,
					int position, long itemId) {
				// Row indices are position minus one, so the first row at position 1 maps to list
				// element 0. Returning true consumes the long press, so the item-click handler
				// does not also fire.
				showPopWindow(itemView, list.get(position-1).getId());
				return true;
			}
		});
		accountBook.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long itemId) {
				Intent intent = new Intent(mContext, UploadBusinessActivity.class);
				intent.putExtra("opType", 1);
				// opType 1 plus the row's id opens the activity for an existing record. The camera
				// button in onClick sends opType 0 and no id.
				intent.putExtra("bussinessId", list.get(position-1).getId());
				
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.selectAll: 
			if (isChecked) {
				// Setting the checkbox fires its change listener, which updates every row's
				// selection and redraws the list.
				checkedAll.setChecked(true);
				isChecked = false;
			} else {
				checkedAll.setChecked(false);
				isChecked = true;
			}
			break;
		case R.id.right_menu:
			//开启上传照片和  图片的界面
			Intent intent = new Intent(getActivity(), UploadBusinessActivity.class);
			intent.putExtra("opType", 0);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The title-bar buttons belong to the activity and outlive this fragment, so they are
		// hidden here again.
		rightBtn.setVisibility(View.GONE);
		rightMenu.setVisibility(View.GONE);
	}
	
	/**
	 * Shows a small popup with a delete button for the long-pressed row. The delete button opens
	 * the confirm dialog for that row's id and closes the popup.
	 */
	protected void showPopWindow(View v,final String id) {
		//弹出框
		View popView = View.inflate(getActivity(), R.layout.popup_delete, null);
		final PopupWindow pWindow = new PopupWindow(popView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
		Button delete = (Button)popView.findViewById(R.id.btn_delete);
		delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDeleteDialog(id);
				pWindow.dismiss();
			}
		});
		// A background drawable is set so that the outside-touch setting below can dismiss the
		// popup on older PopupWindow behaviour.
		pWindow.setBackgroundDrawable(new BitmapDrawable());
		pWindow.setTouchable(true);
		pWindow.setFocusable(true);
		pWindow.setOutsideTouchable(true);
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		int mScreenHeight = ScreenUtils.getScreenHeight(getActivity());
		// The y value is measured up from the screen bottom, so the popup's bottom edge sits at
		// the row's top. For example, with a screen height of 1920 and the row's top at 800, y is
		// 1120.
		pWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, mScreenHeight - location[1]);
	}
	
	//确认是否删除的dialog
	private void showDeleteDialog(final String id) {
		// Reuses the email dialog layout as a confirm box. The clear icon is hidden, and the
		// disabled edit field shows a fixed question.
		final Dialog dialog = new Dialog(mContext, R.style.Translucent_NoTitle);
		Window window = dialog.getWindow();
		dialog.setContentView(R.layout.dialog_statement_email);
		TextView dialogTitle = (TextView) window.findViewById(R.id.dialog_title);
		ImageView clearText = (ImageView) window.findViewById(R.id.clear_text);
		clearText.setVisibility(View.GONE);
		dialogTitle.setText(mContext.getString(R.string.delete));
		EditText etName = (EditText) window.findViewById(R.id.edit_email);
		etName.setEnabled(false);
		etName.setText("确定要删除这个联系人吗?");
		etName.setInputType(InputType.TYPE_CLASS_TEXT);
		TextView cancel = (TextView) window.findViewById(R.id.cancel);
		TextView confirm = (TextView) window.findViewById(R.id.confirm);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog closes before the delete request is sent. Cancel only closes it, and
				// touching outside does not close it.
				dialog.dismiss();
				deleteBusiness(id);
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	//删除
	private void deleteBusiness(String id) {
		// On success the data is reloaded with the current status from page 1.
		helper.deleteBusiness(token, id, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				// The empty instance is replaced right away by the parsed response.
				BaseStringResponse response = new BaseStringResponse();
				response = JsonUtils.fromJson(responseString, BaseStringResponse.class);
				if (response.isSuccess()) {
					Toast.makeText(getActivity(), getString(R.string.delete) + getString(R.string.success), Toast.LENGTH_SHORT).show();
					//重新加载数据
					currentPage = 1;
					// initData's page-1 branch replaces the list, so the deleted row drops out
					// without clearing the list here.
					initData();
				} else {
					Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// A transport failure only shows a toast and leaves the list unchanged.
				Toast.makeText(getActivity(), getString(R.string.delete) + getString(R.string.failed), Toast.LENGTH_SHORT).show();
			}
		});
	}
}
