/*
 * Reuses another dialog's layout, retitling it and turning its text field into a decimal amount
 * input. The field starts with current, or empty when current is the approve-all wording; clear
 * empties the field and keeps the dialog open, while confirm and cancel close it, confirm first
 * writing the rounded amount back to target.
 */
package com.welnovo.cw.view;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welnovo.cw.R;
import com.welnovo.cw.utils.MathUtil;

/**
 * 设置审批额度: the most a contact may approve. Confirm writes the amount into the screen's text
 * (two decimals), or the approve-all text (R.string.approval_all) when it is left empty or 0.
 */
public class SetApprovalDialog extends Dialog implements View.OnClickListener {

	private TextView target;
	private EditText amount;

	public SetApprovalDialog(Context context) {
		// With no target, confirm only closes the dialog.
		this(context, null, "");
	}

	public SetApprovalDialog(Context context, TextView target, String current) {
		super(context, R.style.Translucent_NoTitle);
		this.target = target;
		setContentView(R.layout.dialog_statement_email);
		((TextView) findViewById(R.id.dialog_title)).setText(R.string.approval_limit);
		amount = (EditText) findViewById(R.id.edit_email);
		amount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		amount.setHint(R.string.approval_all);
		amount.setText(context.getString(R.string.approval_all).equals(current) ? "" : current);
		findViewById(R.id.clear_text).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear_text:
			amount.setText("");
			// return, not break, so the dialog stays open after clearing.
			return;
		case R.id.confirm:
			if (target != null) {
				String value = MathUtil.round(amount.getText().toString(), 2);
				// Empty or unreadable input rounds to "0.00", which parses as 0 and shows the
				// approve-all text; "12.345" is shown as "12.35".
				target.setText(Double.parseDouble(value) == 0 ? getContext().getString(R.string.approval_all) : value);
			}
			break;
		default:
			break;
		}
		dismiss();
	}
}
