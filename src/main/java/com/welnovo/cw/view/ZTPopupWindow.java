/*
 * Builds a full-width popup listing the organizations' names in their given order, in
 * single-choice mode, with the entry marked as in current use checked. The ListView is public so
 * that the caller attaches the item click handling; being focusable with an opaque white
 * background, the popup closes on a touch outside or on back.
 */
package com.welnovo.cw.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.welnovo.cw.R;
import com.welnovo.cw.bean.BasicUserInfoBean;

import java.util.ArrayList;

/**
 * 账套下拉菜单: the user's account sets under the home title, the one in use checked. The caller
 * handles a choice through {@link #mListView}; positions index the list given.
 */
public class ZTPopupWindow extends PopupWindow {

	public ListView mListView;

	@SuppressLint("InflateParams")
	public ZTPopupWindow(Activity context, ArrayList<BasicUserInfoBean.Organization> orgs) {
		super(context);
		View view = context.getLayoutInflater().inflate(R.layout.popup_zt, null);
		mListView = (ListView) view.findViewById(R.id.lv_zt);
		ArrayList<String> names = new ArrayList<String>();
		for (BasicUserInfoBean.Organization org : orgs) {
			names.add(org.getOrgName());
		}
		mListView.setAdapter(new ArrayAdapter<String>(context, R.layout.item_zt, names));
		// Has to come before setItemChecked, which does nothing while the choice mode is none.
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		for (int i = 0; i < orgs.size(); i++) {
			// Only the string "1" counts; in single-choice mode a later match unchecks an earlier
			// one, so the last marked entry is the one shown checked.
			if ("1".equals(orgs.get(i).getIsCurrentUse())) {
				mListView.setItemChecked(i, true);
			}
		}
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		// Focusable with a background: a touch outside or the back key closes it.
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0xffffffff));
	}
}
