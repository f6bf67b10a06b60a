/*
 * Builds a one-button message dialog in a translucent style with no title bar. The message is
 * always set, while the title and the button text replace the layout's own only when they are
 * neither null nor empty; the button does nothing but dismiss.
 */
package com.welnovo.cw.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welnovo.cw.R;

/**
 * 提示框: a message with a title and one button that closes it. An empty title or button text
 * keeps the default one (提示, 确定).
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, String message, String title, String buttonText) {
		super(context, R.style.Translucent_NoTitle);
		setContentView(R.layout.dialog_custom);
		((TextView) findViewById(R.id.tv_dialog_message)).setText(message);
		if (title != null && !"".equals(title)) {
			((TextView) findViewById(R.id.tv_dialog_title)).setText(title);
		}
		TextView button = (TextView) findViewById(R.id.tv_dialog_ok);
		if (buttonText != null && !"".equals(buttonText)) {
			button.setText(buttonText);
		}
		// No caller callback is attached, so the button's only effect is closing the dialog.
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
