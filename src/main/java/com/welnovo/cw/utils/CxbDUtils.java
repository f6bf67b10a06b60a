/*
 * Static helpers with no shared state beyond one image-loading option set: device checks
 * (foreground task, phone brand, installed package), text checks (digits only, phone number,
 * email), colouring the digits of a text, and reading an asset file as one string. Nothing needs
 * setting up first, and each call stands alone.
 */
package com.welnovo.cw.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 工具类
 */
public class CxbDUtils {

	/** Images shown with the loader's disk cache. */
	public static DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true).build();

	/** Whether this app's task is the one in front. */
	public static boolean isRunningForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for the single most recent task only; its top activity's package is then compared
		// with this app's own package name.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
			return false;
		}
		return context.getPackageName().equals(tasks.get(0).topActivity.getPackageName());
	}

	public static String getMobileBrand() {
		// Lower-cased with the device's default locale; a null brand gives an empty string.
		return Build.BRAND == null ? "" : Build.BRAND.toLowerCase();
	}

	/** 是否安装了微信等应用 */
	public static boolean isInstallWx(Context context, String packageName) {
		try {
			// Only NameNotFoundException is caught, so false means only that the package is not
			// installed.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** 是否全为数字 */
	public static boolean isNumeric(String str) {
		// matches() needs the whole string to be digits, so empty, signed or decimal text gives
		// false.
		return str != null && str.matches("[0-9]+");
	}

	/** 手机号或座机号 */
	public static boolean isPhoneOrMob(String str) {
		if (str == null) {
			return false;
		}
		// Mobile is 1, then 3 to 9, then nine more digits, e.g. 13812345678; landline is an
		// optional 0 with two or three digits and an optional dash, then seven or eight digits,
		// e.g. 010-12345678.
		Pattern mobile = Pattern.compile("^1[3-9][0-9]{9}$");
		Pattern phone = Pattern.compile("^(0[0-9]{2,3}-?)?[0-9]{7,8}$");
		return mobile.matcher(str).matches() || phone.matcher(str).matches();
	}

	public static boolean isEmail(String str) {
		if (str == null) {
			return false;
		}
		Matcher m = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$").matcher(str);
		return m.matches();
	}

	/** The digits of the text in red. */
	public static CharSequence setNumColor(String str) {
		SpannableString span = new SpannableString(str);
		Matcher m = Pattern.compile("[0-9]+").matcher(str);
		// One span per run of digits: in "a12b3" the spans cover 1 to 3 and 4 to 5.
		while (m.find()) {
			span.setSpan(new ForegroundColorSpan(Color.RED), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return span;
	}

	/** The text of an asset file. */
	public static String getJson(String fileName, Context context) {
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName), "UTF-8"));
			String line;
			// readLine drops line ends and the lines are joined with nothing between them, which
			// does not change JSON.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
		} catch (Exception e) {
			// An error is only printed; the text read so far is returned, which is empty if the
			// open failed.
			e.printStackTrace();
		}
		return sb.toString();
	}
}
