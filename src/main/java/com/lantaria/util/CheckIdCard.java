package com.lantaria.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Checks of a resident identity card number (GB 11643): 18 characters, 17 digits and a check
 * character (0-9 or X) computed from them, or the older 15 digits; the birth date yyyyMMdd at
 * characters 7-14 (yyMMdd at 7-12 in the 15-digit form, year 19yy); the sequence digit before
 * the check character odd for men, even for women.
 */
public class CheckIdCard {

	/**
	 * The weight of each of the first 17 digits, leftmost first.
	 */
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	/**
	 * The check character is picked by sum % 11. Remainder 0 gives '1' and remainder 2 gives 'X'.
	 */
	private static final String CHECK_CODES = "10X98765432";

	/** "" when the number is valid, else what is wrong with it. */
	public static String chekIdCard(String idCard) {
		if (idCard == null || "".equals(idCard.trim()))
			return "身份证号码为空";
		// Upper-casing lets a lower-case x pass as the check character.
		String id = idCard.trim().toUpperCase();
		if (id.length() == 15) {
			if (!id.matches("\\d{15}"))
				return "15位身份证号码应全为数字";
		} else if (id.length() == 18) {
			if (!id.matches("\\d{17}[0-9X]"))
				return "18位身份证号码前17位应为数字，最后一位应为数字或X";
			int sum = 0;
			for (int i = 0; i < 17; i++)
				sum += (id.charAt(i) - '0') * WEIGHTS[i];
			// Example: 17 ones give a weighted sum of 100, and 100 % 11 = 1, so the check
			// character must be '0'.
			if (CHECK_CODES.charAt(sum % 11) != id.charAt(17))
				return "身份证号码校验位错误";
		} else {
			return "身份证号码长度应为15位或18位";
		}
		// Only reached when the number's form, and its check character for 18 digits, are right.
		// The birth date is checked last.
		if (birthDate(id) == null)
			return "身份证号码中的出生日期无效";
		return "";
	}

	/** As chekIdCard(idCard), and the number must belong to sex (1 man, 2 woman). */
	public static String chekIdCard(int sex, String idCard) {
		String result = chekIdCard(idCard);
		if (!"".equals(result))
			return result;
		// getSex trims the raw input again. A sex other than 1 or 2 never matches.
		if (!String.valueOf(sex).equals(getSex(idCard)))
			return "身份证号码与性别不符";
		return "";
	}

	/** The birth date yyyy-MM-dd of a valid number, else null. */
	public static String getSR(String idCard) {
		if (idCard == null)
			return null;
		String id = idCard.trim().toUpperCase();
		// This checks the form only, not the check character, so a number with a wrong check
		// character still yields a date.
		if (!id.matches("\\d{15}|\\d{17}[0-9X]"))
			return null;
		Date date = birthDate(id);
		return date == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	/** The sex of a number of valid form, "1" man or "2" woman, else null. */
	public static String getSex(String idCard) {
		if (idCard == null)
			return null;
		String id = idCard.trim().toUpperCase();
		if (!id.matches("\\d{15}|\\d{17}[0-9X]"))
			return null;
		// The sequence digit is the 15th of 15 or the 17th of 18. An odd digit gives "1", an even
		// one "2".
		int digit = id.charAt(id.length() == 15 ? 14 : 16) - '0';
		return digit % 2 == 1 ? "1" : "2";
	}

	private static Date birthDate(String id) {
		// The 15-digit form gets "19" in front, so 900101 becomes 19900101.
		String text = id.length() == 15 ? "19" + id.substring(6, 12) : id.substring(6, 14);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		// Strict parsing refuses dates such as 19900230 instead of rolling them over into March.
		format.setLenient(false);
		try {
			Date date = format.parse(text);
			// Future dates and dates before 18000101 are refused. The text comparison works
			// because both strings have 8 digits.
			return date.after(new Date()) || text.compareTo("18000101") < 0 ? null : date;
		} catch (ParseException e) {
			return null;
		}
	}
}
