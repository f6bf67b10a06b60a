/*
 * Runs the registration screen, where the user enters a phone number, an SMS verification code and
 * a password and picks an account type. Tapping get_code checks the number, sends the code request
 * and starts a 60-second countdown. The CODE_OK flag, shared by getCode and TimeCount, blocks
 * repeat requests until the countdown ends. Submit checks the inputs in a fixed order and calls
 * PersonalRequestHelper.register. On success it stores the returned user data in Sharedpreferences
 * and opens HomePageActivity. onCreate must set the layout before initTitle and initView look up
 * their views.
 */
package com.welnovo.cw.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welnovo.cw.BaseActivity;
import com.welnovo.cw.R;
import com.welnovo.cw.http.utils.JsonUtils;
import com.welnovo.cw.http.utils.JsonUtilsLocal;
import com.welnovo.cw.net.GetCodeHelper;
import com.welnovo.cw.net.PersonalRequestHelper;
import com.welnovo.cw.response.BaseStringResponse;
import com.welnovo.cw.utils.CxbDUtils;
import com.welnovo.cw.utils.Sharedpreferences;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/*************************************************************************** 
 *	
 * @description 注册界面
 * 
 * 
 **************************************************************************/

public class RegisteredActivity extends BaseActivity implements View.OnClickListener{
	private Button go_back;
	private TextView get_code;	
	private TextView tv_showpwd;
	private TextView tv_terms;
	private TextView title;
	private ImageView im_showpwd;
	private EditText your_phone;
	private EditText input_code;
	private LinearLayout see_pwd;
	private EditText set_pwd;	
	private ImageButton clear;
	private CheckBox select_article;
	private Button submit;
	
	/**
	 * Flipped on every tap of the see_pwd row: when true the next tap reveals the password, when
	 * false it masks it. It starts false, so the first tap applies the masked state and the
	 * see_pwd icon.
	 */
	private boolean isClick = false;
	/**
	 * True while no countdown is running; getCode sets it false and TimeCount.onFinish sets it
	 * back to true.
	 */
	private boolean CODE_OK = true;
	/**
	 * Mirrors the terms checkbox and gates submit; it starts true until the checkbox first
	 * changes.
	 */
	private boolean isCheck = true;
	/**
	 * The countdown for the latest accepted code request, replaced on each one.
	 */
	private TimeCount time;
	
	private Context mContext;
	/**
	 * Value of the "lastPage" extra, or -1 when the extra is absent; only 2 changes what the back
	 * button does.
	 */
	private int mLastPage = -1;
	
	private RadioGroup mRgRegType;
	/**
	 * Account type sent with the registration request, 1 to 3; stays 1 until a radio button is
	 * checked.
	 */
	private int mRegType = 1;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_user_registered);
    	mContext = this;
    	mLastPage = getIntent().getIntExtra("lastPage", -1);
    	
    	initTitle();
    	initView();  
    }
     
    // 初始化头部标题
    private void initTitle(){
    	 go_back = (Button)findViewById(R.id.go_back);
    	 go_back.setOnClickListener(this);    	
    	 title = (TextView)findViewById(R.id.title);
    	 title.setText(getString(R.string.register));   	   	 
    }
    
    // 初始化内容控件
    private void initView(){
    	your_phone = (EditText)findViewById(R.id.your_phone);
    	get_code = (TextView)findViewById(R.id.get_code);
    	get_code.setOnClickListener(this);
    	input_code = (EditText)findViewById(R.id.input_code);
    	clear = (ImageButton)findViewById(R.id.clear);
    	clear.setOnClickListener(this);
    	set_pwd = (EditText)findViewById(R.id.set_pwd);
    	see_pwd = (LinearLayout)findViewById(R.id.see_pwd);
    	see_pwd.setOnClickListener(this);
    	tv_showpwd = (TextView)findViewById(R.id.tv_showpwd);
    	im_showpwd = (ImageView)findViewById(R.id.im_showpwd);
    	select_article = (CheckBox)findViewById(R.id.select_article);
    	tv_terms = (TextView)findViewById(R.id.terms);
    	tv_terms.setOnClickListener(this);
    	submit = (Button)findViewById(R.id.submit);
    	submit.setOnClickListener(this);
    	//复选框点击事件
    	select_article.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override  
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					isCheck = true;				
				}else {
					isCheck = false;
				}
			}
        });
    	
		mRgRegType = (RadioGroup)findViewById(R.id.rg_reg_type);
		mRgRegType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each known button id maps to one type; any other id leaves the current type as
				// it is.
				switch (checkedId) {
				case R.id.rb_reg_type_1:
					mRegType = 1;
					break;
				case R.id.rb_reg_type_2:
					mRegType = 2;
					break;
				case R.id.rb_reg_type_3:
					mRegType = 3;
					break;
				default:
					break;
				}
				
			}
		});
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.go_back:
			// 从登录页进入时返回登录页
			if (mLastPage == 2) {
				// Opens LoginActivity without finishing this screen; every other mLastPage value
				// just finishes it.
				Intent it = new Intent(mContext, LoginActivity.class);
				startActivity(it);
			} else {
				finish();
			}
			break;
		case R.id.terms:// 查看协议
			Intent intent = new Intent(this, CommonWebViewActivity.class);
			intent.putExtra("type", "3");
			intent.putExtra("title", this.getResources().getString(R.string.user_article));
			startActivity(intent);
			break;
		case R.id.get_code:
			// An empty field gets its own message; the format check below works on the trimmed
			// text.
			if(your_phone.getText().toString().equals("")){
				Toast.makeText(this,getString(R.string.phone_num),Toast.LENGTH_SHORT).show();
				break;
			}
			
			if (CxbDUtils.isPhoneOrMob(your_phone.getText().toString().trim())) {
				getCode();
			}else {
				Toast.makeText(mContext, getString(R.string.basicinfo_phone_err_msg), Toast.LENGTH_SHORT).show();
			}
			break;
			
		case R.id.see_pwd:
			// Moves the cursor to the end after each change, since swapping the transformation
			// method would otherwise reset the selection.
			if (isClick) {
				set_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//显示密码
				set_pwd.setSelection(set_pwd.getText().length());
				im_showpwd.setBackgroundResource(R.drawable.hide_pwd);
				tv_showpwd.setText(getString(R.string.display_no));
				isClick = !isClick;
			}else {
				im_showpwd.setBackgroundResource(R.drawable.see_pwd);
				tv_showpwd.setText(getString(R.string.display_yes));
				set_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());//隐藏密码
				set_pwd.setSelection(set_pwd.getText().length());
				isClick = !isClick;
			}
			break;
			
		case R.id.submit:
			// Checks run in order (terms, mobile, code, password present, password length), and
			// only the first failure shows a toast, so nothing is sent until all pass.
			if (isCheck) {
				String mobile = your_phone.getText().toString().trim();
				String password = set_pwd.getText().toString().trim();
				String code = input_code.getText().toString().trim();
				int passwordLength = password.length();
				if (mobile != null && !"".equals(mobile)) {
					if (code != null && !"".equals(code)) {
						if (password != null && !"".equals(password)) {
							// Bounds are inclusive and apply to the trimmed password: "abc12" (5
							// chars) and a 13-character password both show password_length_limit,
							// while 6 to 12 characters proceed.
							if (passwordLength <= 12 && passwordLength >= 6) {
							  //判断所有满足条件后去注册
								   ((BaseActivity)mContext).showProgressDialog(getString(R.string.registering));
								   
								    PersonalRequestHelper helper = PersonalRequestHelper.getInstance();
					    	        helper.register(mobile,password,code,mRegType,new TextHttpResponseHandler() {
										@Override
										public void onSuccess(int statusCode, Header[] headers, String responseString) {
											
											  // isSuccess decides between the success path and
											  // showing the server's own message.
											  BaseStringResponse response =JsonUtils.fromJson(responseString, BaseStringResponse.class);
												if(response.isSuccess()){
													// The data field is parsed a second time, with
													// JsonUtilsLocal, into Datas, which carries the user
													// info and the token read below.
													BaseStringResponse.Datas bean = JsonUtilsLocal.fromJson(response.getData(), BaseStringResponse.Datas.class);
													
													Toast.makeText(mContext, getString(R.string.register_success), Toast.LENGTH_SHORT).show(); 
													
													Intent intent = new Intent(RegisteredActivity.this, HomePageActivity.class);
													startActivity(intent);
													
													//将请求到的注册信息存至本地
													String userId = bean.getUserInfo().getId();
											    	String phone = bean.getUserInfo().getMobile();
											    	String token = bean.getUserToken();
											    
											    	Sharedpreferences SP =  new Sharedpreferences();
											    	// Saves the phone, the user id and
											    	// the token, so later screens can read the logged-in
											    	// user.
											    	SP.WriteSharedPreferences(mContext, phone,userId,token,bean);
											    	// Called right after the write, on the same
											    	// mContext.
											    	SP.getDatas(mContext);
											    	
											    	Log.e(TAG, "log");
													
												}else{
													Toast.makeText(mContext, response.getMessage(), Toast.LENGTH_SHORT).show();
												}
											    ((BaseActivity)mContext).dismissProgressDialog();
										}
										@Override
										public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
											((BaseActivity)mContext).dismissProgressDialog();
											// A transport or HTTP failure shows the throwable's
											// message rather than a string resource.
											Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
										}
									});
								}else {
									Toast.makeText(mContext, getResources().getString(R.string.password_length_limit), Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(mContext, getString(R.string.password_null), Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(mContext, "请输入验证码", Toast.LENGTH_SHORT).show();
							}
						} else{
							Toast.makeText(mContext, getString(R.string.mobile_null), Toast.LENGTH_SHORT).show();

						}
					
				} else {
					Toast.makeText(mContext, getResources().getString(R.string.provision_not_selected), Toast.LENGTH_SHORT).show();
				}
				
			break;
			
		case R.id.clear:
			// Empties only the verification-code field; phone and password are untouched.
			input_code.setText("");
			break;
	
		default:
			break;
		}
	}

	//验证码倒计时类
    class TimeCount extends CountDownTimer {
  		public TimeCount(long millisInFuture, long countDownInterval) {
  			super(millisInFuture, countDownInterval);
  		}

  		/**
  		 * Restores the label and sets CODE_OK back to true, which lets getCode send another
  		 * request.
  		 */
  		public void onFinish() {
  			get_code.setText(R.string.get_code);  			
  			get_code.setClickable(true);  			
  			time.cancel();
  			CODE_OK = true;
  		}

  		public void onTick(long millisUntilFinished) {
  			get_code.setClickable(true);  			
  			get_code.setText(millisUntilFinished/1000 + "秒");
  		}
  	}
    /**
     * Sends a code request only when no countdown is running; a tap during the 60 seconds shows
     * can_not_get_code instead.
     */
    private void getCode(){
    	//判断是否在倒计时
    	if(CODE_OK){
    		// Sends the untrimmed field text, although the caller checked the trimmed text.
    		httpGetCode(your_phone.getText().toString());
    		get_code.setFocusable(false);
    		// 60000 ms total with a 1000 ms tick interval, so the label counts down about once per
    		// second.
    		time = new TimeCount(60000, 1000);
    		time.start();
    		// Cleared after the request is sent and the timer started, so later taps are refused
    		// until onFinish.
    		CODE_OK = false;
    	}else{
    		Toast.makeText(mContext, R.string.can_not_get_code, Toast.LENGTH_SHORT).show();
    	}
    	 
	} 
    /**
     * Asks GetCodeHelper to send a code to the given number. The callback only reports the outcome
     * in a toast: success, the server's message when the response says it failed, or get_code plus
     * failed when the request itself fails.
     */
    private void httpGetCode(String mobile){
    	GetCodeHelper helper = GetCodeHelper.getInstance();
    	helper.getCode(mobile, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				BaseStringResponse bean = new BaseStringResponse();
				// The parsed response replaces the empty instance made on the line above.
				bean = JsonUtils.fromJson(responseString, BaseStringResponse.class);
				if(bean.isSuccess()){
					Toast.makeText(RegisteredActivity.this, getString(R.string.get_code)+getString(R.string.success), Toast.LENGTH_SHORT).show();
				}else{
					 Toast.makeText(RegisteredActivity.this, bean.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Toast.makeText(RegisteredActivity.this, getString(R.string.get_code)+getString(R.string.failed), Toast.LENGTH_SHORT).show();
			}
		});
    }	
    
}
