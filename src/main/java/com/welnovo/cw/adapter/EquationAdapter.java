/*
 * Lists a formula's variables, each with its name and an input box filled from getInputTxt, and
 * reports every edit through FormulaVariableTextChangedCallBack with the row's position. The
 * adapter writes nothing back into the variables, so typed text survives a redraw only if the
 * callback stores it where getInputTxt reads it.
 */
package com.welnovo.cw.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.welnovo.cw.R;
import com.welnovo.cw.bean.FormulaBean;

import java.util.List;

/**
 * 公式变量列表: one row a variable of the formula, its name and the value the user types.
 */
public class EquationAdapter extends BaseAdapter {

	/** The text typed for the variable at that position. */
	public interface FormulaVariableTextChangedCallBack {
		void onChanged(int position, String text);
	}

	private final LayoutInflater inflater;

	private final List<FormulaBean.FormulaVariable> variables;

	private final FormulaVariableTextChangedCallBack callBack;

	public EquationAdapter(Context context, List<FormulaBean.FormulaVariable> variables,
			FormulaVariableTextChangedCallBack callBack) {
		inflater = LayoutInflater.from(context);
		this.variables = variables;
		this.callBack = callBack;
	}

	@Override
	public int getCount() {
		return variables.size();
	}

	@Override
	public Object getItem(int position) {
		return variables.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 每次新建一行，输入监听只属于这一行
		View view = inflater.inflate(R.layout.item_equation, parent, false);
		FormulaBean.FormulaVariable variable = variables.get(position);
		((TextView) view.findViewById(R.id.equation_item_name)).setText(variable.getName());
		EditText input = (EditText) view.findViewById(R.id.equation_item_input);
		// The text is set before the watcher is added, so filling the box does not fire the
		// callback.
		input.setText(variable.getInputTxt());
		input.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Fires on every change, deletions included; e.g. typing "12" reports "1" and then
				// "12".
				callBack.onChanged(position, s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		return view;
	}
}
