/*
 * Runs a screen that either adds a business record (opType 0) or shows and edits an existing one
 * loaded from the server (opType 1). Each record has document photos, a category, a payment way,
 * an amount and a remark. onCreate reads the intent extras, then calls initViews, initData and
 * initEvents, in that order, since each later step uses views or state set by the one before. The
 * photo grid is backed by mPhotos, built with a plus-sign placeholder as its last tile; new photos
 * are inserted just before it. Saving first uploads photos that have a local path, puts the
 * returned paths into mBusinessBean, then sends the save request; pickers report back through
 * onActivityResult by request code.
 */
package com.welnovo.cw.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.welnovo.cw.BaseActivity;
import com.welnovo.cw.CwApplication;
import com.welnovo.cw.R;
import com.welnovo.cw.adapter.PhotoAdapter;
import com.welnovo.cw.bean.AllListItem;
import com.welnovo.cw.bean.BusinessBean;
import com.welnovo.cw.bean.UnderlyingDocumentPhotoBean;
import com.welnovo.cw.http.utils.JsonUtils;
import com.welnovo.cw.net.AccountVoucherRequestHelper;
import com.welnovo.cw.net.BussinessQueryHelper;
import com.welnovo.cw.response.BaseStringResponse;
import com.welnovo.cw.response.BusinessDetailResponse;
import com.welnovo.cw.response.UnderlyingDocumentPhotoResponse;
import com.welnovo.cw.utils.Sharedpreferences;
import com.welnovo.cw.view.BanRollGridView;
import com.welnovo.cw.view.DigestClassifyPopupWindow;
import com.welnovo.cw.view.ListMenu;
import com.welnovo.cw.view.OperatePhotoPopupWindow;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

public class UploadBusinessActivity extends BaseActivity implements OnClickListener{
	private static final String TAG = UploadBusinessActivity.class.getSimpleName();
	
	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them to tell
	 * which screen returned.
	 */
	private final int CAMERA_WITH_DATA = 1001;
	private final int GALLERY_WITH_DATA = 1002;
	private final int PIC_PREVIEW_CODE = 1004;
	private final int CATEGORY_CODE = 1005;
	
	/**
	 * Folder under external storage where camera pictures are written; getPicFromCamera creates it
	 * only when storage is mounted.
	 */
	private final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/6d_photos");
	/**
	 * Absolute local paths already added from the camera or gallery, so the same file is not added
	 * twice; cleared when the preview screen sends back a new list.
	 */
	private HashSet<String> mFilterSet = new HashSet<String>();
	
	private Button mBtnLeft, mBtnRight;
	private Activity mActivity;
	private Context mContext;
	private CwApplication mCustomApplication;
	private Sharedpreferences mShare;
	
	private AccountVoucherRequestHelper mVoucherHelper;
	
	private BussinessQueryHelper mBussinessHelper;
	
	// 业务详情
	private BusinessBean mBusinessBean;
	/**
	 * Record id from the "bussinessId" extra; detail mode loads with it and delete is only offered
	 * when it is non-empty.
	 */
	private String mBussinessId;

	/**
	 * Read from the "opType" extra with -1 as default; with any value other than 0 or 1 neither
	 * the photo list nor its adapter is created.
	 */
	private int mOpType; //0-添加业务，1-业务详情
	
	private BanRollGridView mBrgvPhoto;
	private PhotoAdapter mPhotoAdapter;
	/**
	 * Grid data; the last entry is the placeholder whose resource id is plus_sign_big_normal, and
	 * real photos sit before it.
	 */
	private List<UnderlyingDocumentPhotoBean> mPhotos;
	/**
	 * Target file of the current camera shot, set before the camera starts and read when
	 * CAMERA_WITH_DATA returns.
	 */
	private File mCurrentPhotoFile;
	/**
	 * Overlay shown while any popup menu is open; each popup's dismiss listener hides it again.
	 */
	private RelativeLayout mRlLayer;
	private TextView mEtMoney;
	private EditText mEtRemark;
	private RelativeLayout  mRlCategoryContainer, mRlPaywayContainer,
		mRlMoneyContainer, mRlSurplusContainer;
	private TextView mTvPayway, mTvCategory, mTvSurplus;
	
	private OperatePhotoPopupWindow mPhotoMenuWindow;
	
	private ListMenu mListMenu;
	// 分类目录
	private DigestClassifyPopupWindow mClassifyMenu;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uploadbusiness);
		mActivity = UploadBusinessActivity.this;
		mContext = this;
		mCustomApplication = (CwApplication) getApplication();
		mVoucherHelper = AccountVoucherRequestHelper.getInstance();
		mBussinessHelper = BussinessQueryHelper.getInstance();
		// Starts empty so add mode can collect category id and money mode from the pickers before
		// saving; detail mode replaces it with the server's bean.
		mBusinessBean = new BusinessBean();
		mShare = new Sharedpreferences();
		
		Intent intent = getIntent();
		mOpType = intent.getIntExtra("opType", -1);
		mBussinessId = intent.getStringExtra("bussinessId");

		// initTitle reads mOpType, so the extras must be read before this call.
		initViews();
		initData();
		initEvents();
	}
	
	private void initViews() {
		initTitle();

		mBrgvPhoto = (BanRollGridView) findViewById(R.id.brgv_uploadbusiness_photo);
		mRlSurplusContainer = (RelativeLayout) findViewById(R.id.rl_uploadbusiness_surplus_container);
		mRlCategoryContainer = (RelativeLayout) findViewById(R.id.rl_uploadbusiness_category_container);
		mRlPaywayContainer = (RelativeLayout) findViewById(R.id.rl_uploadbusiness_payway_container);
		mRlMoneyContainer = (RelativeLayout) findViewById(R.id.rl_uploadbusiness_money_container);
		mTvSurplus = (TextView) findViewById(R.id.tv_uploadbusiness_surplus);
		mTvCategory = (TextView) findViewById(R.id.tv_uploadbusiness_category);
		mTvPayway = (TextView) findViewById(R.id.tv_uploadbusiness_payway);
		mEtMoney = (TextView) findViewById(R.id.et_uploadbusiness_money);
		mEtRemark = (EditText) findViewById(R.id.et_uploadbusiness_remark);
		mBtnLeft = (Button) findViewById(R.id.btn_uploadbusiness_left);
		mBtnRight = (Button) findViewById(R.id.btn_uploadbusiness_right);

		mRlLayer = (RelativeLayout) findViewById(R.id.rl_uploadbusiness_layer);
	}
	
	private void initTitle() {
		Button btnGoBack = (Button) findViewById(R.id.go_back);
		btnGoBack.setOnClickListener(this);
		
		TextView tvTitle = (TextView) findViewById(R.id.title);
		String titleContent = "";
		// Any opType other than 0 or 1 leaves the title empty.
		if(mOpType == 0) {
			titleContent = getResources().getString(R.string.upload_business);
		} else if(mOpType == 1){
			titleContent = getResources().getString(R.string.business);
		}
		tvTitle.setText(titleContent); 
		
		// 设置删除按钮
		if(mOpType == 1) {
			// Only detail mode shows the dustbin; its click reaches onClick as right_menu.
			LinearLayout rightMenu = (LinearLayout) findViewById(R.id.right_menu);
			ImageButton rightBtn = (ImageButton) findViewById(R.id.right_btn);
			rightMenu.setVisibility(View.VISIBLE);
			rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setBackgroundResource(R.drawable.dustbin_btn_normal);
			rightMenu.setOnClickListener(this);
		}
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		// Add mode shows how many more photos may be added, with the digits coloured by
		// setSurplus; detail mode hides the line.
		if(mOpType == 0) {
			mRlSurplusContainer.setVisibility(View.VISIBLE);
			setSurplus(1888);
		} else {
			mRlSurplusContainer.setVisibility(View.GONE);
		}
		
		if(mOpType == 0) {
			// Add mode starts with the placeholder alone, so the grid shows just the plus tile;
			// detail mode builds its list in setBusinessData after loading.
			mPhotos = new ArrayList<UnderlyingDocumentPhotoBean>();
			UnderlyingDocumentPhotoBean udpb = new UnderlyingDocumentPhotoBean(R.drawable.plus_sign_big_normal);
			mPhotos.add(udpb);
			mPhotoAdapter = new PhotoAdapter(mContext, mPhotos, true);
			mBrgvPhoto.setAdapter(mPhotoAdapter);
		}
		
		if(mOpType == 1) {
			loadBusiness();
		}
		
		if(mOpType == 0 || mOpType == 1) {
			mBtnLeft.setText(getResources().getString(R.string.cancel));
			mBtnRight.setText(getResources().getString(R.string.save));
		} 
	}
	
	private void initEvents() {
		mBrgvPhoto.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The keyboard is hidden first so it does not cover the popup or the preview.
				dismissSoftInput(parent);
				
				// The placeholder opens the camera/gallery menu; any other tile opens the preview
				// at that position with the whole list.
				if((mPhotos.get(position)).getResourceId()==R.drawable.plus_sign_big_normal){
					mPhotoMenuWindow = new OperatePhotoPopupWindow(mActivity, new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Dismissing before acting also fires the dismiss listener below,
							// which hides mRlLayer.
							mPhotoMenuWindow.dismiss();
							switch (v.getId()) {
							case R.id.av_bottom_photo_menu_camera:
								getPicFromCamera();
								break;
							case R.id.av_bottom_photo_menu_gallery:
								getPicFromGallery();
								break;
							default:
								break;
							}
						}
					});
					
					mRlLayer.setVisibility(View.VISIBLE);
					mPhotoMenuWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
					mPhotoMenuWindow.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss() {
							mRlLayer.setVisibility(View.GONE);
						}
					});
				}else{
					Intent intent = new Intent(mActivity, PicPreviewActivity.class);
					intent.putExtra("picp", position);
					// The list goes as a Serializable extra; the preview sends its edited list
					// back under "datas", handled in the PIC_PREVIEW_CODE case.
					intent.putExtra("pics", (Serializable) mPhotos);
					startActivityForResult(intent, PIC_PREVIEW_CODE);	
				}
			}
		});

		mRlCategoryContainer.setOnClickListener(this);
		mRlPaywayContainer.setOnClickListener(this);
		mRlMoneyContainer.setOnClickListener(this);
		mBtnLeft.setOnClickListener(this);
		mBtnRight.setOnClickListener(this);
	}

	/**
	 * 由照相获取图片
	 */
	public void getPicFromCamera() {
		final String status = Environment.getExternalStorageState();
		// Without mounted external storage there is nowhere to write the picture, so only a toast
		// is shown.
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			PHOTO_DIR.mkdir();// 创建照片的存储目录
			Date date = new Date(System.currentTimeMillis());
			SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
			// The name comes from the current time; a shot taken at 14:05:09 gets a name ending in
			// _140509.jpg.
			String photoName = dateFormat.format(date) + ".jpg";
			mCurrentPhotoFile = new File(PHOTO_DIR,  photoName);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri uri = Uri.fromFile(mCurrentPhotoFile);
			// The camera writes the full picture to this file instead of returning it in the
			// result intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} else {
			Toast.makeText(mActivity, R.string.farhas_sdcard, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 由选择图库列表获取图片
	 */
	private void getPicFromGallery() {
		Intent intent = new Intent(mActivity, ImagesScanActivity.class);
		// Count of real photos, the list size minus the placeholder, sent as a string; two photos
		// plus the placeholder give "2".
		intent.putExtra("photoCount", String.valueOf(mPhotos.size() - 1));
		startActivityForResult(intent, GALLERY_WITH_DATA);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_uploadbusiness_category_container:
			showCategoryMenu(v);
			break;
		case R.id.rl_uploadbusiness_payway_container:
			showPaywayMenu(v);
			break;
		case R.id.btn_uploadbusiness_left:
			// 取消
			finish();
			break;

		case R.id.btn_uploadbusiness_right:
			// 提交
			showProgressDialog(getResources().getString(R.string.saving));
			uploadPhoto();
			break;
		case R.id.go_back:
			finish();
			break;
		case R.id.right_menu:
			// Deleting needs the record id; without one only an error toast is shown.
			if(!TextUtils.isEmpty(mBussinessId)) {
				showDeleteDialog();
			} else {
				Toast.makeText(mContext, getResources().getString(R.string.delete_error), Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Fetches the record with the stored user token; on success the bean is replaced and the views
	 * filled, and the loading dialog is dismissed on every outcome.
	 */
	private void loadBusiness() {
		showProgressDialog(mActivity.getString(R.string.loading));
		String token = mShare.getUserToken(mContext);
		mBussinessHelper.getBusinessDetail(token, mBussinessId, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				BusinessDetailResponse response = JsonUtils.fromJson(responseString, BusinessDetailResponse.class);
				if (response.isSuccess()) {
					mBusinessBean = response.getDatas();
					setBusinessData();
					
				} else {
					// Adding "" turns a null message into the text "null" instead of passing null
					// to the toast.
					Toast.makeText(mContext, response.getMessage() + "" , Toast.LENGTH_SHORT).show();
				}
				dismissProgressDialog();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				Toast.makeText(mContext, mActivity.getResources().getString(R.string.load_error), Toast.LENGTH_SHORT).show();
				dismissProgressDialog();
			}
		});
	}
	
	/**
	 * Rebuilds the grid from the loaded bean: each server photo gets its path copied into
	 * photoUrl, then the placeholder is appended last so later additions go before it.
	 */
	private void setBusinessData() {
		mPhotos = new ArrayList<UnderlyingDocumentPhotoBean>();
		if (mBusinessBean.getAgencyBookkeepingPhotos() != null && mBusinessBean.getAgencyBookkeepingPhotos().size() > 0) {
			
			for (int i = 0; i < mBusinessBean.getAgencyBookkeepingPhotos().size(); i++) {
				String photoUrl = mBusinessBean.getAgencyBookkeepingPhotos().get(i).getPath();
				mBusinessBean.getAgencyBookkeepingPhotos().get(i).setPhotoUrl(photoUrl);
			}
			mPhotos.addAll(mBusinessBean.getAgencyBookkeepingPhotos());
		}
		
		UnderlyingDocumentPhotoBean udpb = new UnderlyingDocumentPhotoBean(R.drawable.plus_sign_big_normal);
		mPhotos.add(udpb);
		
		mPhotoAdapter = new PhotoAdapter(mContext, mPhotos, true);
		mBrgvPhoto.setAdapter(mPhotoAdapter);
		
		mTvCategory.setText(mBusinessBean.getAccountingBusinessName());
		String payway = "";
		// Money mode "0" is cash, "1" bank transfer and any other value, null included, both;
		// these codes are the indices that showPaywayMenu stores.
		if ("0".equals(mBusinessBean.getMoneyMode())) {
			payway = getResources().getString(R.string.cash);
		} else if("1".equals(mBusinessBean.getMoneyMode())) {
			payway = getResources().getString(R.string.bank_transfer);
		} else {
			payway = getResources().getString(R.string.cash_and_bank_transfer);
		}
		mTvPayway.setText(payway);
		
		mEtMoney.setText(mBusinessBean.getMoney());
		mEtRemark.setText(mBusinessBean.getRemark());
		
	}
	
	/**
	 * Only items with a non-empty local path are uploaded; with two server photos, one camera
	 * photo and the placeholder, one file is sent. With nothing to upload, saving runs directly
	 * and the bean's photo list is left as it is.
	 */
	private void uploadPhoto() {
		String token = mShare.getUserToken(mContext);
		List<File> fileList = null;
		
		if (mPhotos != null && mPhotos.size() > 0) {
			fileList = new ArrayList<File>();
			for (UnderlyingDocumentPhotoBean item : mPhotos) {
				if(!TextUtils.isEmpty(item.getLocalPath())) {
					File file = new File(item.getLocalPath());
					fileList.add(file);
				}
			}
		}
		if (fileList != null && fileList.size() > 0) {
			mVoucherHelper.addAccImg(mContext, token, fileList, new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseString) {
					UnderlyingDocumentPhotoResponse response = JsonUtils.fromJson(responseString, UnderlyingDocumentPhotoResponse.class);
					if (response.isSuccess()) { 
						// The photos shown that are already on the server, then the returned ones,
						// make the bean's photo list, so the save request carries the paths and
						// urls of both. Saving runs only after the upload succeeds.
						List<UnderlyingDocumentPhotoBean> list = new ArrayList<UnderlyingDocumentPhotoBean>();
						for (UnderlyingDocumentPhotoBean item : mPhotos) {
							if (!TextUtils.isEmpty(item.getPhotoPath())) {
								list.add(item);
							}
						}
						for (int i = 0; i < response.getDatas().size(); i++) {
							UnderlyingDocumentPhotoBean udpb = new UnderlyingDocumentPhotoBean();
							udpb.setPhotoPath(response.getDatas().get(i).getPath());
							udpb.setPhotoUrl(response.getDatas().get(i).getUrl());
							list.add(udpb);
						}
						mBusinessBean.setAgencyBookkeepingPhotos(list);
						saveBusiness();
					} else {
						Toast.makeText(mContext, response.getMessage() + "", Toast.LENGTH_SHORT).show();
						// The save step will not run, so the dialog is dismissed here.
						dismissProgressDialog();
					}

				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString,
						Throwable throwable) {
					Toast.makeText(mContext,
							mActivity.getResources().getString(R.string.save_error),
							Toast.LENGTH_SHORT).show();
					dismissProgressDialog();
				}
			});
		} else {
			saveBusiness();
		}
	}

	
	/**
	 * Money and remark are read, trimmed, from the fields just before sending; category id and
	 * money mode were already put into the bean by the picker callbacks.
	 */
	private void saveBusiness() {
		String money = mEtMoney.getText().toString().trim();
		mBusinessBean.setMoney(money);
		String remark = mEtRemark.getText().toString().trim();
		mBusinessBean.setRemark(remark);
		String token = mShare.getUserToken(mContext);
		mBussinessHelper.saveBusiness(token, mBusinessBean, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				BaseStringResponse r = JsonUtils.fromJson(responseString, BaseStringResponse.class);
				if (r.isSuccess()) {
					Toast.makeText(mContext, "保存成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, r.getMessage() + "" , Toast.LENGTH_SHORT).show();
				}
				// Dismissed on both outcomes, ending the chain started in onClick.
				dismissProgressDialog();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Toast.makeText(mContext, mActivity.getResources().getString(R.string.save_error), Toast.LENGTH_SHORT).show();
				dismissProgressDialog();
			}
		});
	}
	
	/**
	 * Reuses the email dialog layout as a confirmation: the clear button is hidden and the
	 * disabled text field holds the question. Cancel closes it, touches outside do not, and
	 * confirm calls deleteBusiness.
	 */
	private void showDeleteDialog() {
		final Dialog dialog = new Dialog(mContext, R.style.Translucent_NoTitle);
		Window window = dialog.getWindow();
		dialog.setContentView(R.layout.dialog_statement_email);

		TextView tvDialogTitle = (TextView) window.findViewById(R.id.dialog_title);
		tvDialogTitle.setText(mContext.getString(R.string.reminder));
		
		ImageView ivClearBtn = (ImageView) window.findViewById(R.id.clear_text);
		ivClearBtn.setVisibility(View.GONE);
		
		EditText etContent = (EditText) window.findViewById(R.id.edit_email);
		etContent.setEnabled(false);
		etContent.setText("确定删除？");
		etContent.setInputType(InputType.TYPE_CLASS_TEXT);
		
		TextView tvCancel = (TextView) window.findViewById(R.id.cancel);
		TextView tvConfirm = (TextView) window.findViewById(R.id.confirm);
        
		tvCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		
		tvConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteBusiness();
			}
		});
		
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	/**
	 * Sends the delete for mBussinessId with the user token; the result is shown as a toast and no
	 * progress dialog is used.
	 */
	private void deleteBusiness() {
		String token = mShare.getUserToken(mContext);
		mBussinessHelper.deleteBusiness(token, mBussinessId, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				BaseStringResponse response = new BaseStringResponse();
				response = JsonUtils.fromJson(responseString, BaseStringResponse.class);
				if (response.isSuccess()) {
					Toast.makeText(mActivity, getResources().getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
					// After a successful delete the screen closes, since its record is gone.
					finish();
				} else {
					Toast.makeText(mActivity, response.getMessage(), Toast.LENGTH_SHORT).show();
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Toast.makeText(mActivity, getResources().getString(R.string.delete_error), Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Builds nine icon and label pairs for a popup grid; imgs and txts must be the same length,
	 * since the loop indexes txts by imgs.length.
	 */
	private void showCategoryMenu(View v) {
		dismissSoftInput(v);

		int[] imgs = {
				R.drawable.digest_classify01_normal,
				R.drawable.digest_classify02_normal,
				R.drawable.digest_classify03_normal,
				R.drawable.digest_classify04_normal,
				R.drawable.digest_classify05_normal,
				R.drawable.digest_classify06_normal,
				R.drawable.digest_classify07_normal,
				R.drawable.digest_classify08_normal,
				R.drawable.digest_classify09_normal };
		String[] txts = { 
				"资金往来", 
				"存货资产", 
				"主营兼营",
				"成本损益", 
				"薪酬福利", 
				"税费附加", 
				"筹资投资",
				"期末处理", 
				"我的摘要" };

		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < imgs.length; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("img", imgs[i]);
			item.put("txt", txts[i]);
			data.add(item);
		}
		
		// SimpleAdapter binds the "img" and "txt" keys of each map to the icon and text views of
		// each item layout.
		SimpleAdapter adapter = new SimpleAdapter(mContext, data, R.layout.home_bottom_menu_item, new String[] { "img", "txt" }, new int[] { R.id.home_bottom_menu_item_img, R.id.home_bottom_menu_item_txt });
		
		mClassifyMenu = new DigestClassifyPopupWindow(mActivity, adapter, new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, SelectSummaryActivity.class);
				// Classes are sent 1-based, so the third item sends 3; the chosen summary returns
				// through CATEGORY_CODE.
				intent.putExtra("classify", position + 1);
				intent.putExtra("skipType", 1);
				startActivityForResult(intent, CATEGORY_CODE);
				mClassifyMenu.dismiss();
			}
		});

		mClassifyMenu.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		mClassifyMenu.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				mRlLayer.setVisibility(View.GONE);
			}
		});
		// The overlay is shown after the popup opens; the dismiss listener set above hides it.
		mRlLayer.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the three payment ways; the picked index is stored as the money mode text, so bank
	 * transfer at index 1 becomes "1", the code setBusinessData reads back.
	 */
	private void showPaywayMenu(View v) {
		dismissSoftInput(v);

		final String[] menuItems = new String[] {
				getResources().getString(R.string.cash),
				getResources().getString(R.string.bank_transfer),
				getResources().getString(R.string.cash_and_bank_transfer) };
		mListMenu = new ListMenu(mActivity, menuItems, new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mTvPayway.setText(menuItems[position]);
				mBusinessBean.setMoneyMode(position+"");
				mListMenu.dismiss();
			}
		}, true, mActivity.getResources().getString(R.string.cancel), new OnClickListener() {
			@Override
			public void onClick(View v) {
				mListMenu.dismiss();
			}
		});
		mListMenu.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		mListMenu.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				mRlLayer.setVisibility(View.GONE);
			}
		});
		mRlLayer.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Runs when data is present or for the camera, whose result intent may be empty; other results
	 * with no data are ignored. Only the camera case checks resultCode.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 拍照结果写入指定文件，data 可能为空
		if(null!=data||requestCode==CAMERA_WITH_DATA){
			switch (requestCode) {
				case PIC_PREVIEW_CODE:
					@SuppressWarnings("unchecked")
					List<UnderlyingDocumentPhotoBean> tmps = (List<UnderlyingDocumentPhotoBean>) data.getSerializableExtra("datas");
					
					// Replaces the whole list with the preview's list: filter set and list are
					// cleared, the placeholder added, then each photo inserted at size-1 so order
					// is kept, e.g. [P] then [A,P] then [A,B,P].
					mFilterSet.clear();
					mPhotos.clear();
					mPhotos.add(new UnderlyingDocumentPhotoBean(R.drawable.plus_sign_big_normal));
					int size = tmps.size();
					if(size != 0 && size > 0){
						for (UnderlyingDocumentPhotoBean tmp : tmps) {
							mPhotos.add(mPhotos.size() - 1, tmp);
						}
					}
					mPhotoAdapter.setData(mPhotos);
					break;
				case CATEGORY_CODE:
					// The summary name is shown and its id stored in the bean for saving.
					AllListItem ali = (AllListItem) data.getSerializableExtra("allListItem");
					mTvCategory.setText(ali.getName());
					mBusinessBean.setAccountingBusinessId(ali.getId());
					break;
				case CAMERA_WITH_DATA:
					String path = mCurrentPhotoFile.getAbsolutePath();
					// A cancelled camera wrote no picture, so nothing is added.
					if (resultCode == RESULT_OK && !mFilterSet.contains(path)) {
						mFilterSet.add(path);
						mPhotos.add(mPhotos.size() - 1, new UnderlyingDocumentPhotoBean(path));
						mPhotoAdapter.setData(mPhotos);
					}
					break;
				case GALLERY_WITH_DATA:
					// Selected images are taken from the application object, not the result
					// intent; each path not yet in the filter set is added before the placeholder.
					List<UnderlyingDocumentPhotoBean> list = mCustomApplication.getSelectedImages();
					for(UnderlyingDocumentPhotoBean item : list){
						String p = item.getLocalPath();
						if (!mFilterSet.contains(p)) {
							mFilterSet.add(p);
							mPhotos.add(mPhotos.size() - 1, item);
						}
					}
					mPhotoAdapter.setData(mPhotos);
					break;
				default:
					break;
			}
		}
		
	}

	// 设置可以上传图片张数
	private void setSurplus(int num) {
		// Builds the "can still upload N pictures" text and colours each character matching
		// matcherReg; for num 12 the digits sit at indexes 5 and 6, each getting its own
		// one-character span.
		String txt = "还可以上传" + num + "张图片";

		List<Integer> indexs = new ArrayList<Integer>();
		for (int i = 0; i < txt.length(); i++) {
			if (matcherReg(String.valueOf(txt.charAt(i)))) {
				indexs.add(Integer.valueOf(i));
			}
		}

		SpannableStringBuilder style = new SpannableStringBuilder(txt);
		for (int i = 0; i < indexs.size(); i++) {
			style.setSpan(
					new ForegroundColorSpan(Color.parseColor("#f26c4f")),
					indexs.get(i).intValue(),
					indexs.get(i).intValue() + 1,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}

		mTvSurplus.setText(style);
	}
	
	/**
	 * True only when the whole input is exactly one digit or a dot; the pattern is compiled on
	 * every call.
	 */
	private boolean matcherReg(CharSequence c) {
		String regEx = "^[0123456789.]$";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(c.toString());
		return m.matches();
	}
	
	/**
	 * 关闭软键盘
	 */
	public void dismissSoftInput(View v) {
		// Hides the keyboard of the window that the given view belongs to, using its window token.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
