/*
 * A bottom popup that lists string menu items in a BanRollListView, with an optional text button
 * beneath. The constructor stores all its arguments, then initMenu inflates the layout and runs
 * initViews, initData and initEvents in that order, since the later steps use the views that
 * initViews looks up. Item taps and the bottom button go straight to the caller's listeners; the
 * popup does not dismiss itself on either. Touches outside the window close it because it is
 * focusable and outside-touchable.
 */
package com.welnovo.cw.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnovo.cw.R;
import com.welnovo.cw.adapter.ListMenuAdapter;

/**
 * 列表菜单，用于显示自定义的列表菜单
 * 
 */
public class ListMenu extends PopupWindow {
	// 上下文
	private Context mContext;
	
	// Activity
	private Activity mActivity;

	// 菜单项
	private String[] mMenuItems;
	
	// 底部文字
	private String mBottomButtonText;
	
	// 点击事件
	private AdapterView.OnItemClickListener mOnItemClickListener;
	
	// 底部文字的点击事件
	private View.OnClickListener mOnClickListener;
	
	// 是否显示底部按钮
	private boolean mShowBottomButton;
	
	// 视图
	private View mView;
	
	// 自定义滚动列表控件
	private BanRollListView mBanRollListView;
	
	// 底部按钮
	private TextView mTextView;
	
	/**
	 * @param context             上下文
	 * @param items               菜单项
	 * @param onItemClickListener 点击事件
	 * @param showBottomButton    是否显示底部按钮
	 * @param bottomButtonText    底部按钮显示的文字
	 * @param onClickListener     底部按钮的点击事件
	 */
	public ListMenu(Activity context,
			String[] items,
			AdapterView.OnItemClickListener onItemClickListener, 
			boolean showBottomButton,
			String bottomButtonText, 
			View.OnClickListener onClickListener) {
		super(context);
		mActivity = context;
		mContext = context;
		mMenuItems = items;
		mOnItemClickListener = onItemClickListener;
		mShowBottomButton = showBottomButton;
		mBottomButtonText = bottomButtonText;
		mOnClickListener = onClickListener;
		initMenu();
	}

	/**
	 * 初始化
	 */
	private void initMenu(){
		LayoutInflater inflater
		 = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.pop_listmenu, null);
		initViews();
		initData();
		initEvents();
		setContentView(mView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.pop_bottom_menu_anim);
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
		setOutsideTouchable(true);
	}
	
	/**
	 * 初始化视图
	 */
	private void initViews(){
		mBanRollListView = (BanRollListView) mView.findViewById(R.id.brlv_listmenu_list);
		mTextView = (TextView) mView.findViewById(R.id.tv_listmenu_bottombutton);
		// The button is shown only when requested and its text is non-null and non-empty.
		// Otherwise INVISIBLE keeps its space in the layout instead of collapsing it.
		if (mShowBottomButton && mBottomButtonText != null && !"".equals(mBottomButtonText)) {
			mTextView.setVisibility(View.VISIBLE);
		} else {
			mTextView.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		// A null or empty item array leaves the list without an adapter, so it shows no rows.
		if (mMenuItems != null && mMenuItems.length > 0) {
			mBanRollListView.setAdapter(new ListMenuAdapter(mContext, mMenuItems));
		}
		// The text is applied even when initViews has hidden the button.
		if (mBottomButtonText != null && !"".equals(mBottomButtonText)) {
			mTextView.setText(mBottomButtonText);
		}
	}
	
	/**
	 * 初始化控件事件
	 */
	private void initEvents(){
		mBanRollListView.setOnItemClickListener(mOnItemClickListener);
		// A null listener here just leaves the button with no click action.
		mTextView.setOnClickListener(mOnClickListener);
	}
}
