package com.galdario.util;

import java.nio.charset.Charset;

/**
 * First letters of the pinyin of a Chinese text, e.g. "人事管理" gives "rsgl", for filtering by
 * typed letters. The first-level GB2312 characters are ordered by pinyin, so the letter follows
 * from the character's GB2312 code; other characters are kept as they are.
 */
public class GB2Alpha {
	private static final Charset GB2312 = Charset.forName("GB2312");
	/** GB2312 codes where each letter's characters start; the last value ends the range. */
	private static final int[] BOUNDS = { 45217, 45253, 45761, 46318, 46826, 47010, 47297, 47614,
			48119, 49062, 49324, 49896, 50371, 50614, 50622, 50906, 51387, 51446, 52218, 52698,
			52980, 53689, 54481, 55290 };
	/**
	 * There is no i, u or v, because no pinyin syllable starts with them. BOUNDS must stay one
	 * entry longer than this array.
	 */
	private static final char[] LETTERS = "abcdefghjklmnopqrstwxyz".toCharArray();

	public static String getFirstSpell(String text) {
		if (text == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			sb.append(getFirstLetter(text.charAt(i)));
		}
		return sb.toString();
	}

	static char getFirstLetter(char ch) {
		// ASCII characters are kept as they are.
		if (ch < 128)
			return ch;
		byte[] b = String.valueOf(ch).getBytes(GB2312);
		// A character GB2312 cannot encode comes out as one replacement byte, so it is kept as it
		// is.
		if (b.length < 2)
			return ch;
		// The two bytes are read as one big-endian number and compared with BOUNDS.
		int code = ((b[0] & 0xff) << 8) | (b[1] & 0xff);
		for (int i = 0; i < LETTERS.length; i++) {
			if (code >= BOUNDS[i] && code < BOUNDS[i + 1])
				return LETTERS[i];
		}
		// A code outside every range, such as a second-level character or a symbol, keeps the
		// character.
		return ch;
	}
}
