/*
 * Static helpers that convert between Date and String with SimpleDateFormat patterns. The get
 * helpers wrap CovertDateToString with a fixed or given pattern and turn a null date into an empty
 * string. Each call builds its own formatter, so no formatter is shared between calls or threads.
 */
package com.galdario.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 *  日期帮助类
 */
public class Calhelper {
	public final static String WEEK_TD = "GD";
	public final static String WEEK_TIMESPAN = "TIMESPAN";
	public final static String WEEK_DIV = "DAYDIV";
	public final static String WEEK_SPLIT = "A";
	public final static String WEEK_TIMETABLE = "TIMETABLE";
	public static Date CovertStringToDate(String date) {
		// The formatter is lenient by default, so "2020-13-01" rolls over into January of the next
		// year instead of failing.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// The parsed date is returned. A date that does not match the pattern gives null.
			return df.parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

	public static String CovertDateToString(Date date) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		return df.format(date);
	}

	public static Date CovertStringToDate(String date, String Formatstr) {
		// An invalid pattern makes this constructor throw IllegalArgumentException, which the
		// catch below does not handle.
		SimpleDateFormat df = new SimpleDateFormat(Formatstr);
		try {
			return df.parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

	public static Date CovertStringToDateA(String date, String Formatstr) {
		// Locale.US lets English month and day names such as "Mar" or "Tue" parse whatever the
		// default locale is.
		SimpleDateFormat df = new SimpleDateFormat(Formatstr, Locale.US);
		try {
			return df.parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

	public static String CovertDateToString(Date date, String Formatstr) {
		// A null date gives "00:00:00" whatever the pattern, while the get helpers below return an
		// empty string for null.
		if(date==null) return "00:00:00";
		SimpleDateFormat df = new SimpleDateFormat(Formatstr);
		return df.format(date);
	}

	public static String getYmdhms(Date date) {
		String Formatstr = "yyyy-MM-dd HH:mm:ss";
		String fbsj = "";
		if (date != null) {
			fbsj = CovertDateToString(new Date(date.getTime()), Formatstr)
					.toString();
		}
		return fbsj;
	}

	public static String getYmd(Date date) {
		String Formatstr = "yyyy-MM-dd";
		String fbsj = "";
		if (date != null) {
			fbsj = CovertDateToString(new Date(date.getTime()), Formatstr)
					.toString();
		}
		return fbsj;
	}
	public static String getYmd(Date date,String pattern) {
		String fbsj = "";
		if (date != null) {
			fbsj = CovertDateToString(new Date(date.getTime()), pattern)
					.toString();
		}
		return fbsj;
	}

	public static String getHms(Date date) {
		String Formatstr = "HH:mm:ss";
		String fbsj = "";
		if (date != null) {
			fbsj = CovertDateToString(new Date(date.getTime()), Formatstr)
					.toString();
		}
		return fbsj;
	}

	public static String getYear(Date date) {
		String Formatstr = "yyyy";
		String year = "";
		if (date != null) {
			year = CovertDateToString(new Date(date.getTime()), Formatstr)
					.toString();
		}
		return year;
	}

    public static void main(String[] args) throws Exception{
        System.out.println(getYear(new Date()));


    }
}
