/*
 * Base class for the app's screens. On creation each activity registers with the project's
 * ActivityManager, becomes the static getInstance, checks for a network connection and configures
 * the image loader. It also shares session handling across screens: onStop schedules a 30-minute
 * timer that logs out and calls exit(), onResume cancels that timer, and onRestart sends the user
 * to login when the "isRelogin" preference is set. For a member login (cyLogin), a system overlay
 * with login and register buttons is built, and its view and flags are kept on CwApplication so
 * every activity sees the same overlay. Subclasses also get a reusable progress dialog.
 */
package com.welnovo.cw;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.welnovo.cw.activity.LoginActivity;
import com.welnovo.cw.activity.RegisteredActivity;
import com.welnovo.cw.net.PersonalRequestHelper;
import com.welnovo.cw.utils.Consts;
import com.welnovo.cw.utils.CxbDUtils;
import com.welnovo.cw.utils.ScreenUtils;
import com.welnovo.cw.utils.Sharedpreferences;
import com.welnovo.cw.view.DialogShow;
import com.welnovo.cw.view.FloatView;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

import org.apache.http.Header;

/**
 * 
 * 所有Activity的基类
 */

public abstract class BaseActivity extends FragmentActivity {
	protected static final String TAG = BaseActivity.class.getSimpleName();
	private Context mContext ;
	/**
	 * Holds the most recently created activity; each onCreate overwrites it, and nothing here
	 * clears it.
	 */
	public static BaseActivity getInstance = null;
	private Timer timer;
	private ProgressDialog progressDialog;
	/**
	 * Set in onDestroy and read by dismissProgressDialog so it skips dismissing after the activity
	 * is gone.
	 */
	private boolean destroyed = false;
	private Sharedpreferences mSharedpreferences;
	/**系统窗体**/
	private WindowManager windowManager = null;
	/**窗体参数**/
	private WindowManager.LayoutParams windowManagerParams = null;
	/**悬浮窗口**/
	private FloatView floatView = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same manager's exit() is called by isInputPassword and by the onStop timer.
		ActivityManager.getInstance().addActivity(this);//加入到activity管理中
		getInstance = this;
		mContext = this;
		mSharedpreferences = new Sharedpreferences();
		testConnectivityManager();
		imageLoader();
	}

	/**
	 * Builds the floating login/register panel, adds it as a phone-level overlay, and records it
	 * on CwApplication so that onResume in any activity does not add a second one.
	 */
	private void createFloatView() {
		//窗户
		floatView = new FloatView(getApplicationContext());
		//加载布局
		View view = View.inflate(mContext, R.layout.view_float_login, null);
		//登录与注册按钮
		TextView tvLogin = (TextView) view.findViewById(R.id.tv_float_login);
		TextView tvRegister = (TextView) view.findViewById(R.id.tv_float_register);
		tvLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both buttons tear the overlay down the same way before navigating. They remove
				// the stored view, clear it and the has-overlay flag, and clear cyLogin so the
				// next onResume does not rebuild it. windowManager here is the field that onResume
				// refreshes.
				windowManager.removeView(((CwApplication)getApplication()).getFloatView());//隐藏悬浮窗口
				((CwApplication)getApplication()).setFloatView(null);//释放
				((CwApplication)getApplication()).setHasFloatView(false);//没有悬浮窗口
				((CwApplication)getApplication()).setCyLogin(false);
				Intent intent = new Intent(mContext, LoginActivity.class);//转跳到登录页
				startActivity(intent);
			}
		});
		tvRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				windowManager.removeView(((CwApplication)getApplication()).getFloatView());//隐藏悬浮窗口
				((CwApplication)getApplication()).setFloatView(null);//释放
				((CwApplication)getApplication()).setHasFloatView(false);//没有悬浮窗口
				((CwApplication)getApplication()).setCyLogin(false);
				Intent intent = new Intent(mContext, RegisteredActivity.class);//转跳到注册页
				intent.putExtra("lastPage",2);
				startActivity(intent);
			}
		});
		floatView.addView(view);//把布局放在窗户

		windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		windowManagerParams = ((CwApplication)getApplication()).getWindowParams();
		windowManagerParams.type = WindowManager.LayoutParams.TYPE_PHONE;//类型 系统级别电话弹窗
		windowManagerParams.format = PixelFormat.RGBA_8888;//像素格式
		// NOT_FOCUSABLE leaves key input with the app underneath, and NOT_TOUCH_MODAL lets touches
		// outside the panel pass through to it.
		windowManagerParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;//设置属性


		windowManagerParams.gravity = Gravity.LEFT | Gravity.TOP;//以左上角为原点
		// With a width of 250 and a top-left origin, x = screen width - 250 puts the panel against
		// the right edge; if getScreenWidth returns 1080, x is 830. y is fixed at 700 from the
		// top.
		windowManagerParams.x =ScreenUtils.getScreenWidth(mContext) - 250;
		windowManagerParams.y = 700;

		windowManagerParams.width =250;//长宽
		windowManagerParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		windowManager.addView(floatView, windowManagerParams);//增加
		((CwApplication)getApplication()).setFloatView(floatView);//全局
		((CwApplication)getApplication()).setHasFloatView(true);//有悬浮窗口
	}
	/** 判断前台有没有显示界面*/
	public boolean isAppOnForeground() {
		// Returns true only when a running process named like this package has
		// IMPORTANCE_FOREGROUND; a null process list or no match gives false.
		android.app.ActivityManager activityManager = (android.app.ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();

		List<android.app.ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null)
			return false;

		for (android.app.ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {

			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}

		return false;
	}
	/**
	 * Runs only when isRelogin is true. It stops any pending logout timer and resets the flag to
	 * false so the next restart does not repeat this, then opens LoginActivity and calls exit() on
	 * the activity manager.
	 */
	private void isInputPassword(){
		boolean isRelogin = mSharedpreferences.getBooleanValue(mContext, "isRelogin");
		if (isRelogin) {
			Log.e("报告老板：" , "Logout！");
			if (timer != null) {
				timer.cancel();
			}
			mSharedpreferences.setBooleanValue(mContext, "isRelogin", false);//替换为false
			Intent intent = new Intent(mContext, LoginActivity.class);//转跳到登录页
			startActivity(intent);
			ActivityManager.getInstance().exit();
		}
	}
	@Override
	protected void onRestart() {
		super.onRestart();

		isInputPassword();
	
	}
	/**
	 * Caches on disc but not in memory, resets views before loading, uses three threads, and caps
	 * the disc cache at 50 * 1024 * 1024 = 52,428,800 bytes.
	 */
	private void imageLoader(){
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true)
				.cacheInMemory(false)
				.cacheOnDisc(true)
				.build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(defaultOptions)
				.threadPoolSize(3)
				.taskExecutorForCachedImages(Executors.newCachedThreadPool())
				.discCacheSize(50 * 1024 * 1024).build();
		ImageLoader.getInstance().init(config);
	}
	@Override
	protected void onResume() {
		// Refreshed on every resume because the overlay click handlers and onStop call removeView
		// through this field, and createFloatView only sets it when it builds a new overlay.
		windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		if(timer!=null){//回到前台取消计时
			timer.cancel();
		}
		super.onResume();
		// The overlay buttons clear cyLogin, so once either button is tapped, later resumes do not
		// rebuild the overlay.
		if (((CwApplication) getApplication()).isCyLogin() && !((CwApplication)getApplication()).isHasFloatView()) {//当是成员登录且没有悬浮窗口
			createFloatView();//新建窗口
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.destroyed = true;
	}

	public void showLoadingProgressDialog() {
		showProgressDialog("Loading. Please wait...");
	}

	public void showProgressDialog(CharSequence message) {
		if (this.progressDialog == null) {
			this.progressDialog = new ProgressDialog(this);
			this.progressDialog.setIndeterminate(true);
		}
		this.progressDialog.setMessage(message);
		this.progressDialog.show();
	}

	public void dismissProgressDialog() {
		// A missing dialog or a destroyed activity makes this a no-op, so callbacks that arrive
		// after onDestroy do nothing here.
		if ((this.progressDialog != null) && (!this.destroyed)) {
			this.progressDialog.dismiss();
		}
	}
	
	@Override
	protected void onStop() {
		// If CxbDUtils reports the app is not running in the foreground, a Timer fires after 1000
		// * 60 * 30 = 1,800,000 ms (30 minutes). On the timer's thread it calls logout and then
		// exit(); onResume cancels it if the user returns first.
		if(!CxbDUtils.isRunningForeground(BaseActivity.this)) {
			timer = new Timer();
			final TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					logout();
					ActivityManager.getInstance().exit();//结束所有未关闭的Activity
				}
			};

			timer.schedule(timerTask, 1000 * 60 * 30);
		}
		
		super.onStop();
		// The overlay is a system window that would otherwise stay over other apps, so it is
		// removed and the CwApplication state cleared once this package has no foreground process.
		if (!isAppOnForeground()&& (((CwApplication)getApplication()).getFloatView() != null) ){//前台没有显示窗体但有悬浮窗口
			windowManager.removeView(((CwApplication)getApplication()).getFloatView());
			((CwApplication)getApplication()).setHasFloatView(false);
			((CwApplication)getApplication()).setFloatView(null);
		}
	}
	/** 检测设备网络连接状态,如无网络则弹出设置网络提示框*/
	private void testConnectivityManager() {
		// The prompt shows only when neither mobile nor wifi is connected or connecting.
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// mobile 3G Data Network
		NetworkInfo.State mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null ? NetworkInfo.State.DISCONNECTED : conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
		Log.d(BaseActivity.class.getSimpleName(), mobile.toString());
		// wifi
		NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		Log.d(BaseActivity.class.getSimpleName(), wifi.toString());
		// A missing mobile NetworkInfo was mapped to DISCONNECTED above, so on a device without
		// mobile data only the wifi state decides.
		if (mobile != NetworkInfo.State.CONNECTED && mobile != NetworkInfo.State.CONNECTING && wifi != NetworkInfo.State.CONNECTED && wifi != NetworkInfo.State.CONNECTING) {
			DialogShow.showDialogView(BaseActivity.this, Consts.SET_NETWORK, getString(R.string.set_network));
		}
	}
	
	/**
	 * Sends the stored user token to logout. Only an HTTP 200 success clears the cached user data
	 * and finishes this activity; a failure is ignored and leaves the cache as it was.
	 */
	public void logout(){
		PersonalRequestHelper personalRequestHelper = PersonalRequestHelper.getInstance();
		personalRequestHelper.logout(mSharedpreferences.getUserToken(mContext), new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				if (arg0 == 200) {
					Sharedpreferences share = new Sharedpreferences();
					share.cleanUserCache(BaseActivity.this);
					finish();
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

}
