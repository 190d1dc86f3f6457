/*
 * Turns text into java.sql Date, Time and Timestamp values by testing the string against fixed
 * regular expressions and passing the first match to the SimpleDateFormat with the same layout.
 * convertValue is the entry point: it returns null for blank input, and otherwise picks date,
 * timestamp or plain text from a type and a form type. The format objects are static and shared,
 * so the three parsing methods are synchronized on the class, and any new code that uses these
 * formatters must run under that same lock.
 */
package com.galdario.sal.util;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class Util
{
	
	/**
	 * Public pattern strings for callers; the parsers below build their formats from their own
	 * literals, not from these.
	 */
	public static String YYYY_MM_DD_HH_MM_ss = "yyyy-MM-dd HH:mm:ss";
	public static String HH_MM_ss = "HH:mm:ss";
	public static String YYYY_MM_DD = "yyyy-MM-dd";
	public static String YYYYMMDD = "yyyyMMdd";
	public static String YYYYMMDDHHMMSS = "yyyyMMddHHmmss";
	public static String HHMMss = "HHmmss";

	/**
	 * Date shapes paired in order with df01 to df04: dash, dot or slash separators after a
	 * four-digit year, or exactly eight digits.
	 */
	private static String d_regexp_01 = "\\d{4}+-\\d+-\\d+";
	private static String d_regexp_02 = "\\d{4}+\\.{1}\\d+\\.{1}\\d+";
	private static String d_regexp_03 = "\\d{4}+\\/{1}\\d+\\/{1}\\d+";
	private static String d_regexp_04 = "\\d{4}\\d{2}\\d{2}";

	/**
	 * SimpleDateFormat is not thread-safe, so these shared static instances are only used inside
	 * synchronized static methods.
	 */
	private static SimpleDateFormat df01 = new SimpleDateFormat("yyyy-MM-dd");
	private static SimpleDateFormat df02 = new SimpleDateFormat("yyyy.MM.dd");
	private static SimpleDateFormat df03 = new SimpleDateFormat("yyyy/MM/dd");
	private static SimpleDateFormat df04 = new SimpleDateFormat("yyyyMMdd");
	
	/**
	 * Timestamp shapes paired by number with dtf01 to dtf08: 01 to 04 need seconds and 05 to 08
	 * stop at minutes, each with one whitespace after the date.
	 */
	private static String d_timeregexp_01 = "\\d{4}+-\\d+-\\d+\\s{1}\\d+:\\d+:\\d+";
	private static String d_timeregexp_02 = "\\d{4}+\\.{1}\\d+\\.{1}\\d+\\s{1}\\d+:\\d+:\\d+";
	private static String d_timeregexp_03 = "\\d{4}+\\/{1}\\d+\\/{1}\\d+\\s{1}\\d+:\\d+:\\d+";
	private static String d_timeregexp_04 = "\\d{4}\\d{2}\\d{2}\\s{1}\\d+:\\d+:\\d+";
	private static String d_timeregexp_05 = "\\d{4}+-\\d+-\\d+\\s{1}\\d+:\\d+";
	private static String d_timeregexp_06 = "\\d{4}+\\.{1}\\d+\\.{1}\\d+\\s{1}\\d+:\\d+";
	private static String d_timeregexp_07 = "\\d{4}+\\/{1}\\d+\\/{1}\\d+\\s{1}\\d+:\\d+";
	private static String d_timeregexp_08 = "\\d{4}\\d{2}\\d{2}\\s{1}\\d+:\\d+";

	private static SimpleDateFormat dtf01 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static SimpleDateFormat dtf02 = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
	private static SimpleDateFormat dtf03 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	private static SimpleDateFormat dtf04 = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
	private static SimpleDateFormat dtf05 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private static SimpleDateFormat dtf06 = new SimpleDateFormat("yyyy.MM.dd HH:mm");
	private static SimpleDateFormat dtf07 = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	private static SimpleDateFormat dtf08 = new SimpleDateFormat("yyyyMMdd HH:mm");
	
	/**
	 * Time-only shapes: "10:15:30" matches 01 and "10:15" matches 02.
	 */
	private static String timeregexp_01 = "\\d+:\\d+:\\d+";
	private static String timeregexp_02 = "\\d+:\\d+";
	
	private static SimpleDateFormat timetf04 = new SimpleDateFormat("HH:mm:ss");
	private static SimpleDateFormat timetf05 = new SimpleDateFormat("HH:mm");
	
	/**
	 * The formats have no date fields, so the Time falls on 1970-01-01 in the default time zone;
	 * input matching neither shape gives null.
	 */
	public static synchronized Time CovertStringToTime(String value) throws ParseException
	{

		if (Pattern.matches(timeregexp_01, value))
		{
			return new Time(timetf04.parse(value).getTime());
		}
		else if (Pattern.matches(timeregexp_02, value))
		{
			return new Time(timetf05.parse(value).getTime());
		}
		else
		{
			return null;
		}
	}

	/**
	 * Pattern.matches tests the whole string, so "2024-3-7" goes to df01 while "2024-03-07x"
	 * matches nothing and yields null; the formatter can still throw ParseException.
	 */
	public static synchronized Date CovertStringToDate(String value) throws ParseException
	{

		if (Pattern.matches(d_regexp_01, value))
		{
			return new Date(df01.parse(value).getTime());
		}
		else if (Pattern.matches(d_regexp_02, value))
		{
			return new Date(df02.parse(value).getTime());
		}
		else if (Pattern.matches(d_regexp_03, value))
		{
			return new Date(df03.parse(value).getTime());
		}
		else if (Pattern.matches(d_regexp_04, value))
		{
			return new Date(df04.parse(value).getTime());
		}
		else
		{
			return null;
		}
	}

	/**
	 * "2024/03/07 10:15" fails the patterns with seconds and is parsed by dtf07, giving zero
	 * seconds.
	 */
	public static synchronized Timestamp CovertStringToTimestamp(String value) throws ParseException
	{
		
		if (Pattern.matches(d_timeregexp_01, value))
		{
			return new Timestamp(dtf01.parse(value).getTime());
		}
		else if (Pattern.matches(d_timeregexp_02, value))
		{
			return new Timestamp(dtf02.parse(value).getTime());
		}
		else if (Pattern.matches(d_timeregexp_03, value))
		{
			return new Timestamp(dtf03.parse(value).getTime());
		}
		else if (Pattern.matches(d_timeregexp_04, value))
		{
			return new Timestamp(dtf04.parse(value).getTime());
		}
		else if (Pattern.matches(d_timeregexp_05, value))
		{
			return new Timestamp(dtf05.parse(value).getTime());
		}
		else if (Pattern.matches(d_timeregexp_06, value))
		{
			return new Timestamp(dtf06.parse(value).getTime());
		}
		else if (Pattern.matches(d_timeregexp_07, value))
		{
			return new Timestamp(dtf07.parse(value).getTime());
		}
		else if (Pattern.matches(d_timeregexp_08, value))
		{
			return new Timestamp(dtf08.parse(value).getTime());
		}
		else
		{
			return null;
		}
	}

	public static Object convertValue(String type, String formtype, String value) throws ParseException
	{
		// Null, empty and whitespace-only values all return null here before any pattern is tried.
		if (StringUtils.isBlank(value))
		{
			return null;
		}
		else
		{
			// type is compared ignoring case but formtype exactly. For example, type "varchar"
			// with formtype "DATETIME" and value "2024/03/07 10:15" takes the timestamp branch. A
			// date value that matches no shape returns null, not the raw string.
			if ("DATE".equalsIgnoreCase(type) || "DATE".equals(formtype))
			{
				return CovertStringToDate(value);
			}
			else if ("TIMESTAMP".equalsIgnoreCase(type) || "DATETIME".equals(formtype))
			{
				return CovertStringToTimestamp(value);
			}
			else
			{
				return value;
			}
		}
	}
}
