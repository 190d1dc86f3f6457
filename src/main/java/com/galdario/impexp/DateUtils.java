package com.galdario.impexp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** Date formatting for file and operation names. */
public class DateUtils {
	/** The calendar's time in the SimpleDateFormat pattern given, e.g. "yyyyMMddHHmmssSS". */
	public static String Calendar2Str(Calendar cal, String pattern) {
		// A new SimpleDateFormat is made per call because that class is not thread-safe and these
		// methods are static.
		return new SimpleDateFormat(pattern).format(cal.getTime());
	}

	/** The date in the SimpleDateFormat pattern given, e.g. "yyyy-MM-dd". */
	public static String Date2Str(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/** The text read in the SimpleDateFormat pattern given; text that does not fit throws IllegalArgumentException. */
	public static Date Str2Date(String str, String pattern) {
		try {
			// parse reads from the start of str and may ignore trailing text. Only text it cannot
			// read at all throws.
			return new SimpleDateFormat(pattern).parse(str);
		} catch (ParseException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}
}
