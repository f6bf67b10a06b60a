/*
 * Shows a list of strings under a title in a dialog with no title bar. Tapping a row dismisses the
 * dialog and then passes the tap on to the caller's listener, whose position is the index into
 * items.
 */
package com.welnovo.cw.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welnovo.cw.R;

/**
 * 通用选择框: a title over a list of choices; a choice closes the dialog and is handed on.
 */
public class CommonChooseDialog extends Dialog {

	public CommonChooseDialog(Context context, String title, String[] items,
			final AdapterView.OnItemClickListener listener) {
		super(context);
		// Has to come before setContentView; asking for a window feature once content is set
		// throws.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_common_choose);
		((TextView) findViewById(R.id.tv_choose_title)).setText(title);
		ListView list = (ListView) findViewById(R.id.lv_choose);
		list.setAdapter(new ArrayAdapter<String>(context, R.layout.item_common_choose, items));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The dialog is already closing when the listener runs; a null listener throws
				// here on the first tap.
				dismiss();
				listener.onItemClick(parent, view, position, id);
			}
		});
	}
}
