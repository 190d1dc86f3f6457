package com.galdario.impexp;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Date formatting for file and operation names. */
public class DateUtils {
	/** The calendar's time in the SimpleDateFormat pattern given, e.g. "yyyyMMddHHmmssSS". */
	public static String Calendar2Str(Calendar cal, String pattern) {
		return new SimpleDateFormat(pattern).format(cal.getTime());
	}
}
