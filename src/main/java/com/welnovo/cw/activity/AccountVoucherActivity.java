/*
 * Builds or edits one accounting voucher and sends it to the server. onCreate fills mVoucher
 * either from a stored voucher or from a business template with its photos. It then replaces null
 * subjects and amounts with empty values so that later code can read them without null checks. Row
 * callbacks from JournalAdapter set mPosition (and mSubLevel) before a picker opens, and
 * onActivityResult writes the picked value into that same row. The side totals are recomputed
 * after each amount change. Saving is refused until every row has a main subject and the debit and
 * credit totals are equal and not both zero.
 */
package com.welnovo.cw.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welnovo.cw.BaseActivity;
import com.welnovo.cw.R;
import com.welnovo.cw.adapter.JournalAdapter;
import com.welnovo.cw.bean.AccountVoucherBean;
import com.welnovo.cw.bean.AccountVoucherItemBean;
import com.welnovo.cw.bean.AccountVoucherItemBean.AccountItem;
import com.welnovo.cw.bean.AllListItem;
import com.welnovo.cw.bean.CollectionBean;
import com.welnovo.cw.bean.FormulaBean;
import com.welnovo.cw.bean.UnderlyingDocumentPhotoBean;
import com.welnovo.cw.http.utils.JsonUtils;
import com.welnovo.cw.net.AccountVoucherRequestHelper;
import com.welnovo.cw.response.BaseStringResponse;
import com.welnovo.cw.response.CommonDatasResponse;
import com.welnovo.cw.utils.DateUtil;
import com.welnovo.cw.utils.Sharedpreferences;
import com.welnovo.cw.view.OperateCollectionDirectionPopupWindow;
import com.loopj.android.http.TextHttpResponseHandler;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import org.apache.http.Header;

/**
 * 记账凭证: the voucher editor. A new voucher starts from an accounting business template ("allListItem", with
 * the record's "photos" when it comes from a business review); "accountVoucher" opens a stored one to change it.
 * Its rows are JournalAdapter's, whose callbacks this screen answers: amounts on its own keypad (or a formula
 * worked out in EquationActivity), rows added and removed, subjects, collection units and their direction.
 */
public class AccountVoucherActivity extends BaseActivity implements OnClickListener, JournalAdapter.JCallBack,
		JournalAdapter.DCallBack, JournalAdapter.IconCallBack, JournalAdapter.SubCallBack,
		JournalAdapter.CollectionCallBack, JournalAdapter.CollectionDirectionCallBack, JournalAdapter.MoneyTouchCallBack {

	/**
	 * Request codes for the subject, collection and formula pickers; onActivityResult dispatches
	 * on them.
	 */
	private static final int SUBJECT_CODE = 10;

	private static final int COLLECTION_CODE = 1006;

	private static final int FORMULA_CODE = 1007;

	/**
	 * The voucher being edited. Its item list is the same list the adapter draws, so a change to
	 * an item shows after notifyDataSetChanged.
	 */
	private AccountVoucherBean mVoucher;

	/**
	 * Decides whether a code is fetched at start and on every date change, whether the save calls
	 * addAcc or updateAcc, and it is also handed to the adapter.
	 */
	private boolean mIsNew;

	/** The business review this voucher is made from, closed after the save. */
	private ExamineBusinessActivity mExamine;

	private String mToken;

	private JournalAdapter mAdapter;

	private TextView mTvDate;

	private TextView mTvCode;

	private EditText mEtRemark;

	private TextView mTvDebit;

	private TextView mTvCredit;

	private View mKeypad;

	/** The amount field the keypad types into (in fen). */
	private EditText mMoneyEditor;

	/** The row that opened a picker, and for a subject its level (1 main, 2 detail). */
	private int mPosition;

	private int mSubLevel;

	private OperateCollectionDirectionPopupWindow mDirectionMenu;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_voucher);
		// The user token sent with the code request and with the save.
		mToken = new Sharedpreferences().getUserToken(this);
		// Loads the collection units into the application on first use, so the collection picker
		// and any later call find them already read.
		ChooseCollectionActivity.collections(this);

		mVoucher = (AccountVoucherBean) getIntent().getSerializableExtra("accountVoucher");
		mIsNew = mVoucher == null;
		if (mIsNew) {
			// With no "accountVoucher" extra, an "allListItem" extra is required, because its
			// name, id and items are read without a null check.
			AllListItem template = (AllListItem) getIntent().getSerializableExtra("allListItem");
			mVoucher = new AccountVoucherBean();
			mVoucher.setOccurDate(DateUtil.getCurrentDate());
			mVoucher.setSummary(template.getName().trim());
			mVoucher.setAccountingBusinessId(template.getId());
			mVoucher.setRemark(template.getRemark());
			if (template.getAccountingBusinessItems() != null) {
				for (AllListItem.AccountingBusinessItems entry : template.getAccountingBusinessItems()) {
					// Each template entry becomes a row. Its direction string is parsed as an int
					// (1 debit, 2 credit in total), and a non-numeric value throws
					// NumberFormatException.
					AccountVoucherItemBean item = new AccountVoucherItemBean(Integer.parseInt(entry.getDirection()));
					item.setMoney(entry.getMoney());
					item.setAccountItemByMainAccountItem(entry.getAccountItemByMainAccountItem());
					item.setAccountItemByDetailAccountItem(entry.getAccountItemByDetailAccountItem());
					item.setCollectionItem(entry.getCollectionItem());
					item.setAugmentOrReduce(entry.getAugmentOrReduce());
					item.setFormula(entry.getFormula());
					mVoucher.getAccountVoucherItems().add(item);
				}
			}
			List<UnderlyingDocumentPhotoBean> photos = (List<UnderlyingDocumentPhotoBean>) getIntent().getSerializableExtra("photos");
			if (photos != null) {
				for (UnderlyingDocumentPhotoBean photo : photos) {
					// 跳过“添加”格
					if (photo.getResourceId() == 0) {
						mVoucher.getUnderlyingDocumentPhotos().add(photo);
					}
				}
			}
			// 从业务审核进入：保存后关闭该审核界面
			ExamineBusinessActivity examine = ExamineBusinessActivity.sInstance;
			// The review screen is linked only when the photos extra was passed and the static
			// review instance is still open. Its "bussinessId" extra becomes the voucher's
			// businessId.
			if (getIntent().hasExtra("photos") && examine != null && !examine.isFinishing()) {
				mExamine = examine;
				mVoucher.setBusinessId(examine.getIntent().getStringExtra("bussinessId"));
			}
		}
		// 空科目、空金额统一为空值
		for (AccountVoucherItemBean item : mVoucher.getAccountVoucherItems()) {
			if (item.getAccountItemByMainAccountItem() == null) {
				item.setAccountItemByMainAccountItem(new AccountItem());
			}
			if (item.getAccountItemByDetailAccountItem() == null) {
				item.setAccountItemByDetailAccountItem(new AccountItem());
			}
			if (item.getMoney() == null) {
				item.setMoney("");
			}
		}
		initViews();
		if (mIsNew) {
			loadCode();
		}
	}

	private void initViews() {
		Button goBack = (Button) findViewById(R.id.go_back);
		goBack.setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText(R.string.account_voucher);
		findViewById(R.id.av_btn_save).setOnClickListener(this);
		((TextView) findViewById(R.id.av_tv_summary)).setText(mVoucher.getSummary());
		mTvCode = (TextView) findViewById(R.id.av_tv_code);
		mTvCode.setText(getString(R.string.voucher_code, mVoucher.getCode() == null ? "" : mVoucher.getCode()));
		mEtRemark = (EditText) findViewById(R.id.av_et_remark);
		mEtRemark.setText(mVoucher.getRemark());
		((TextView) findViewById(R.id.av_tv_photos)).setText(getString(R.string.photo_count, mVoucher.getUnderlyingDocumentPhotos().size()));
		mTvDebit = (TextView) findViewById(R.id.av_tv_debit_total);
		mTvCredit = (TextView) findViewById(R.id.av_tv_credit_total);

		mTvDate = (TextView) findViewById(R.id.av_tv_date);
		mTvDate.setText(mVoucher.getOccurDate());
		mTvDate.setOnClickListener(this);
		// Captured before the watcher exists. For a new voucher storedDate is today's date and
		// storedCode is still null.
		final String storedDate = mVoucher.getOccurDate(), storedCode = mVoucher.getCode();
		mTvDate.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 凭证号按月编：新凭证或换了月份才重取，改回原月份仍是原号
				mVoucher.setOccurDate(s.toString());
				// A new voucher always refetches its code. A stored voucher refetches only when
				// the new date does not begin with the first seven characters of its stored date;
				// otherwise its original code is put back.
				if (mIsNew || !s.toString().startsWith(storedDate.substring(0, 7))) {
					loadCode();
				} else {
					mVoucher.setCode(storedCode);
					mTvCode.setText(getString(R.string.voucher_code, storedCode));
				}
			}
		});

		// All seven adapter callbacks are this activity.
		mAdapter = new JournalAdapter(this, mIsNew, mVoucher.getAccountVoucherItems(), this, this, this, this, this, this, this);
		((ListView) findViewById(R.id.av_list)).setAdapter(mAdapter);

		mKeypad = findViewById(R.id.av_keypad);
		bindKeys((ViewGroup) mKeypad);
		updateTotals();
	}

	/** Every key of the keypad carries its meaning in its tag. */
	private void bindKeys(ViewGroup group) {
		// Walks nested layouts recursively. Only leaf views that carry a tag get a listener, and
		// the tag is passed to pressKey as a String.
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof ViewGroup) {
				bindKeys((ViewGroup) child);
			} else if (child.getTag() != null) {
				child.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						pressKey((String) v.getTag());
					}
				});
			}
		}
	}

	private void pressKey(String key) {
		// A key pressed while no amount field is active just hides the keypad.
		if ("done".equals(key) || mMoneyEditor == null) {
			closeKeypad();
			return;
		}
		String text = mMoneyEditor.getText().toString();
		if ("del".equals(key)) {
			// For a field holding "123": "del" gives "12", "minus" gives "-123" and pressing it
			// again gives "123", while any other tag such as "5" is appended to give "1235".
			text = text.length() > 0 ? text.substring(0, text.length() - 1) : text;
		} else if ("minus".equals(key)) {
			text = text.startsWith("-") ? text.substring(1) : "-" + text;
		} else {
			text = text + key;
		}
		mMoneyEditor.setText(text);
	}

	private void closeKeypad() {
		mKeypad.setVisibility(View.GONE);
		mMoneyEditor = null;
		// Redraws the rows so the edited row can show its stored amount again once the keypad is
		// gone.
		mAdapter.notifyDataSetChanged();
	}

	private void loadCode() {
		// The voucher code depends on the occur date. On success the returned datas string becomes
		// the code and its label; on failure the old code stays.
		AccountVoucherRequestHelper.getInstance().getAccCode(mToken, mVoucher.getOccurDate(), new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				CommonDatasResponse response = JsonUtils.fromJson(responseString, CommonDatasResponse.class);
				if (response.isSuccess()) {
					mVoucher.setCode(response.getDatas());
					mTvCode.setText(getString(R.string.voucher_code, response.getDatas()));
				} else {
					Toast.makeText(AccountVoucherActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Toast.makeText(AccountVoucherActivity.this, R.string.response_field, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** The sum of the amounts of one side (1 debit, 2 credit). */
	private BigDecimal total(int direction) {
		// Adds the amounts of one side and skips empty ones. For example, "12.5" and "3" give
		// 15.50 after the rounding to two places. An amount that is not a number throws.
		BigDecimal sum = BigDecimal.ZERO;
		for (AccountVoucherItemBean item : mVoucher.getAccountVoucherItems()) {
			if (item.getDirection() == direction && !TextUtils.isEmpty(item.getMoney())) {
				sum = sum.add(new BigDecimal(item.getMoney()));
			}
		}
		return sum.setScale(2, RoundingMode.HALF_UP);
	}

	private void updateTotals() {
		mTvDebit.setText(getString(R.string.debit_total, total(1).toPlainString()));
		mTvCredit.setText(getString(R.string.credit_total, total(2).toPlainString()));
	}

	private AccountVoucherItemBean item(int position) {
		return mVoucher.getAccountVoucherItems().get(position);
	}

	@Override
	public void changeText(int position, CharSequence s) {
		// 输入以分为单位
		String fen = s.toString();
		// Converts the typed fen into a yuan string: "1234" becomes "12.34" and "-5" becomes
		// "-0.05". An empty field or a lone "-" clears the amount.
		item(position).setMoney(fen.length() == 0 || "-".equals(fen) ? "" : new BigDecimal(fen).movePointLeft(2).toPlainString());
		updateTotals();
	}

	@Override
	public void operationMoney(int position, View v, boolean hasCollection, FormulaBean formula) {
		mPosition = position;
		// A row with a formula is not typed on the keypad. EquationActivity works it out, and
		// FORMULA_CODE stores the result.
		if (formula != null) {
			startActivityForResult(new Intent(this, EquationActivity.class).putExtra("formula", formula), FORMULA_CODE);
			return;
		}
		AccountVoucherItemBean item = item(position);
		// The amount field is looked up inside the row view v, and which field it is depends on
		// the row's side.
		mMoneyEditor = (EditText) v.findViewById(item.getDirection() == 1 ? R.id.av_journal_list_j_item_money_editor
				: R.id.av_journal_list_d_item_money_editor);
		String money = item.getMoney();
		// Shows the stored yuan amount as whole fen, so "12.34" becomes "1234" and "12.345" rounds
		// half up to "1235".
		mMoneyEditor.setText(money.length() == 0 ? "" : new BigDecimal(money).movePointRight(2).setScale(0, RoundingMode.HALF_UP).toPlainString());
		mKeypad.setVisibility(View.VISIBLE);
	}

	@Override
	public void operationItem(View v, final int position, final int direction) {
		String[] choices = { getString(R.string.add_row), getString(R.string.delete_row) };
		new AlertDialog.Builder(this).setItems(choices, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				List<AccountVoucherItemBean> items = mVoucher.getAccountVoucherItems();
				if (which == 0) {
					// The new row goes directly below the tapped one, on the same side.
					items.add(position + 1, new AccountVoucherItemBean(direction));
				} else if (items.size() > 1) {
					items.remove(position);
				}
				mAdapter.notifyDataSetChanged();
				updateTotals();
			}
		}).show();
	}

	@Override
	public void operationSub(int position, int level) {
		AccountItem main = item(position).getAccountItemByMainAccountItem();
		// A detail subject is chosen under its main subject, so it needs the main subject's id
		// first.
		if (level == 2 && TextUtils.isEmpty(main.getId())) {
			Toast.makeText(this, R.string.choose_main_first, Toast.LENGTH_SHORT).show();
			return;
		}
		mPosition = position;
		mSubLevel = level;
		Intent intent = new Intent(this, SelectSubjectForAccount.class);
		// select_type is 0 for a main subject and 1 for a detail subject. subject_id is the main
		// subject's id only for a detail subject.
		intent.putExtra("select_type", level - 1);
		intent.putExtra("subject_id", level == 2 ? main.getId() : "");
		// 科目编码首位即科目类别
		intent.putExtra("classify", TextUtils.isEmpty(main.getCode()) ? "1" : main.getCode().substring(0, 1));
		startActivityForResult(intent, SUBJECT_CODE);
	}

	@Override
	public void operationCollection(int position) {
		mPosition = position;
		startActivityForResult(new Intent(this, ChooseCollectionActivity.class), COLLECTION_CODE);
	}

	@Override
	public void operationCollectionDirection(View v, int position) {
		mPosition = position;
		mDirectionMenu = new OperateCollectionDirectionPopupWindow(this, new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The increase item stores "0" and any other item stores "1". mPosition is read
				// when the item is tapped, so it must still point at the row that opened the menu.
				item(mPosition).setAugmentOrReduce(view.getId() == R.id.av_bottom_collection_direction_menu_increase ? "0" : "1");
				mDirectionMenu.dismiss();
				mAdapter.notifyDataSetChanged();
			}
		});
		mDirectionMenu.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker changes nothing. Otherwise the result goes to the row that mPosition
		// names.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		AccountVoucherItemBean item = item(mPosition);
		switch (requestCode) {
		case SUBJECT_CODE:
			AccountItem subject = (AccountItem) data.getSerializableExtra("subject");
			if (mSubLevel == 1) {
				item.setAccountItemByMainAccountItem(subject);
				// 明细科目、收支项目属于原一级科目，一并清空
				item.setAccountItemByDetailAccountItem(new AccountItem());
				item.setCollectionItem("");
				// A new main subject invalidates the detail subject, the collection unit and its
				// direction, so all three are reset.
				item.setAugmentOrReduce(null);
			} else {
				item.setAccountItemByDetailAccountItem(subject);
			}
			break;
		case COLLECTION_CODE:
			item.setCollectionItem(((CollectionBean) data.getSerializableExtra("collection")).getId());
			break;
		case FORMULA_CODE:
			// The formula result is rounded half up to two places, for example "3.14159" becomes
			// "3.14", and the totals are updated.
			item.setMoney(new BigDecimal(data.getStringExtra("result")).setScale(2, RoundingMode.HALF_UP).toPlainString());
			updateTotals();
			break;
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_back:
			finish();
			break;
		case R.id.av_tv_date:
			DateUtil.setTextViewDate(this, mTvDate);
			break;
		case R.id.av_btn_save:
			save();
			break;
		}
	}

	private void save() {
		// Hides the keypad without redrawing the list. The validation below reads only the item
		// data.
		mKeypad.setVisibility(View.GONE);
		mMoneyEditor = null;
		for (AccountVoucherItemBean item : mVoucher.getAccountVoucherItems()) {
			// The first row with no main subject stops the save.
			if (TextUtils.isEmpty(item.getAccountItemByMainAccountItem().getId())) {
				Toast.makeText(this, R.string.choose_subject, Toast.LENGTH_SHORT).show();
				return;
			}
		}
		BigDecimal debit = total(1);
		// The debit total is computed once and reused for the balance check and as the voucher's
		// amount.
		if (debit.signum() == 0 && total(2).signum() == 0) {
			Toast.makeText(this, R.string.money_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		// 借贷不平不能保存
		if (debit.compareTo(total(2)) != 0) {
			Toast.makeText(this, R.string.unbalanced, Toast.LENGTH_SHORT).show();
			return;
		}
		// Once both sides are equal, the debit total is the voucher's amount.
		mVoucher.setMoney(debit.toPlainString());
		mVoucher.setRemark(mEtRemark.getText().toString());
		showProgressDialog(getString(R.string.saving));
		submit();
	}

	private void submit() {
		// The whole voucher is sent as JSON, including its rows and photos.
		String json = JsonUtils.toJson(mVoucher, AccountVoucherBean.class);
		TextHttpResponseHandler handler = new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				dismissProgressDialog();
				BaseStringResponse response = JsonUtils.fromJson(responseString, BaseStringResponse.class);
				if (!response.isSuccess()) {
					Toast.makeText(AccountVoucherActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
					return;
				}
				Toast.makeText(AccountVoucherActivity.this, R.string.save_success, Toast.LENGTH_SHORT).show();
				if (mExamine != null) {
					// 业务已做凭证，审核界面关闭，业务列表刷新
					mExamine.setResult(200, new Intent().putExtra("isRefresh", true));
					mExamine.finish();
				}
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				dismissProgressDialog();
				Toast.makeText(AccountVoucherActivity.this, R.string.response_field, Toast.LENGTH_SHORT).show();
			}
		};
		// A voucher that was opened from a stored one is updated, and any other voucher is added.
		if (mIsNew) {
			AccountVoucherRequestHelper.getInstance().addAcc(mToken, json, handler);
		} else {
			AccountVoucherRequestHelper.getInstance().updateAcc(mToken, json, handler);
		}
	}
}
