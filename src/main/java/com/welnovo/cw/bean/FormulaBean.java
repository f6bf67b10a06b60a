/*
 * Holds the formula's display text, its expression, and the variables the expression names by key.
 * Only a variable's inputTxt can change, so the user's values are written into the variable
 * objects themselves.
 */
package com.welnovo.cw.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 公式: how a row's amount is worked out, e.g. "城市维护建设税 = 应交增值税 × 7%" with formula "a*0.07" and
 * the variable a (应交增值税) typed by the user.
 */
public class FormulaBean implements Serializable {

	/** The formula as it is shown. */
	private String showContent;

	/** The expression sent to be computed, over the variables' keys. */
	private String formula;

	/**
	 * Null when absent; each variable's key is the name used in the expression, e.g. "a" in
	 * "a*0.07".
	 */
	private List<FormulaVariable> formulaVariables;

	public String getShowContent() {
		return showContent;
	}

	public String getFormula() {
		return formula;
	}

	public List<FormulaVariable> getFormulaVariables() {
		return formulaVariables;
	}

	/** 公式变量: its key in the expression, its name, and the value typed. */
	public static class FormulaVariable implements Serializable {

		private String key;

		private String name;

		private String inputTxt;

		public String getKey() {
			return key;
		}

		public String getName() {
			return name;
		}

		public String getInputTxt() {
			return inputTxt;
		}

		/**
		 * The value is kept as text; with "100" typed for a in "a*0.07", the row works out to 7.
		 */
		public void setInputTxt(String inputTxt) {
			this.inputTxt = inputTxt;
		}
	}
}
