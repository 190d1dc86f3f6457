package com.galdario.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * The pinyin of a Chinese name, kept beside it for search and sorting: for "人事处",
 * getFullSpell gives "renshichu", getFirstSpell "rsc", getFirstGBAlpha "R". Other characters
 * are kept as they are; a character with several readings takes its first.
 */
public class CnToSpell {
	/**
	 * One shared format is set once below and only read afterwards.
	 */
	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();
	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// ü is written as "v", so for example 绿 gives "lv".
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	private static String spell(char ch) {
		try {
			String[] readings = PinyinHelper.toHanyuPinyinStringArray(ch, FORMAT);
			// A character with no reading, such as a letter, digit or punctuation mark, gets null
			// or nothing here and falls through to the character itself.
			if (readings != null && readings.length > 0)
				return readings[0];
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			// The format is fixed above, so this error does not depend on the input.
			throw new IllegalStateException(e);
		}
		return String.valueOf(ch);
	}

	public static String getFullSpell(String cnStr) {
		if (cnStr == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < cnStr.length(); i++)
			sb.append(spell(cnStr.charAt(i)));
		return sb.toString();
	}

	public static String getFirstSpell(String cnStr) {
		if (cnStr == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < cnStr.length(); i++)
			sb.append(spell(cnStr.charAt(i)).charAt(0));
		return sb.toString();
	}

	/** The upper-case first letter of the name's pinyin, e.g. for an alphabetical index. */
	public static String getFirstGBAlpha(String cnStr) {
		String first = getFirstSpell(cnStr);
		// null and "" both give "".
		return first == null || first.length() == 0 ? "" : first.substring(0, 1).toUpperCase();
	}
}
