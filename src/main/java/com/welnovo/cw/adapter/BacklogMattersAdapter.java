/*
 * Lists each Datas item as a row showing its organisation name and a business count such as
 * "3个业务", where only the number is styled by numColor. setData replaces the whole list and
 * refreshes the view. Rows are recycled through a ViewHolder kept in the view tag, so the
 * findViewById calls run only for newly inflated rows.
 */
package com.welnovo.cw.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnovo.cw.R;
import com.welnovo.cw.response.BacklogMattersResponse.Datas;

import java.util.ArrayList;

public class BacklogMattersAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Starts empty, so no rows show until setData is called.
     */
    private ArrayList<Datas> list = new ArrayList<Datas>();

    public BacklogMattersAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder viewHolder = null;
        if (convertView != null) {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        } else {
            view = View.inflate(mContext, R.layout.item_backlog_matters, null);
            viewHolder = new ViewHolder();
            viewHolder.accountBook = (TextView) view
                    .findViewById(R.id.accountBook);
            viewHolder.businessNum = (TextView) view
                    .findViewById(R.id.businessNum);
            viewHolder.backlogMattersTime = (TextView) view
                    .findViewById(R.id.backlogMattersTime);
            view.setTag(viewHolder);
        }
        viewHolder.accountBook.setText(list.get(position).getOrgName());
        // Example: a count of 12 gives num "12" and the text "12个业务". The span covers indices 0 to
        // 2, so only the digits take the numColor style.
        String num = list.get(position).getCount() +"";
        SpannableString ss = new SpannableString(num +"个业务");
        ss.setSpan(new TextAppearanceSpan(mContext, R.style.numColor), 0, num.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // SPANNABLE is passed so the TextView keeps the styled span.
        viewHolder.businessNum.setText(ss,TextView.BufferType.SPANNABLE);
        return view;
    }

    private final class ViewHolder {
        private TextView accountBook;
        private TextView businessNum;
        private TextView backlogMattersTime;
    }
    /**
     * Keeps the given list, not a copy. Passing null makes getCount throw when the view next
     * refreshes.
     */
    public void setData(ArrayList<Datas> data){
        this.list = data;
        notifyDataSetChanged();
    }
}
