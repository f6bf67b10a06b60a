/*
 * Binds each voucher entry of a journal list into a debit or a credit row, and turns every tap or
 * edit in that row into a call on one of the seven callback interfaces given to the constructor.
 * The row type comes from the entry's direction (1 or 2). getView then fills in the subject names,
 * the collection unit found in the application's collection list, the increase or counteract label
 * and the amount, and attaches listeners that carry the row position. The collection box appears
 * only for main-account codes 1001, 1002 and 1012, and hideCollection may hide it again after
 * checking the whole list. Amounts are drawn by RewriteEditText.setTextContent, which waits until
 * the field has been measured.
 */
package com.welnovo.cw.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnovo.cw.CwApplication;
import com.welnovo.cw.R;
import com.welnovo.cw.bean.AccountVoucherItemBean;
import com.welnovo.cw.bean.CollectionBean;
import com.welnovo.cw.bean.FormulaBean;
import com.welnovo.cw.view.RewriteEditText;

import java.math.BigDecimal;
import java.util.List;

/**
 * The list field is the adapter's only data source. Replace it through setAccountVoucherItems so
 * the list view is told to redraw.
 */
public class JournalAdapter extends BaseAdapter {

	private static final String TAG = JournalAdapter.class.getSimpleName();
	/**
	 * TYPE_1 and TYPE_2 must stay in the range 0 to VIEWTYPECOUNT-1, because BaseAdapter numbers
	 * view types from zero up to, but not including, getViewTypeCount.
	 */
	private final int TYPE_1 = 0; // 借
	private final int TYPE_2 = 1; // 贷
	private final int VIEWTYPECOUNT = 2;

	private Context context;
	private boolean isNew;
	private List<AccountVoucherItemBean> accountVoucherItems;
	private LayoutInflater inflater;

	private CwApplication mCwApplication;
	private JCallBack jCallBack;
	private DCallBack dCallBack;
	private IconCallBack iconCallBack;
	private SubCallBack subCallBack;
	private CollectionCallBack collectionCallBack;
	private CollectionDirectionCallBack collectionDirectionCallBack;
	private MoneyTouchCallBack moneyTouchCallBack;

	// 借方输入值变化回调接口
	public interface JCallBack {
		public void changeText(int position, CharSequence s);
	}

	// 贷方输入值变化回调接口
	public interface DCallBack {
		public void changeText(int position, CharSequence s);
	}

	// 加减号点击事件回调接口
	public interface IconCallBack {
		public void operationItem(View v, int position, int direction);
	}

	// 科目点击事件回调接口
	public interface SubCallBack {
		public void operationSub(int position, int level);
	}

	// 选择收款单位点击事件回调接口
	public interface CollectionCallBack {
		public void operationCollection(int position);
	}

	// 收款单位收支方式点击事件回调接口
	public interface CollectionDirectionCallBack {
		public void operationCollectionDirection(View v, int position);
	}

	// 点击Money事件回调接口
	public interface MoneyTouchCallBack {
		public void operationMoney(int position, View v, boolean hasCollection, FormulaBean formula);
	}

	// 构造函数
	public JournalAdapter(Context context, boolean isNew, List<AccountVoucherItemBean> accountVoucherItems, JCallBack jCallBack, DCallBack dCallBack, IconCallBack iconCallBack, SubCallBack subCallBack, CollectionCallBack collectionCallBack, CollectionDirectionCallBack collectionDirectionCallBack, MoneyTouchCallBack moneyTouchCallBack) {
		// The context must be an Activity, or this cast throws ClassCastException. The application
		// object supplies the collection list that getView searches for unit names.
		mCwApplication = (CwApplication) (((Activity) context).getApplication());
		this.context = context;
		this.isNew = isNew;
		this.accountVoucherItems = accountVoucherItems;
		inflater = LayoutInflater.from(context);
		this.jCallBack = jCallBack;
		this.dCallBack = dCallBack;
		this.iconCallBack = iconCallBack;
		this.subCallBack = subCallBack;
		this.collectionCallBack = collectionCallBack;
		this.collectionDirectionCallBack = collectionDirectionCallBack;
		this.moneyTouchCallBack = moneyTouchCallBack;
	}

	// 接收最新数据源刷新界面
	public void setAccountVoucherItems(List<AccountVoucherItemBean> accountVoucherItems) {
		// Stores the caller's list reference rather than a copy, so later changes the caller makes
		// to that same list appear at the next redraw.
		this.accountVoucherItems = accountVoucherItems;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return accountVoucherItems.size();
	}

	@Override
	public Object getItem(int position) {
		return accountVoucherItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// 1 对应借方布局，2 对应贷方布局，其余为 -1
		int type = -1;
		switch (position) {
		case 1:
			type = TYPE_1;
			break;
		case 2:
			type = TYPE_2;
			break;
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		// 有多少种Item的布局 type数量为多布局数量
		return VIEWTYPECOUNT; // 有两种类型的Item
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AccountVoucherItemBean accountVoucherItem = accountVoucherItems.get(position);
		ViewHolder_j holder_j = null;
		ViewHolder_d holder_d = null;

		// The layout is chosen by the entry's direction, not by its position. Direction 1 gives
		// the debit layout (0), direction 2 the credit layout (1), and anything else gives -1. A
		// -1 matches neither case below, so the convertView passed in is returned unchanged.
		int type = getItemViewType(accountVoucherItem.getDirection());

		switch (type) {
		// Each call inflates a new row and ignores convertView. As a result, the watchers and
		// listeners added further down always go onto fresh views and never pile up on a recycled
		// row.
		case TYPE_1:
			// 借
			convertView = inflater.inflate(R.layout.av_journal_list_j_item, parent, false);
			holder_j = new ViewHolder_j();
			holder_j.j_1_sub = (TextView) convertView.findViewById(R.id.av_journal_list_j_item_1_subject);
			holder_j.j_2_sub = (TextView) convertView.findViewById(R.id.av_journal_list_j_item_2_subject);
			holder_j.j_collection_vessel = (LinearLayout) convertView.findViewById(R.id.av_journal_list_j_item_collection_vessel);
			holder_j.j_collection = (TextView) convertView.findViewById(R.id.av_journal_list_j_item_collection);
			holder_j.j_collection_direction = (TextView) convertView.findViewById(R.id.av_journal_list_j_item_collection_direction);
			holder_j.j_money = (RewriteEditText) convertView.findViewById(R.id.av_journal_list_j_item_money_editor);
			holder_j.j_add_btn = (ImageView) convertView.findViewById(R.id.av_journal_list_j_item_add_btn);
			holder_j.j_cal = (TextView)convertView.findViewById(R.id.av_journal_list_j_item_cal_editor);
			// 为金额设置数字字体
			Typeface face=Typeface.createFromAsset(context.getAssets(), "fonts/arial_narrow.ttf");
			holder_j.j_money.setTypeface(face);
			// The holder is stored as the row's tag, but since every row is freshly inflated, this
			// method never reads it back.
			convertView.setTag(holder_j);
			break;
		case TYPE_2:
			// 贷
			convertView = inflater.inflate(R.layout.av_journal_list_d_item, parent, false);
			holder_d = new ViewHolder_d();
			holder_d.d_1_sub = (TextView) convertView.findViewById(R.id.av_journal_list_d_item_1_subject);
			holder_d.d_2_sub = (TextView) convertView.findViewById(R.id.av_journal_list_d_item_2_subject);
			holder_d.d_collection_vessel = (LinearLayout)convertView.findViewById(R.id.av_journal_list_d_item_collection_vessel);
			holder_d.d_collection = (TextView) convertView.findViewById(R.id.av_journal_list_d_item_collection);
			holder_d.d_collection_direction = (TextView) convertView.findViewById(R.id.av_journal_list_d_item_collection_direction);
			holder_d.d_money = (RewriteEditText) convertView.findViewById(R.id.av_journal_list_d_item_money_editor);
			holder_d.d_add_btn = (ImageView) convertView.findViewById(R.id.av_journal_list_d_item_add_btn);
			holder_d.d_cal = (TextView)convertView.findViewById(R.id.av_journal_list_d_item_cal_editor);
			// 为金额设置数字字体
			Typeface face2=Typeface.createFromAsset(context.getAssets(), "fonts/arial_narrow.ttf");
			holder_d.d_money.setTypeface(face2);
			convertView.setTag(holder_d);
			break;
		}
		switch (type) {
		case TYPE_1:
			// 借
			holder_j.j_1_sub.setText(accountVoucherItem.getAccountItemByMainAccountItem().getName());
			// 科目点击事件
			holder_j.j_1_sub.setClickable(true);
			// Level 1 tells the subject callback that the main subject was tapped; the next
			// listener passes level 2 for the detail subject.
			holder_j.j_1_sub.setOnClickListener(new SubClickListener(position, 1));

			holder_j.j_2_sub.setText(accountVoucherItem.getAccountItemByDetailAccountItem().getName());
			// 科目点击事件
			holder_j.j_2_sub.setClickable(true);
			holder_j.j_2_sub.setOnClickListener(new SubClickListener(position, 2));

			String j_collectionName = "";

			// Looks up the entry's collection id in the application's collection list. If several
			// units share the id, the last match wins. An empty or unmatched id leaves the name
			// empty.
			if (!TextUtils.isEmpty(accountVoucherItem.getCollectionItem())) {
				for (CollectionBean tmp : mCwApplication.getCollections()) {
					if (tmp.getId().equals(accountVoucherItem.getCollectionItem())) {
						j_collectionName = tmp.getName();
					}
				}
			}
			holder_j.j_collection.setText(j_collectionName.trim());
			String code1 = accountVoucherItem.getAccountItemByMainAccountItem().getCode();

			boolean hasCollection = false;
			// Only entries whose main-account code is 1001, 1002 or 1012 get a clickable
			// collection box and hasCollection set to true. That flag is later handed to the money
			// touch callback. The hideCollection call right after may still hide the box,
			// depending on the whole list.
			if ("1001".equals(code1) || "1002".equals(code1) || "1012".equals(code1)) {
				// 将收款单位选择容器显示
				holder_j.j_collection_vessel.setVisibility(View.VISIBLE);
				// 收款单位点击事件
				holder_j.j_collection.setClickable(true);
				holder_j.j_collection.setOnClickListener(new CollectionClickListener(position));
				hasCollection = true;
				// 两条记录方向相反且为不同的现金银行科目时隐藏收款单位选择
				hideCollection(holder_j.j_collection_vessel);

			} else {
				// 将收款单位选择容器隐藏
				holder_j.j_collection_vessel.setVisibility(View.GONE);
				hasCollection = false;
				holder_j.j_collection.setClickable(false);
			}

			String cd = "";
			// "0" selects the increase label and "1" the counteract label. Any other value,
			// including null, leaves the label empty, because equals is called on the literal.
			if ("0".equals(accountVoucherItem.getAugmentOrReduce())) {
				cd = context.getString(R.string.increase);
			} else if ("1".equals(accountVoucherItem.getAugmentOrReduce())) {
				cd = context.getString(R.string.counteract);
			}
			holder_j.j_collection_direction.setText(cd);
			// Same code test as above: only rows with those three main-account codes get a working
			// direction toggle. The toggle passes the whole row view to its callback.
			if ("1001".equals(code1) || "1002".equals(code1) || "1012".equals(code1)) {
				// 现金银行时设置增加减少方向可用
				holder_j.j_collection_direction.setClickable(true);
				holder_j.j_collection_direction.setOnClickListener(new CollectionDirectionClickListener(convertView, position));
			} else {
				holder_j.j_collection_direction.setClickable(false);
			}

			// A non-empty money string must be a valid decimal, or the BigDecimal constructor
			// throws NumberFormatException. The value is shown multiplied by 100, with the
			// trailing ".00" or ".0" removed. Example: "12.34" becomes 1234.00, printed "1234.00",
			// shown as "1234"; "0.10" becomes 10.00, shown as "10".
			if (!accountVoucherItem.getMoney().equals("")) {
				BigDecimal moneyNum = new BigDecimal(accountVoucherItem.getMoney());
				BigDecimal money = moneyNum.multiply(new BigDecimal("100"));
				// compareTo returning -1 means the amount is negative. In that case the sign is
				// shown only by the text color, and the minus is removed. Example: "-5.5" becomes
				// -550.0, printed "-550.0", shown as "550".
				if (moneyNum.compareTo(new BigDecimal(0)) == -1) {
					holder_j.j_money.setTextColor(Color.parseColor("#ef6d50"));
					setContent(holder_j.j_money, money.toPlainString().replace(".00", "").replace(".0", "").replace("-", "").trim());
				} else {
					holder_j.j_money.setTextColor(Color.parseColor("#0c8eff"));
					setContent(holder_j.j_money, money.toPlainString().replace(".00", "").replace(".0", "").trim());
				}
			}

			// 输入无法弹出系统键盘
			holder_j.j_money.setInputType(InputType.TYPE_NULL);
			// 借方金额监听用户输入
			holder_j.j_money.addTextChangedListener(new J_watcher(position, holder_j.j_money));
			// Puts the cursor after any text the field holds right now. The touch listener set
			// next calls the money callback on finger lift, passing the whole row, the
			// hasCollection flag from above and the entry's formula.
			holder_j.j_money.setSelection(holder_j.j_money.getText().length());
			// 金额触摸抬起时回调
			holder_j.j_money.setOnTouchListener(new moneyTouchListener(position, convertView, hasCollection, accountVoucherItem.getFormula()));
			holder_j.j_add_btn.setVisibility(View.VISIBLE);
			holder_j.j_add_btn.setClickable(true);
			// The callback receives the whole row view, not the icon, plus direction 1 to mark a
			// debit row; the credit branch passes 2.
			holder_j.j_add_btn.setOnClickListener(new AddIconClickListener(convertView, position, 1));
			break;
		case TYPE_2:
			// 贷
			holder_d.d_1_sub.setText(accountVoucherItem.getAccountItemByMainAccountItem().getName());
			// 科目点击事件
			holder_d.d_1_sub.setClickable(true);
			holder_d.d_1_sub.setOnClickListener(new SubClickListener(position, 1));

			holder_d.d_2_sub.setText(accountVoucherItem.getAccountItemByDetailAccountItem().getName());
			// 科目点击事件
			holder_d.d_2_sub.setClickable(true);
			holder_d.d_2_sub.setOnClickListener(new SubClickListener(position, 2));

			// Same lookup as the debit branch: the last collection whose id matches wins,
			// otherwise the name stays empty.
			String d_collectionName = "";
			if (!TextUtils.isEmpty(accountVoucherItem.getCollectionItem())) {
				for (CollectionBean tmp : mCwApplication.getCollections()) {
					if (tmp.getId().equals(accountVoucherItem.getCollectionItem())) {
						d_collectionName = tmp.getName();
					}
				}
			}
			holder_d.d_collection.setText(d_collectionName.trim());
			String code2 = accountVoucherItem.getAccountItemByMainAccountItem().getCode();

			boolean hasCollection2 = false;
			// The credit row uses the same three codes to decide whether it has a collection box
			// and whether hasCollection2 is true.
			if ("1001".equals(code2) || "1002".equals(code2) || "1012".equals(code2)) {
				// 将收款单位选择容器显示
				holder_d.d_collection_vessel.setVisibility(View.VISIBLE);
				holder_d.d_collection.setClickable(true);
				holder_d.d_collection.setOnClickListener(new CollectionClickListener(position));
				hasCollection2 = true;
				// hideCollection may undo the VISIBLE set just above, when the list is a two-entry
				// cash/bank transfer as defined in that method.
				hideCollection(holder_d.d_collection_vessel);
			} else {
				// 将收款单位选择容器隐藏
				holder_d.d_collection_vessel.setVisibility(View.GONE);
				hasCollection2 = false;
				holder_d.d_collection.setClickable(false);
			}

			String cd2 = "";
			if ("0".equals(accountVoucherItem.getAugmentOrReduce())) {
				cd2 = context.getString(R.string.increase);
			} else if ("1".equals(accountVoucherItem.getAugmentOrReduce())) {
				cd2 = context.getString(R.string.counteract);
			}
			holder_d.d_collection_direction.setText(cd2);

			if ("1001".equals(code2) || "1002".equals(code2) || "1012".equals(code2)) {
				holder_d.d_collection_direction.setClickable(true);
				holder_d.d_collection_direction.setOnClickListener(new CollectionDirectionClickListener(convertView, position));
			} else {
				holder_d.d_collection_direction.setClickable(false);
			}

			// Same conversion as the debit branch: the amount is scaled by 100, trailing zeros
			// after the point are removed, and a negative amount loses its minus and gets the
			// other color.
			if (!accountVoucherItem.getMoney().equals("")) {
				BigDecimal moneyNum = new BigDecimal(accountVoucherItem.getMoney());
				BigDecimal money = moneyNum.multiply(new BigDecimal("100"));
				if (moneyNum.compareTo(new BigDecimal(0)) == -1) {
					holder_d.d_money.setTextColor(Color.parseColor("#ef6d50"));
					setContent(holder_d.d_money, money.toPlainString().replace(".00", "").replace(".0", "").replace("-", "").trim());
				} else {
					holder_d.d_money.setTextColor(Color.parseColor("#0c8eff"));
					setContent(holder_d.d_money, money.toPlainString().replace(".00", "").replace(".0", "").trim());
				}
			}

			// 输入无法弹出系统键盘
			holder_d.d_money.setInputType(InputType.TYPE_NULL);
			// 贷方金额监听用户输入
			holder_d.d_money.addTextChangedListener(new D_watcher(position, holder_d.d_money));
			// Cursor goes to the end of the current text. Touch and add-button wiring then mirror
			// the debit row, with direction 2 for the add button.
			holder_d.d_money.setSelection(holder_d.d_money.getText().length());
			// 金额触摸抬起时回调
			holder_d.d_money.setOnTouchListener(new moneyTouchListener(position, convertView, hasCollection2, accountVoucherItem.getFormula()));
			holder_d.d_add_btn.setVisibility(View.VISIBLE);
			holder_d.d_add_btn.setClickable(true);
			holder_d.d_add_btn.setOnClickListener(new AddIconClickListener(convertView, position, 2));
			break;

		default:
			break;
		}
		return convertView;
	}
	
	/**
	 * Hides the collection box only when the list holds exactly two entries that have different
	 * directions and whose main-account codes are both among 1001, 1002 and 1012 but differ from
	 * each other. Otherwise it shows the box. Example: entry 0 with direction 1 and code 1001, and
	 * entry 1 with direction 2 and code 1002, hides it. Two 1001 codes, or a third entry, keep it
	 * visible. The test reads the whole list, so every qualifying row gets the same result.
	 */
	private void hideCollection(LinearLayout vessel) {
		boolean isHide = false;
		
		if (accountVoucherItems.size() == 2) {
			boolean differentDirections = (accountVoucherItems.get(0).getDirection() != accountVoucherItems.get(1).getDirection()) ? true : false;
			String code1 = accountVoucherItems.get(0).getAccountItemByMainAccountItem().getCode();
			String code2 = accountVoucherItems.get(1).getAccountItemByMainAccountItem().getCode();
			boolean bothCashOrBank = (("1001".equals(code1) || "1002".equals(code1) || "1012".equals(code1)) && ("1001".equals(code2) || "1002".equals(code2) || "1012".equals(code2))) ? true : false;
			boolean differentCodes = (!code1.equals(code2)) ? true : false;
			isHide = (differentDirections && bothCashOrBank && differentCodes) ? true : false;
		}
		
		if (isHide) {
			vessel.setVisibility(View.GONE);
		} else {
			vessel.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Waits for the next global layout so that setTextContent receives real measured width and
	 * height instead of zeros from an unmeasured view. Empty content is skipped.
	 */
	private void setContent(final RewriteEditText view, final String content){
		ViewTreeObserver vto = view.getViewTreeObserver();
		
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// The listener removes itself on its first call, so each setContent applies its
				// text once and is not repeated on later layouts.
				view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				
				if(!"".equals(content)){
					view.setTextContent(content, view.getMeasuredWidth(), view.getMeasuredHeight());
				}
			}
		});
	}

	// 借方单元
	private class ViewHolder_j {
		private TextView j_1_sub; // 一级科目
		private TextView j_2_sub; // 二级科目
		private LinearLayout j_collection_vessel; // 收款单位容器
		private TextView j_collection; // 收款单位
		private TextView j_collection_direction; // 收款单位向
		private RewriteEditText j_money; // 金额
		private ImageView j_add_btn; // 加减号
		private TextView j_cal; // 公示
	}

	// 贷方单元
	private class ViewHolder_d {
		private TextView d_1_sub; // 一级科目
		private TextView d_2_sub; // 二级科目
		private LinearLayout d_collection_vessel; // 收款单位容器
		private TextView d_collection; // 收款单位
		private TextView d_collection_direction; // 收款单位向
		private RewriteEditText d_money; // 金额
		private ImageView d_add_btn; // 加减号
		private TextView d_cal; // 公示
	}

	// 增加或者删除操作
	private class AddIconClickListener implements View.OnClickListener {
		/**
		 * The stored view is the whole row passed to iconCallBack, not the icon that received the
		 * click.
		 */
		private View view;
		private int position; // 行号
		private int direction; // direction = 1 表示借方的加减号； direction = 2
								// 表示贷方的加减号

		public AddIconClickListener(View view, int position, int direction) {
			this.position = position;
			this.direction = direction;
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			iconCallBack.operationItem(view, position, direction);
		}
	}

	// 科目点击监听事件
	private class SubClickListener implements View.OnClickListener {
		/**
		 * position is captured when the row is bound. level is 1 for the main subject and 2 for
		 * the detail subject, as set in getView.
		 */
		private int position;
		private int level;

		public SubClickListener(int position, int level) {
			this.position = position;
			this.level = level;
		}

		@Override
		public void onClick(View v) {
			subCallBack.operationSub(position, level);
		}
	}

	// 收款单位点击监听事件
	private class CollectionClickListener implements View.OnClickListener {
		private int position;

		public CollectionClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			collectionCallBack.operationCollection(position);
		}
	}

	// 收款单位收支方式监听事件
	private class CollectionDirectionClickListener implements View.OnClickListener {
		/**
		 * Like the add listener, this hands the callback the whole row view rather than the tapped
		 * label.
		 */
		private View view;
		private int position;

		public CollectionDirectionClickListener(View view, int position) {
			this.view = view;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			collectionDirectionCallBack.operationCollectionDirection(view, position);
		}
	}

	// 借方输入值变化监听事件
	private class J_watcher implements TextWatcher {
		private int position;
		private RewriteEditText j_money;

		public J_watcher(int position, RewriteEditText j_money) {
			this.position = position;
			this.j_money = j_money;
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		/**
		 * Runs on every text change. It first reports the row's new text to jCallBack, then
		 * redraws the field through setTextContent using its current measured size.
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			jCallBack.changeText(position, s);
			j_money.setTextContent(s.toString(), j_money.getMeasuredWidth(), j_money.getMeasuredHeight());
		}
	}

	// 贷方输入值变化监听事件
	private class D_watcher implements TextWatcher {
		private int position;
		private RewriteEditText d_money;

		public D_watcher(int position, RewriteEditText d_money) {
			this.position = position;
			this.d_money = d_money;
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Credit twin of J_watcher: reports to dCallBack, then redraws with the field's
			// measured size.
			dCallBack.changeText(position, s);
			d_money.setTextContent(s.toString(), d_money.getMeasuredWidth(), d_money.getMeasuredHeight());
		}
	}

	// 金额触摸监听事件
	private class moneyTouchListener implements View.OnTouchListener {
		private int position;
		private View v;
		private boolean hasCollection = false;
		private FormulaBean formula;
		private View screen;

		public moneyTouchListener(int position, View v, boolean hasCollection, FormulaBean formula) {
			this.position = position;
			this.v = v;
			this.hasCollection = hasCollection;
			this.formula = formula;
		}

		/**
		 * Only a finger lift triggers the money callback. Returning false leaves the touch to the
		 * field's own handling, so the field still gets its normal touch behaviour.
		 */
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				moneyTouchCallBack.operationMoney(position, v, hasCollection, formula);
				break;
			default:
				break;
			}
			return false;
		}

	}

}
