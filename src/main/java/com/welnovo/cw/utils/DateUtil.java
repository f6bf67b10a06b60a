/*
 * Produces "yyyy-MM-dd" strings for today, the first day of the year or month, the first and last
 * day of a given month, and for millisecond times, plus a date picker bound to a TextView. Each
 * call builds its own SimpleDateFormat, so no formatter is shared between calls or threads.
 */
package com.welnovo.cw.utils;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具: dates are "yyyy-MM-dd"; months passed in are 0-based, as Calendar's.
 */
public class DateUtil {

	private static String format(Calendar c) {
		// Locale.CHINA keeps the output the same whatever the device's locale is.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
	}

	public static String getCurrentDate() {
		return format(Calendar.getInstance());
	}

	public static String getCurrentYear() {
		return String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
	}

	/** 1 to 12. */
	public static String getCurrentMonth() {
		return String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1);
	}

	public static String getFirstDayOfYear() {
		Calendar c = Calendar.getInstance();
		// The time of day stays at now; only the date part is printed.
		c.set(Calendar.DAY_OF_YEAR, 1);
		return format(c);
	}

	public static String getFirstDayOfMonth() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		return format(c);
	}

	public static String getFirstDayOfMonth(int year, int month) {
		Calendar c = Calendar.getInstance();
		// clear() drops the current time fields so that only the given year, month and day 1
		// remain; Calendar is lenient, so (2023, 12) rolls over to 2024-01-01.
		c.clear();
		c.set(year, month, 1);
		return format(c);
	}

	public static String getLastDayOfMonth(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, 1);
		// getActualMaximum follows month length and leap years: (2024, 1) gives 2024-02-29 and
		// (2023, 1) gives 2023-02-28.
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		return format(c);
	}

	/** A date picker that writes the chosen day into the view. */
	public static void setTextViewDate(Context context, final TextView textView) {
		Calendar c = Calendar.getInstance();
		try {
			// The field's current text, if it parses, decides the day the picker opens on.
			c.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(textView.getText().toString()));
		} catch (Exception e) {
			// an empty or unreadable field starts the picker at today
		}
		new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// Takes "yyyy-MM-" from the first of the chosen month and appends the day padded
				// to two digits: year 2024, month 2, day 5 gives 2024-03-05.
				textView.setText(getFirstDayOfMonth(year, month).substring(0, 8) + String.format(Locale.CHINA, "%02d", day));
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}

	/** Milliseconds to "yyyy-MM-dd". */
	public static String TimeToDate(long time) {
		// Uses the default time zone, so the same instant can give a different day on a device in
		// another zone.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
	}

	/** Milliseconds to "MM-dd". */
	public static String monthAndDateToDate(long time) {
		return new SimpleDateFormat("MM-dd", Locale.CHINA).format(new Date(time));
	}
}
