/*
 * Parses a decimal string and rounds it half up to a fixed scale, e.g. round("2.345", 2) gives
 * "2.35".
 */
package com.welnovo.cw.utils;

import java.math.BigDecimal;

/**
 * 数字工具
 */
public class MathUtil {

	/** The number rounded half up to the given decimals; an empty or unreadable value reads as 0. */
	public static String round(String value, int scale) {
		BigDecimal number;
		try {
			// Null input also falls to the catch, since trim() on null throws.
			number = new BigDecimal(value.trim());
		} catch (Exception e) {
			number = BigDecimal.ZERO;
		}
		return number.setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
	}
}
