/*
 * Main screen made of a sliding left menu and a content frame. onCreate stores the instance in the
 * static getInstance, registers it with ActivityManager, and builds the menu around LeftFragment.
 * It then picks the first content fragment from the stored unit type and roles, and may switch to
 * the subject or basic-info fragment named by the "switch_to" extra. Other code swaps content
 * through switchConent, which also sets the title. The back key either hands off to
 * SubjectFragment or opens the exit dialog.
 */
package com.welnovo.cw.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.welnovo.cw.ActivityManager;
import com.welnovo.cw.R;
import com.welnovo.cw.fragment.BasicinfoFragment;
import com.welnovo.cw.fragment.HomePageFragment;
import com.welnovo.cw.fragment.LeftFragment;
import com.welnovo.cw.fragment.SubjectFragment;
import com.welnovo.cw.fragment.UDZOrganizationManageFragment;
import com.welnovo.cw.response.ContactListResponse;
import com.welnovo.cw.slidingmenu.lib.SlidingMenu;
import com.welnovo.cw.slidingmenu.lib.app.SlidingFragmentActivity;
import com.welnovo.cw.utils.Consts;
import com.welnovo.cw.utils.Sharedpreferences;
import com.welnovo.cw.view.DialogShow;

public class HomePageActivity extends SlidingFragmentActivity implements View.OnClickListener{
	private Button left_menu;
	private Button go_back;
	private Fragment mContent;
	private TextView title;
	private int mSubjectStatus=0;
	private Sharedpreferences mShared;
	private String mId;
	public String type;
	private String mSelectType = "home_page";
	/**
	 * Public static reference assigned in onCreate, so other classes can reach this activity, for
	 * example to call switchConent.
	 */
	public static HomePageActivity getInstance;
	private int title_num;
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to come before setContentView, because Android rejects window
		// features once content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_page);
		getInstance=this;
		ActivityManager.getInstance().addActivity(this);
		mShared=new Sharedpreferences();
		initSlidingMenu(savedInstanceState);
		initTitle();
		initHomePage();
		initSwitch();
	}
		


	private void initSwitch() {
		try {
			// Without the extra, mSelectType becomes null and overwrites its "home_page" default;
			// neither branch then matches, and the fragment added by initHomePage stays.
			mSelectType = getIntent().getStringExtra("switch_to");
		} catch (Exception e) {
		}
		
		if("subject".equals(mSelectType)){
			// switchConent replaces the content frame, so this overrides the fragment initHomePage
			// has just added.
			switchConent(new SubjectFragment(), getString(R.string.subject_settings),2);
		}
		if("basic_info".equals(mSelectType)){
			switchConent(new BasicinfoFragment(), getString(R.string.base_info),1);
			
		}
		
		
	}

	private void initTitle() {
		left_menu=(Button)findViewById(R.id.left_menu);
		left_menu.setVisibility(View.VISIBLE);
		left_menu.setOnClickListener(this);
		
		go_back=(Button)findViewById(R.id.go_back);
		go_back.setVisibility(View.GONE);
		
		title=(TextView)findViewById(R.id.title);
		title.setText(getString(R.string.home_title));
		
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	private void initHomePage() {
		FragmentManager fragmentManager=getSupportFragmentManager();
		FragmentTransaction mFragmentTransaction=fragmentManager.beginTransaction();
		// Unit type "2" shows organization management unless the user is an accountant. Type "3"
		// always shows the home page. Any other type shows organization management only for an
		// admin of the original unit who is not an accountant; e.g. type "1", admin 1, accounting
		// 0 gives UDZOrganizationManageFragment.
		String type=mShared.getDatas(this).getOriginalUnit().getType();
		ContactListResponse.Role ouRole = mShared.getDatas(this).getOriginalUnit().getRole();
		ContactListResponse.Role uiRole = mShared.getDatas(this).getUserInfo().getRole();
			
		Fragment mFragment;
		if("2".equals(type)){
			mFragment=new UDZOrganizationManageFragment();
			if(uiRole.getAccounting()==1){//会计
				mFragment=new HomePageFragment();
			}
		}else if("3".equals(type)){
			mFragment=new HomePageFragment();
		}else{
			if(ouRole.getAdmin()==1){
				mFragment=new UDZOrganizationManageFragment();
				if(uiRole.getAccounting()==1){//会计
					mFragment=new HomePageFragment();
				}
			}else{
				mFragment=new HomePageFragment();
			}
		}
		// add rather than replace is used, since the content frame starts empty here.
		mFragmentTransaction.add(R.id.content_frame, mFragment);
		mFragmentTransaction.commit();
	}
	
	

	private void initSlidingMenu(Bundle savedInstanceState) {
		 // Restored from the "mContent" key that onSaveInstanceState writes; without saved state
		 // or with nothing stored, a new HomePageFragment is used.
		 if (savedInstanceState != null)
		      mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
		    if (mContent == null)
		    	mContent = new HomePageFragment();

		    // set the Below View
		    LeftFragment mLeftFragment = new LeftFragment();
			setBehindContentView(R.layout.menu_frame_left);
			// Read right after construction, before the transaction commits; onKeyDown uses this
			// value to decide how back is handled.
			mSubjectStatus=mLeftFragment.getmSubjectStatus();
			getSupportFragmentManager()
					.beginTransaction().replace(R.id.menu_frame, mLeftFragment)
					.commit();
				
			
			// customize the SlidingMenu
			SlidingMenu sm = getSlidingMenu();
			sm.setMode(0);//设置菜单从左侧滑出
			sm.setShadowWidthRes(R.dimen.shadow_width);
			sm.setShadowDrawable(null);
			sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
			sm.setFadeDegree(0.35f);
			sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			// A scale of 0 keeps the menu still while the content slides over it.
			sm.setBehindScrollScale(0.0f);
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// putFragment is called only for an added fragment, because FragmentManager refuses to
		// save a fragment it does not hold.
		if (mContent.isAdded())
			getSupportFragmentManager().putFragment(outState, "mContent", mContent);
	}

	/**
	 * 切换Fragment
	 * 
	 * @param fragment
	 */
	public void switchConent(Fragment fragment,String title,int title_num) {
		// Updating mContent means onSaveInstanceState saves whichever fragment is now shown.
		mContent = fragment;
		this.title_num=title_num;
		getSupportFragmentManager().beginTransaction().replace(
				R.id.content_frame, fragment).commit();
		// showContent closes the sliding menu if it is open.
		getSlidingMenu().showContent();
		// A title_num of 0 adds the drop-down arrow. Other values leave the compound drawables as
		// they are, so an arrow set earlier stays.
		if (title_num==0) {
			this.title.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.arrow_down_black), null , null, null);
			this.title.setText(title);
		}else{
			this.title.setText(title);
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_menu:
			// Hides the keyboard before the menu slides, so it does not stay over the menu.
			dismissSoftInput(left_menu);
			toggle();
			break;

		default:
			break;
		}
		
	}
	/**
	 * 隐藏 软键盘
	 * 
	 * @param view
	 */
	public void dismissSoftInput(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	/**
	 * On the subject settings screen with mSubjectStatus 1, back goes to SubjectFragment and is
	 * consumed. Otherwise the exit dialog is shown and the event is consumed, so the activity stays
	 * under the dialog until it is confirmed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The subject screen is recognised by the title text that switchConent set.
			if(title.getText().toString().equals(getString(R.string.subject_settings)) && mSubjectStatus == 1){
				SubjectFragment.getInstance.onKeyDown(keyCode, event);
				return result;
			}
			DialogShow.showDialogView(HomePageActivity.this,Consts.EXIT_SYSTEM, getString(R.string.exit_system));//退出系统
			return result;
		}
		result = super.onKeyDown(keyCode, event);
		return result;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	

}
