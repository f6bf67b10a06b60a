/*
 * Builds a dialog from its layout in a translucent style with no title bar, puts the given title
 * in its title view and makes the cancel button dismiss it; no other view is wired here.
 */
package com.welnovo.cw.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welnovo.cw.R;

/**
 * 添加/修改账套的对话框: the account set's name and the photos allotted to it. The caller looks up
 * the fields after show(), fills them and handles the confirm button; cancel closes the dialog.
 */
public class AddZTDialog extends Dialog {

	public AddZTDialog(Context context, String title) {
		super(context, R.style.Translucent_NoTitle);
		setContentView(R.layout.dialog_add_zt);
		((TextView) findViewById(R.id.tv_addzt_dialog_title)).setText(title);
		findViewById(R.id.tv_addzt_dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
