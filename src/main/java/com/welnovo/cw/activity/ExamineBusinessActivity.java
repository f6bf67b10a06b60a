/*
 * Shows one submitted bookkeeping business, fetched by the id passed in the launching intent, so a
 * reviewer can either return it with a reason or continue to a voucher. The server detail is
 * stored in mBusinessBean, which is the shared state for the whole screen. The view fields are
 * filled from that bean, and the category and payment-method pickers write back into it. The right
 * button validates the bean, fetches the chosen accounting-business template, fills in the amount
 * and opens the voucher screen with the photos. The left button collects a reason in a dialog,
 * sends a reject request and, on success, finishes with a refresh result.
 */
package com.welnovo.cw.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.welnovo.cw.BaseActivity;
import com.welnovo.cw.R;
import com.welnovo.cw.adapter.PhotoAdapter;
import com.welnovo.cw.bean.AllListItem;
import com.welnovo.cw.bean.BusinessBean;
import com.welnovo.cw.bean.UnderlyingDocumentPhotoBean;
import com.welnovo.cw.http.utils.JsonUtils;
import com.welnovo.cw.net.BussinessQueryHelper;
import com.welnovo.cw.net.SummaryRequestHelper;
import com.welnovo.cw.response.AllListItemResponse;
import com.welnovo.cw.response.BaseStringResponse;
import com.welnovo.cw.response.BusinessDetailResponse;
import com.welnovo.cw.utils.CxbDUtils;
import com.welnovo.cw.utils.MathUtil;
import com.welnovo.cw.utils.Sharedpreferences;
import com.welnovo.cw.view.BanRollGridView;
import com.welnovo.cw.view.DigestClassifyPopupWindow;
import com.welnovo.cw.view.ListMenu;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Click handler for the back button, both pickers and both action buttons; the photo grid uses its
 * own item listener set in initEvents.
 */
public class ExamineBusinessActivity extends BaseActivity implements OnClickListener {
	private static final String TAG = ExamineBusinessActivity.class.getSimpleName();
	
	private Activity mActivity;
	private Context mContext;
	private Sharedpreferences mShare;
	private BussinessQueryHelper mBussinessHelper;
	private SummaryRequestHelper mSummaryHelper;
	/**
	 * Id of the business under review, read once in onCreate and sent with the detail and reject
	 * requests.
	 */
	private String mBussinessId;
	/**
	 * Starts as an empty bean and is replaced when the detail loads. The pickers also edit it, and
	 * checkData and convertAccBusiness read it rather than the views.
	 */
	private BusinessBean mBusinessBean;
	
	/**
	 * Request code used when opening the photo preview; onActivityResult handles no case for it.
	 */
	private final int PIC_PREVIEW_CODE = 1004;
	private BanRollGridView mBrgvPhoto;
	private PhotoAdapter mPhotoAdapter;
	/**
	 * Stays null until the detail request succeeds, because only setBusinessData creates this
	 * list.
	 */
	private List<UnderlyingDocumentPhotoBean> mPhotos;
	
	/**
	 * Request code for the summary-selection screen; its result sets the category and the
	 * accounting business id.
	 */
	private final int CATEGORY_CODE = 1005;
	private RelativeLayout mRlCategoryContainer;
	private TextView mTvCategory;
	private RelativeLayout mRlPaywayContainer;
	private TextView mTvPayway;
	private RelativeLayout mRlMoneyContainer;
	private TextView mEtMoney;
	private EditText mEtRemark;
	private Button mBtnLeft;
	private Button mBtnRight;
	
	private DigestClassifyPopupWindow mClassifyMenu;
	private ListMenu mListMenu;
	/**
	 * Overlay shown while either popup menu is open and hidden again by each popup's dismiss
	 * listener.
	 */
	private RelativeLayout mRlLayer;
	
	/**
	 * Static reference to the most recently created instance, set in onCreate.
	 */
	public static ExamineBusinessActivity sInstance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uploadbusiness);
		sInstance = this;
		mActivity = this;
		mContext = this;
		
		mBussinessHelper = BussinessQueryHelper.getInstance();
		mSummaryHelper = SummaryRequestHelper.getInstance();
		mShare = new Sharedpreferences();
		
		// An empty bean here lets checkData run before the detail arrives; TextUtils.isEmpty
		// treats its null fields as empty, so the first check fails.
		mBusinessBean = new BusinessBean();
		mBussinessId = getIntent().getStringExtra("bussinessId");
		
		// Views must be bound before initData, because loadBusiness fills them from its callback
		// and initData sets the button labels.
		initViews();
		initData();
		initEvents();
	}
	
	private void initViews() {
		initTitle();
		
		mBrgvPhoto = (BanRollGridView)findViewById(R.id.brgv_uploadbusiness_photo);
		mRlCategoryContainer = (RelativeLayout)findViewById(R.id.rl_uploadbusiness_category_container);
		mRlPaywayContainer = (RelativeLayout)findViewById(R.id.rl_uploadbusiness_payway_container);
		mRlMoneyContainer = (RelativeLayout)findViewById(R.id.rl_uploadbusiness_money_container);
		mTvCategory = (TextView)findViewById(R.id.tv_uploadbusiness_category);
		mTvPayway = (TextView)findViewById(R.id.tv_uploadbusiness_payway);
		mEtMoney = (TextView)findViewById(R.id.et_uploadbusiness_money);
		mEtRemark = (EditText)findViewById(R.id.et_uploadbusiness_remark);
		mBtnLeft = (Button)findViewById(R.id.btn_uploadbusiness_left);
		mBtnRight = (Button)findViewById(R.id.btn_uploadbusiness_right);
		mRlLayer = (RelativeLayout)findViewById(R.id.rl_uploadbusiness_layer);
		
		// The money field is switched to plain text input only when the reported brand string
		// equals "samsung" exactly.
		if ("samsung".equals(CxbDUtils.getMobileBrand())) {  // 如果是三星
			mEtMoney.setInputType(InputType.TYPE_CLASS_TEXT);
		}
	}
	
	private void initTitle() {
		Button btnGoBack = (Button)findViewById(R.id.go_back);
		btnGoBack.setOnClickListener(this);
		TextView tvTitle = (TextView)findViewById(R.id.title);
		tvTitle.setText(getResources().getString(R.string.business));
	}
	
	private void initData() {
		loadBusiness();
		mBtnLeft.setText(getResources().getString(R.string.return_business));
		mBtnRight.setText(getResources().getString(R.string.examine_voucher));
	}
	
	@SuppressWarnings("deprecation")
	private void initEvents() {
		mBrgvPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismissSoftInput(parent);
				// The plus-sign drawable marks a placeholder tile, and tapping it does nothing;
				// any real photo opens the preview at its position.
				if (mPhotos.get(position).getResourceId() != R.drawable.plus_sign_big_normal) {
					Intent intent = new Intent(mActivity, PicPreviewActivity.class);
					intent.putExtra("picp", position);
					intent.putExtra("pics", (Serializable)mPhotos);
					// The preview is opened read-only, so the photo list returned to this screen
					// is never edited.
					intent.putExtra("isCanDel", false);
					startActivityForResult(intent, PIC_PREVIEW_CODE);
				}
			}
		});
		mRlCategoryContainer.setOnClickListener(this);
		mRlPaywayContainer.setOnClickListener(this);
		mBtnLeft.setOnClickListener(this);
		mBtnRight.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_uploadbusiness_category_container:  // 分类
			showCategoryMenu(view);
			break;
		case R.id.rl_uploadbusiness_payway_container:    // 支付方式
			showPaywayMenu(view);
			break;
		case R.id.btn_uploadbusiness_left:    // 退回原因
			showReturnBusinessDialog();
			break;
		case R.id.btn_uploadbusiness_right:   // 审核凭证
			// The template is fetched only after checkData passes, so a missing category, payment
			// method or amount stops here with a toast.
			if (checkData()) {
				loadAccBusiness();
			}
			break;
		case R.id.go_back:
			finish();
			break;
		}
	}
	
	private void loadBusiness() {
		showProgressDialog(mActivity.getString(R.string.loading));
		String token = mShare.getUserToken(mContext);
		mBussinessHelper.getBusinessDetail(token, mBussinessId, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// The body is parsed whenever the HTTP call succeeds; a server-side failure still
				// goes to onSuccess and is told apart by isSuccess.
				BusinessDetailResponse response = JsonUtils.fromJson(responseString, BusinessDetailResponse.class);
				if (response.isSuccess()) {
					mBusinessBean = response.getDatas();
					setBusinessData();
				} else {
					Toast.makeText(mContext, response.getMessage() + "", Toast.LENGTH_SHORT).show();
				}
				// The progress dialog is closed on every outcome, after the views have been
				// filled.
				dismissProgressDialog();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Toast.makeText(mContext, mActivity.getResources().getString(R.string.load_error), Toast.LENGTH_SHORT).show();
				dismissProgressDialog();
			}
		});
	}
	
	private void setBusinessData() {
		// The list is rebuilt on each load, so it holds only the photos from the current detail,
		// or nothing if there are none.
		mPhotos = new ArrayList<UnderlyingDocumentPhotoBean>();
		if (mBusinessBean.getAgencyBookkeepingPhotos() != null && mBusinessBean.getAgencyBookkeepingPhotos().size() > 0) {
			for (int i = 0; i < mBusinessBean.getAgencyBookkeepingPhotos().size(); i++) {
				String photoUrl = mBusinessBean.getAgencyBookkeepingPhotos().get(i).getPath();
				// Each photo's path is copied into its photo URL before the list is handed to the
				// adapter.
				mBusinessBean.getAgencyBookkeepingPhotos().get(i).setPhotoUrl(photoUrl);
			}
			mPhotos.addAll(mBusinessBean.getAgencyBookkeepingPhotos());
		}
		mPhotoAdapter = new PhotoAdapter(mContext, mPhotos, true);
		mBrgvPhoto.setAdapter(mPhotoAdapter);
		mTvCategory.setText(mBusinessBean.getAccountingBusinessName());
		String payway = "";
		// Money mode "0" means cash and "1" means bank transfer. Any other value, including "2"
		// from the picker or null, shows the combined cash-and-bank label.
		if ("0".equals(mBusinessBean.getMoneyMode())) {
			payway = getResources().getString(R.string.cash);
		} else if ("1".equals(mBusinessBean.getMoneyMode())) {
			payway = getResources().getString(R.string.bank_transfer);
		} else {
			payway = getResources().getString(R.string.cash_and_bank_transfer);
		}
		mTvPayway.setText(payway);
		// The amount shown is MathUtil.round of the server value to two places, the same value
		// convertAccBusiness later writes into the voucher items.
		mEtMoney.setText(MathUtil.round(mBusinessBean.getMoney(), 2));
		mEtRemark.setText(mBusinessBean.getRemark());
	}
	
	/**
	 * 展示退回业务弹窗
	 */
	private void showReturnBusinessDialog() {
		// The dialog reuses the email-input layout with a new title. Taps outside it are ignored,
		// so only cancel or a valid confirm closes it.
		final Dialog dialog = new Dialog(mContext, R.style.Translucent_NoTitle);
		dialog.setContentView(R.layout.dialog_statement_email);
		Window window = dialog.getWindow();
		final EditText etContent = (EditText)window.findViewById(R.id.edit_email);
		ImageView ivClear = (ImageView)window.findViewById(R.id.clear_text);
		TextView tvTitle = (TextView)window.findViewById(R.id.dialog_title);
		tvTitle.setText("请输入退回原因");
		TextView tvCancel = (TextView)window.findViewById(R.id.cancel);
		TextView tvConfirm = (TextView)window.findViewById(R.id.confirm);
		
		ivClear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				etContent.setText("");
			}
		});
		
		tvCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		tvConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = etContent.getText().toString().trim();
				// The reason is trimmed first, so input of only spaces is refused like empty
				// input.
				if (TextUtils.isEmpty(content)) {
					Toast.makeText(mContext, "退回原因不能为空", Toast.LENGTH_SHORT).show();
				} else {
					// The dialog closes before the request starts, and the progress dialog
					// replaces it.
					dialog.cancel();
					returnBusiness(content); 
				}
			}
		});
		
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	/**
	 * 退回业务
	 * @param content 退回原因
	 */
	private void returnBusiness(String content) {
		showProgressDialog(getResources().getString(R.string.operating));
		String token = mShare.getUserToken(mContext);
		mBussinessHelper.rejectBusiness(token, mBussinessId, content, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				BaseStringResponse response = JsonUtils.fromJson(responseString, BaseStringResponse.class);
				if (response.isSuccess()) {
					Toast.makeText(mContext, mActivity.getResources().getString(R.string.return_success), Toast.LENGTH_SHORT).show();
					// 返回到业务列表界面
					Intent intent = new Intent();
					intent.putExtra("isRefresh", true);
					// Returns result code 200 with isRefresh=true so the caller can reload its
					// list; this happens only when the server reports success.
					setResult(200, intent);
					finish();
				} else {
					Toast.makeText(mContext, response.getMessage() + "", Toast.LENGTH_SHORT).show();
				}
				dismissProgressDialog();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Toast.makeText(mContext, getResources().getString(R.string.operate_error), Toast.LENGTH_SHORT).show();
				dismissProgressDialog();
			}
		});
	}
	
	/**
	 * 获取会计业务详情
	 */
	private void loadAccBusiness() {
		showProgressDialog(getResources().getString(R.string.operating));
		String token = mShare.getUserToken(mContext);
		// The template id comes from the bean, so it is either the server value or the one picked
		// through the category screen.
		mSummaryHelper.getAccountingbusinessById(token, mBusinessBean.getAccountingBusinessId(), new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				AllListItemResponse response = JsonUtils.fromJson(responseString, AllListItemResponse.class);
				if (response.isSuccess()) {
					convertAccBusiness(response.getDatas());
				} else {
					Toast.makeText(mContext, response.getMessage() + "", Toast.LENGTH_SHORT).show();
				}
				dismissProgressDialog();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Toast.makeText(mContext, getResources().getString(R.string.operate_error), Toast.LENGTH_SHORT).show();
				dismissProgressDialog();
			}
		});
	}
	
	/**
	 * 转换成AllListItem数据(会计业务模板)
	 * @param allListItem
	 */
	private void convertAccBusiness(AllListItem allListItem) {
		allListItem.setRemark(mBusinessBean.getRemark());
		// The amount is written only when the template has exactly two entries; any other count
		// goes to the voucher unchanged apart from the remark.
		if (allListItem.getAccountingBusinessItems() != null && allListItem.getAccountingBusinessItems().size() == 2) {
			String money = MathUtil.round(mBusinessBean.getMoney(), 2);
			allListItem.getAccountingBusinessItems().get(0).setMoney(money);
			// When both entries share a direction, the second gets the negated amount. For
			// example, a rounded amount of 100.00 gives "100.00" and "-100.00"; opposite
			// directions give "100.00" to both.
			if (allListItem.getAccountingBusinessItems().get(0).getDirection().equals(allListItem.getAccountingBusinessItems().get(1).getDirection())) {
				money = "-" + money;
			}
			allListItem.getAccountingBusinessItems().get(1).setMoney(money);
		}
		
		// 跳转到凭证界面
		Intent intent = new Intent(this, AccountVoucherActivity.class);
		// Unlike the reject path, the voucher screen is started without a result code, and this
		// screen stays open.
		intent.putExtra("allListItem", allListItem);
		intent.putExtra("photos", (Serializable)mPhotos);
		startActivity(intent);
	}
	
	private boolean checkData() {
		// Fields are checked in a fixed order and only the first missing one is reported.
		boolean flag = true;
		String text = "";
		if (TextUtils.isEmpty(mBusinessBean.getAccountingBusinessId())) {
			flag = false;
			text = "请选择类别";
		} else if (TextUtils.isEmpty(mBusinessBean.getMoneyMode())) {
			flag = false;
			text = "请选择支付方式";
		} else if (TextUtils.isEmpty(mBusinessBean.getMoney())) {
			flag = false;
			text = "请填写金额";
		}
		if (!flag) {
			Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
		}
		return flag;
	}
	
	/**
	 * 展示选择类别
	 */
	@SuppressWarnings("deprecation")
	private void showCategoryMenu(View v) {
		dismissSoftInput(v);
		// The image and label arrays are parallel and must keep the same length and order; the
		// loop pairs them by index.
		int[] imgs = {R.drawable.digest_classify01_normal, R.drawable.digest_classify02_normal, R.drawable.digest_classify03_normal, R.drawable.digest_classify04_normal, 
						R.drawable.digest_classify05_normal, R.drawable.digest_classify06_normal, R.drawable.digest_classify07_normal, R.drawable.digest_classify08_normal, 
						R.drawable.digest_classify09_normal};
		String[] txts = {"资金往来", "存货资产", "主营兼营", "成本损益", "薪酬福利", "税费附加", "筹资投资", "期末处理", "我的摘要"};
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < imgs.length; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("img", imgs[i]);
			item.put("txt", txts[i]);
			data.add(item);
		}
		SimpleAdapter adapter = new SimpleAdapter(mContext, data, R.layout.home_bottom_menu_item, 
				new String[]{"img", "txt"}, new int[]{R.id.home_bottom_menu_item_img, R.id.home_bottom_menu_item_txt});
		mClassifyMenu = new DigestClassifyPopupWindow(mActivity, adapter, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mActivity, SelectSummaryActivity.class);
				// Categories are sent numbered from 1, so the first tile sends 1 and the ninth
				// sends 9.
				intent.putExtra("classify", position + 1);
				intent.putExtra("skipType", 1);
				startActivityForResult(intent, CATEGORY_CODE);  // 跳转页面
				mClassifyMenu.dismiss();
			}
			
		});
		// The popup is shown first and the overlay is made visible after the dismiss listener is
		// attached, so every dismissal path hides the overlay again.
		mClassifyMenu.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		mClassifyMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mRlLayer.setVisibility(View.GONE);
			}
		});
		mRlLayer.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 展示支付方式列表
	 */
	@SuppressWarnings("deprecation")
	private void showPaywayMenu(View v) {
		dismissSoftInput(v);
		final String[] menuItems = {getResources().getString(R.string.cash), getResources().getString(R.string.bank_transfer), getResources().getString(R.string.cash_and_bank_transfer)};
		mListMenu = new ListMenu(mActivity, menuItems, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mTvPayway.setText(menuItems[position]);
				// The menu position becomes the money mode, so 0, 1 and 2 match the labels in
				// setBusinessData.
				mBusinessBean.setMoneyMode(position + "");
				mListMenu.dismiss();
			}
		}, true, mActivity.getResources().getString(R.string.cancel), new OnClickListener() {
			@Override
			public void onClick(View view) {
				mListMenu.dismiss();
			}
		});
		mListMenu.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		mListMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mRlLayer.setVisibility(View.GONE);
			}
		});
		mRlLayer.setVisibility(View.VISIBLE);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returns early when no data came back, unless the request code is 1001. Only the category
		// result is read below.
		if (data == null && requestCode != 1001) {
			return;
		}
		switch (requestCode) {
		case CATEGORY_CODE:    // 类别
			// Takes the chosen template's name for display and its id for the later template
			// request.
			AllListItem ali = (AllListItem)data.getSerializableExtra("allListItem");
			mTvCategory.setText(ali.getName());
			mBusinessBean.setAccountingBusinessId(ali.getId());
			break;
		}
	}
	
	/**
	 * 关闭键盘
	 */
	public void dismissSoftInput(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard for whatever window holds the given view; both pickers and the photo
		// grid call this before opening anything.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
	}
}
