/*
 * Turns Chinese text into pinyin with pinyin4j, so names can be sorted by their initial. One
 * shared instance holds an output format set to lowercase without tone marks. parse then spells
 * each character with that format and keeps the first reading.
 */
package com.welnovo.cw.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

/**
 * 汉字转拼音, for sorting names by their initial.
 */
public class CharacterParser {

	private static CharacterParser instance;

	/**
	 * Set once in the constructor and read on every lookup, so all callers get the same lowercase,
	 * toneless output.
	 */
	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	/**
	 * Synchronized, so two threads calling at the same moment cannot create two instances.
	 */
	public static synchronized CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}

	/**
	 * The text in pinyin, each Chinese character spelled out; other characters stay as they are.
	 * With isFirstUpper each spelling starts with a capital.
	 */
	public String parse(String text, boolean isFirstUpper) {
		StringBuilder sb = new StringBuilder();
		// The text must not be null, because toCharArray on null throws a NullPointerException.
		for (char ch : text.toCharArray()) {
			String[] spellings = null;
			try {
				// A character with several readings yields several spellings, and only the first
				// is used. pinyin4j's default form for ü is kept, for example "nu:" for 女.
				spellings = PinyinHelper.toHanyuPinyinStringArray(ch, format);
			} catch (Exception e) {
				// not a Chinese character
			}
			// Letters, digits and other non-Chinese characters give null or no spelling and are
			// copied unchanged. For example, "张a" becomes "zhanga", or "Zhanga" when isFirstUpper
			// is set.
			if (spellings == null || spellings.length == 0) {
				sb.append(ch);
			} else if (isFirstUpper) {
				sb.append(Character.toUpperCase(spellings[0].charAt(0))).append(spellings[0].substring(1));
			} else {
				sb.append(spellings[0]);
			}
		}
		return sb.toString();
	}
}
