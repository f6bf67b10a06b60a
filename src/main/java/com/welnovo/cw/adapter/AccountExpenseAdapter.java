/*
 * Binds a list of AccountingBusinessItems to editable journal entry rows, one row per item, each
 * showing a main and a detail subject, a collection name, a debit or credit amount and an increase
 * or counteract direction. setDatas supplies the items and a status that turns editing on (2) or
 * off (6), and getView fills a recycled or new row from its item and wires the row's listeners.
 * Typing an amount writes it back into the item. Subject and collection taps launch selector
 * activities for a result and record the tapped row in position, and subject taps also set subL.
 * The add button and the direction label hand the row view and position to the two callbacks given
 * to the constructor.
 */
package com.welnovo.cw.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnovo.cw.CwApplication;
import com.welnovo.cw.R;
import com.welnovo.cw.activity.ChooseCollectionActivity;
import com.welnovo.cw.activity.SelectSubjectForAccount;
import com.welnovo.cw.bean.AllListItem.AccountingBusinessItems;
import com.welnovo.cw.bean.CollectionBean;
import com.welnovo.cw.http.utils.JsonUtilsLocal;
import com.welnovo.cw.utils.CxbDUtils;
import com.welnovo.cw.view.OperateJournalPopupWindow;
import com.welnovo.cw.view.RewriteEditText;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class AccountExpenseAdapter extends BaseAdapter {
  private Context mContext;
  /**
   * Starts empty, so getCount is 0 until setDatas is first called.
   */
  private ArrayList<AccountingBusinessItems> datas = new ArrayList<>();
  private String money;
  private String testContent = "";
  private int status;
  public IconCallBack iconCallBack;
  private CollectionDirectionCallBack collectionDirectionCallBack;
  private List<CollectionBean> mCollections;
  private int textHeight;
  private int textWeidth;
  private CwApplication mCwApplication;
  public int  subL;//科目选择来源区分：1： 借方科目， 2：贷方科目
  /**
   * Row index of the last subject or collection tap. Each tap overwrites it, so it names the
   * tapped row only until another selector is opened.
   */
  public int position;
  private OperateJournalPopupWindow mJournalMenuWindow;

  /**
   * The context is cast to Activity in getView and to FragmentActivity in the click handlers, so
   * it must be a FragmentActivity.
   */
  public AccountExpenseAdapter(Context mContext, IconCallBack iconCallBack,
      CollectionDirectionCallBack collectionDirectionCallBack) {
    this.mContext = mContext;
    this.iconCallBack = iconCallBack;
    this.collectionDirectionCallBack = collectionDirectionCallBack;
  }

  /**
   * Keeps the given list itself, not a copy, so the money written by the watchers lands in the
   * caller's items. Status takes effect as each row is bound again after the refresh.
   */
  public void setDatas(ArrayList<AccountingBusinessItems> datas, int status) {
    this.status = status;
    this.datas = datas;
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return datas.size();
  }

  @Override
  public Object getItem(int position) {
    return datas.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {

    View view = null;
    ViewHolder viewHolder = null;
    // The application is fetched again on every bind because the collection list is stored on it
    // just below.
    mCwApplication = (CwApplication) ((Activity) mContext).getApplication();
    
    // Each bind reads collection.txt again, parses it into CollectionBean objects and stores them
    // in the application. The name lookup further down iterates that stored list.
    String json = CxbDUtils.getJson("collection.txt",mContext);
    Type type = new TypeToken<ArrayList<CollectionBean>>() {}.getType();
    mCollections = JsonUtilsLocal.fromJson(json, type);
    mCwApplication.setCollections(mCollections);
    // A recycled row already carries its ViewHolder in the tag, so the findViewById calls run only
    // when a new row is inflated.
    if (convertView != null) {
      view = convertView;
      viewHolder = (ViewHolder) view.getTag();
    } else {
      view = View.inflate(mContext, R.layout.list_account_expense, null);
      viewHolder = new ViewHolder();
      viewHolder.av_journal_list_j_item_1_subjecthint =
          (TextView) view.findViewById(R.id.av_journal_list_j_item_1_subjecthint);
      viewHolder.av_journal_list_j_item_1_subject =
          (TextView) view.findViewById(R.id.av_journal_list_j_item_1_subject);
      viewHolder.av_journal_list_j_item_2_subject =
          (TextView) view.findViewById(R.id.av_journal_list_j_item_2_subject);
      viewHolder.av_journal_list_j_item_collection =
          (TextView) view.findViewById(R.id.av_journal_list_j_item_collection);
      viewHolder.av_journal_list_j_item_collection_direction =
          (TextView) view.findViewById(R.id.av_journal_list_j_item_collection_direction);
      viewHolder.av_journal_list_j_item_collection_vessel =
          (LinearLayout) view.findViewById(R.id.av_journal_list_j_item_collection_vessel);
      viewHolder.view_line_of_collection =
          (ImageView) view.findViewById(R.id.view_line_of_collection);
      viewHolder.moneyName = (TextView) view.findViewById(R.id.moneyName);
      viewHolder.av_journal_list_j_item_money_editor =
          (RewriteEditText) view.findViewById(R.id.av_journal_list_j_item_money_editor);
      viewHolder.viewLine = (ImageView) view.findViewById(R.id.viewLine);
      viewHolder.av_journal_list_j_item_add_btn =
          (ImageView) view.findViewById(R.id.av_journal_list_j_item_add_btn);
      view.setTag(viewHolder);
    }
    // Only main subject codes 1001, 1002 and 1012 show the collection area and its divider. The
    // main account item must be non-null, since its code is read without a check.
    if ("1001".equals(datas.get(position).getAccountItemByMainAccountItem().getCode())
        || "1002".equals(datas.get(position).getAccountItemByMainAccountItem().getCode())
        || "1012".equals(datas.get(position).getAccountItemByMainAccountItem().getCode())) {
      viewHolder.av_journal_list_j_item_collection_vessel.setVisibility(View.VISIBLE);
      viewHolder.view_line_of_collection.setVisibility(View.VISIBLE);
    } else {
      viewHolder.av_journal_list_j_item_collection_vessel.setVisibility(View.GONE);
      viewHolder.view_line_of_collection.setVisibility(View.GONE);
    }

    // Status 2 enables the subject, collection and amount fields and shows the add button, and
    // status 6 disables them and hides it. Any other value changes none of them.
    if (status == 2) {
      viewHolder.av_journal_list_j_item_add_btn.setVisibility(View.VISIBLE);
      viewHolder.av_journal_list_j_item_1_subject.setEnabled(true);
      viewHolder.av_journal_list_j_item_collection.setEnabled(true);
      viewHolder.av_journal_list_j_item_2_subject.setEnabled(true);
      viewHolder.av_journal_list_j_item_money_editor.setEnabled(true);
    } else if (status == 6) {
      viewHolder.av_journal_list_j_item_add_btn.setVisibility(View.GONE);
      viewHolder.av_journal_list_j_item_1_subject.setEnabled(false);
      viewHolder.av_journal_list_j_item_collection.setEnabled(false);
      viewHolder.av_journal_list_j_item_2_subject.setEnabled(false);
      viewHolder.av_journal_list_j_item_money_editor.setEnabled(false);
    }

    // The collection id is matched to a display name by linear search, and the first match wins.
    // An empty id skips the lookup and, like an id with no match, leaves the text empty.
    viewHolder.av_journal_list_j_item_collection.setText("");
    if (!TextUtils.isEmpty(datas.get(position).getCollectionItem())) {
      for (CollectionBean collectionBean : mCwApplication.getCollections()) {
        if (collectionBean.getId().equals(datas.get(position).getCollectionItem())) {
          viewHolder.av_journal_list_j_item_collection.setText(collectionBean.getName());
          break;
        }
      }
    }
    viewHolder.av_journal_list_j_item_1_subject.setText(datas.get(position)
        .getAccountItemByMainAccountItem().getName());
    viewHolder.av_journal_list_j_item_2_subject.setText("");
    // Without a detail item the second subject stays blank, and the reset just above clears any
    // name left from a recycled row.
    if (datas.get(position).getAccountItemByDetailAccountItem() != null) {
      viewHolder.av_journal_list_j_item_2_subject.setText(datas.get(position)
          .getAccountItemByDetailAccountItem().getName().toString());
    }

    if (datas.get(position).getDirection().equals("1")) {// 根据借贷方判断金额的颜色;
      viewHolder.viewLine.setBackgroundColor(mContext.getResources().getColor(
          R.color.account_blue_line));
      viewHolder.moneyName.setText("借方金额");
      viewHolder.av_journal_list_j_item_1_subjecthint.setText("借方科目：");
    } else if (datas.get(position).getDirection().equals("2")) {
      viewHolder.viewLine.setBackgroundColor(mContext.getResources().getColor(
          R.color.account_red_line));
      viewHolder.moneyName.setText("贷方金额");
      viewHolder.av_journal_list_j_item_1_subjecthint.setText("贷方科目：");
    }

    // 改变金额text的字体
    Typeface fontFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/arial_narrow.ttf");

    // The narrow font is loaded from assets on every bind and applied to the amount editor.
    viewHolder.av_journal_list_j_item_money_editor.setTypeface(fontFace);

    // The money string must be a plain decimal, or empty for none. It is rounded half up to two
    // decimals. Example: "12.5" becomes 12.50, then 1250.
    if (!TextUtils.isEmpty(datas.get(position).getMoney())) {
      BigDecimal bigDecimal = new BigDecimal(datas.get(position).getMoney());
      BigDecimal temp = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
      // 将带两位小数的金额转换为以分为单位的整数
      BigDecimal newTem = temp.multiply(new BigDecimal("100")).setScale(0);
      // The cent string is not set directly. setContent waits for layout, so RewriteEditText
      // receives it together with a measured width and height.
      setContent(viewHolder.av_journal_list_j_item_money_editor, (newTem).toString());
    }
    // A final copy lets the anonymous watcher below reach this row's editor.
    final ViewHolder vh = viewHolder;
    // The watcher of the row this view showed before is taken off, so typing writes only this row.
    viewHolder.av_journal_list_j_item_money_editor.removeTextChangedListener(viewHolder.moneyWatcher);
    // The new watcher is stored in the holder so that the next bind of this view can remove it.
    viewHolder.av_journal_list_j_item_money_editor.addTextChangedListener(viewHolder.moneyWatcher = new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
          // Each change is passed back to the editor together with the editor's current measured
          // size.
          vh.av_journal_list_j_item_money_editor.setTextContent(s.toString(),vh.av_journal_list_j_item_money_editor.getMeasuredWidth(),vh.av_journal_list_j_item_money_editor.getMeasuredHeight());
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // The typed text is stored unparsed as the item's money, so the next bind reads it through
        // the BigDecimal conversion above.
        datas.get(position).setMoney(s.toString());
      }
    });
    
    viewHolder.av_journal_list_j_item_1_subject.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Records the row and subL 1, then opens the selector with request code 10. select_type 0
        // with an empty subject_id is sent for the first subject.
        AccountExpenseAdapter.this.position=position;
        subL = 1;
        Intent intent = new Intent(mContext,SelectSubjectForAccount.class);
        intent.putExtra("select_type", 0);
        intent.putExtra("subject_id", "");
        ((FragmentActivity)mContext).startActivityForResult(intent, 10);
      }
    });
    
    viewHolder.av_journal_list_j_item_2_subject.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Uses the same request code 10, but sends select_type 1 and the current main subject's
        // id. subL is set to 2 here and to 1 for the first subject, so the two results can be told
        // apart.
        AccountExpenseAdapter.this.position=position;
        subL = 2;
        Intent intent = new Intent(mContext,SelectSubjectForAccount.class);
        intent.putExtra("select_type", 1);
        intent.putExtra("subject_id", datas.get(position).getAccountItemByMainAccountItem().getId());
        ((FragmentActivity)mContext).startActivityForResult(intent, 10);
        
      }
    });
    viewHolder.av_journal_list_j_item_collection.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        // Only position is recorded for request code 1006, and subL keeps its last value.
        AccountExpenseAdapter.this.position=position;
        ((FragmentActivity)mContext).startActivityForResult(new Intent(mContext,ChooseCollectionActivity.class),1006);
      }
    });
    // Declared final so that the callbacks below can hand this row's view to their owners.
    final View itemView = view;
    viewHolder.av_journal_list_j_item_add_btn.setOnClickListener(new AddIconClickListener(convertView, position,1));
    // Rows without a direction are skipped. Otherwise the direction is passed as a number, so "2"
    // becomes 2. A non-numeric direction makes parseInt throw NumberFormatException.
    viewHolder.av_journal_list_j_item_add_btn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (datas != null){
          if (datas.get(position).getDirection() != null ){
            iconCallBack.operationItem(itemView,position, Integer.parseInt(datas.get(position).getDirection()));
          }
         
        }
      }
    });

    // A flag of 0 shows the increase string and 1 shows the counteract string. Any other value,
    // null included, leaves the label empty, because the literal is on the left of equals.
    String collectionDirection = "";// 收付款方向
    if ("0".equals(datas.get(position).getAugmentOrReduce())) {// 增加
      collectionDirection = mContext.getString(R.string.increase);
    } else if ("1".equals(datas.get(position).getAugmentOrReduce())) {
      collectionDirection = mContext.getString(R.string.counteract);
    }
    viewHolder.av_journal_list_j_item_collection_direction.setText(collectionDirection);
    viewHolder.av_journal_list_j_item_collection_direction
        .setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            // Tapping the direction label hands this row's view and position to
            // collectionDirectionCallBack.
            collectionDirectionCallBack.operationCollectionDirection(itemView,position);
          }
        });

    return view;
  }

  /**
   * Defers setTextContent until the editor's next global layout pass, when its measured width and
   * height are known.
   */
  private void setContent(final RewriteEditText view, final String content) {
    ViewTreeObserver vto = view.getViewTreeObserver();
    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      
      @Override
      public void onGlobalLayout() {
        // The listener removes itself first, so it runs once for each setContent call.
        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        view.getMeasuredWidth();
        // An empty content string is skipped, and the editor keeps whatever text it had.
        if (!"".equals(content)) {
          view.setTextContent(content,view.getMeasuredWidth(),view.getMeasuredHeight());
        }
      }
    });
  }


  /**
   * Forwards the view, position and direction fixed at construction to iconCallBack when clicked.
   */
  private class AddIconClickListener implements View.OnClickListener {
    private int position;
    private int direction;
    private View view;
    
    public AddIconClickListener(View view,int position,int direction){
      this.position = position;
      this.direction = direction;
      this.view = view;
    }
    
    @Override
    public void onClick(View v) {
          iconCallBack.operationItem(view, position,direction);
    }
  }

  /**
   * Holds one row's views. They are found once when the row is inflated and then reused through
   * the view tag.
   */
  public final class ViewHolder {
    private TextView av_journal_list_j_item_1_subject;// 一级科目
    private TextView av_journal_list_j_item_2_subject;// 二级科目
    private LinearLayout av_journal_list_j_item_collection_vessel;// 收款单位
    private TextView av_journal_list_j_item_collection;
    private TextView av_journal_list_j_item_collection_direction;// 收付款方向
    private ImageView view_line_of_collection;
    private TextView moneyName;
    private TextView av_journal_list_j_item_1_subjecthint;
    private ImageView viewLine; // 用于根据借贷方改变列表的线条颜色
    private RewriteEditText av_journal_list_j_item_money_editor;// 发生额
    private ImageView av_journal_list_j_item_add_btn;// add
    private TextWatcher moneyWatcher;// 当前行的金额监听
  }

  /**
   * Implemented by the owner to act on a row when its add button is tapped. direction is the
   * item's direction parsed to an int.
   */
  public interface IconCallBack {
    void operationItem(View view,int position,int direction);
  }

  /**
   * Implemented by the owner to act on a row when its collection direction label is tapped.
   */
  public interface CollectionDirectionCallBack {
    void operationCollectionDirection(View view,int position);
  }

}
