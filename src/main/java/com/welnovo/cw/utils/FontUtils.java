/*
 * Loads one typeface from the app's assets on the first call and hands back that same instance on
 * every later call.
 */
package com.welnovo.cw.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * 字体工具: the narrow face that amounts and codes are shown in (the same asset JournalAdapter
 * loads), read once.
 */
public class FontUtils {

	private static Typeface numberFont;

	public static Typeface setNumberFont(Context context) {
		// The static cache lasts for the process; only the first caller's context is used.
		if (numberFont == null) {
			numberFont = Typeface.createFromAsset(context.getAssets(), "fonts/arial_narrow.ttf");
		}
		return numberFont;
	}
}
