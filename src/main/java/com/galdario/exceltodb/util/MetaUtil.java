/*
 * Turns date, datetime and time text in several layouts into java.sql.Date, Timestamp and Time
 * values. Each converter tests the whole string against its regular expressions in a fixed order
 * and parses the first match with the matching SimpleDateFormat. Year-month and year-only inputs
 * are rewritten to a full date on the first day of the month or year before parsing. A value that
 * matches no pattern returns null, a value that matches but cannot be parsed throws
 * ParseException, and a null value throws from Pattern.matches. main prints sample conversions for
 * each layout.
 */
package com.galdario.exceltodb.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

public class MetaUtil {
	
	/**
	 * Exercises every supported layout; the single catch means the first ParseException stops the
	 * remaining samples.
	 */
	public static void main(String args[])
	{
		try
		{
			
			System.out.println(CovertStringToDate("2009-01-01"));
			
			System.out.println(CovertStringToDate("2009.02.01"));
			
			System.out.println(CovertStringToDate("2009/03/01"));
			
			System.out.println(CovertStringToDate("20090401"));
			
			// Six digits miss the eight-digit pattern and reach d_regexp_08, so "200904" becomes
			// 2009-04-01.
			System.out.println(CovertStringToDate("200904"));
			
			
			System.out.println(CovertStringToTimestamp("2009-01-01 13:12:12"));
			
			System.out.println(CovertStringToTimestamp("2009.02.01 13:12:12"));
			
			System.out.println(CovertStringToTimestamp("2009/03/01 13:12:12"));
			
			System.out.println(CovertStringToTimestamp("20090401 13:12:12"));
			
			System.out.println(CovertStringToTimestamp("2009-05-01 13:12"));
			
			System.out.println(CovertStringToTimestamp("2009.06.01 13:12"));
			
			System.out.println(CovertStringToTimestamp("2009/07/01 13:12"));
			
			System.out.println(CovertStringToTimestamp("20090801 13:12"));
			
			System.out.println(CovertStringToTime("13:12:12"));
			
			System.out.println(CovertStringToTime("13:12"));
			
			System.out.println("-----------------------------------------------1");
			// These samples cover the year-month and year-only forms that are padded to a full
			// date.
			System.out.println("2009-04\t"+CovertStringToDate("2009-04"));
			System.out.println("2009/04\t"+CovertStringToDate("2009/04"));
			System.out.println("2009.04\t"+CovertStringToDate("2009.04"));
			System.out.println("2009 04\t"+CovertStringToDate("2009 04"));
			System.out.println("2009年\t"+CovertStringToDate("2009年"));
			System.out.println("2009年04\t"+CovertStringToDate("2009年04"));
			System.out.println("2009-04\t"+CovertStringToDate("2009年04月"));
			System.out.println("-----------------------------------------------2");
			// The same partial forms run through the timestamp converter, which pads them to
			// midnight on the first day.
			System.out.println("2009-04\t"+CovertStringToTimestamp("2009-04"));
			System.out.println("2009/04\t"+CovertStringToTimestamp("2009/04"));
			System.out.println("2009.04\t"+CovertStringToTimestamp("2009.04"));
			System.out.println("2009 04\t"+CovertStringToTimestamp("2009 04"));
			System.out.println("2009年\t"+CovertStringToTimestamp("2009年"));
			System.out.println("2009年04\t"+CovertStringToTimestamp("2009年04"));
			System.out.println("2009-04\t"+CovertStringToTimestamp("2009年04月"));
			
		}catch(ParseException e)
		{
			e.printStackTrace();
		}
		
	}
	
	//元数据数值日期类型正则表达式,这是SQL日期格式的正则表达式
	private static String d_regexp_01 = "\\d{4}+-\\d+-\\d+";
	
	/**
	 * Patterns 01 to 04 check only digit counts, not ranges; SimpleDateFormat parses leniently by
	 * default, so "2009-13-01" is accepted and rolls over to 2010-01-01.
	 */
	private static String d_regexp_02 = "\\d{4}+\\.{1}\\d+\\.{1}\\d+";
	
	private static String d_regexp_03 = "\\d{4}+\\/{1}\\d+\\/{1}\\d+";
	
	/**
	 * Exactly eight digits; it cannot collide with the six-digit d_regexp_08.
	 */
	private static String d_regexp_04 = "\\d{4}\\d{2}\\d{2}";
	
	/**
	 * A year, one separator (dash, slash, dot or whitespace) and a month from 1 to 12 with an
	 * optional leading zero, such as "2009 04" or "2009.4".
	 */
	private static String d_regexp_05 = "\\d{4}[\\-\\/\\.\\s]((0?[1-9])|(1[0-2]))";
	
	/**
	 * Accepts "2009年04" and "2009年04月"; the month range is limited to 1–12 as in d_regexp_05.
	 */
	private static String d_regexp_06 = "\\d{4}年((0?[1-9])|(1[0-2]))月?";
	
	/**
	 * Matches "2009" and "2009年".
	 */
	private static String d_regexp_07 = "\\d{4}年?";
	
	private static String d_regexp_08 = "\\d{4}\\d{2}";
	//元数据数值datetime 类型正则表达式
	private static String d_timeregexp_01 = "\\d{4}+-\\d+-\\d+\\s{1}\\d+:\\d+:\\d+";
	
	private static String d_timeregexp_02 = "\\d{4}+\\.{1}\\d+\\.{1}\\d+\\s{1}\\d+:\\d+:\\d+";
	
	private static String d_timeregexp_03 = "\\d{4}+\\/{1}\\d+\\/{1}\\d+\\s{1}\\d+:\\d+:\\d+";
	
	private static String d_timeregexp_04 = "\\d{4}\\d{2}\\d{2}\\s{1}\\d+:\\d+:\\d+";
	
	private static String d_timeregexp_05 = "\\d{4}+-\\d+-\\d+\\s{1}\\d+:\\d+";
	
	private static String d_timeregexp_06 = "\\d{4}+\\.{1}\\d+\\.{1}\\d+\\s{1}\\d+:\\d+";

	private static String d_timeregexp_07 = "\\d{4}+\\/{1}\\d+\\/{1}\\d+\\s{1}\\d+:\\d+";
	
	private static String d_timeregexp_08 = "\\d{4}\\d{2}\\d{2}\\s{1}\\d+:\\d+";
	//元数据数值time类型正则表达式
	private static String timeregexp_01 = "\\d+:\\d+:\\d+";
	
	private static String timeregexp_02 = "\\d+:\\d+";

	/**
	 * 将字符串转换成日期精度到日
	 * @param value
	 * @return
	 * @throws ParseException
	 */
	public static java.sql.Date CovertStringToDate(String value) throws ParseException
	{
		// Pattern.matches needs the whole string to match, so "2009.02" falls past d_regexp_02 to
		// d_regexp_05.
		if(Pattern.matches(d_regexp_01, value))
		{
			SimpleDateFormat df01 = new SimpleDateFormat("yyyy-MM-dd");
			return new java.sql.Date(df01.parse(value).getTime());
		}
		else if(Pattern.matches(d_regexp_02, value))
		{
			SimpleDateFormat df02 = new SimpleDateFormat("yyyy.MM.dd");
			return new java.sql.Date(df02.parse(value).getTime());
		}
		else if(Pattern.matches(d_regexp_03, value))
		{
			SimpleDateFormat df03 = new SimpleDateFormat("yyyy/MM/dd");
			return new java.sql.Date(df03.parse(value).getTime());
		}
		else if(Pattern.matches(d_regexp_04, value))
		{
			SimpleDateFormat df04 = new SimpleDateFormat("yyyyMMdd");
			return new java.sql.Date(df04.parse(value).getTime());
		}
		else if (Pattern.matches(d_regexp_05, value)) {
		    SimpleDateFormat df01 = new SimpleDateFormat("yyyy-MM-dd");
		// Every separator becomes "-" and "-01" is appended, so "2009/04" parses as "2009-04-01".
		return new java.sql.Date(df01.parse(
		        Pattern.compile("[\\-\\/\\.\\s]").matcher(value).replaceAll(
		        "-")
		        + "-01").getTime());
        } else if (Pattern.matches(d_regexp_06, value)) {
            // "2009年04月" becomes "2009-04-", which already ends in "-", so only "01" is added;
            // "2009年04" becomes "2009-04" and gets "-01".
            String tvalue = Pattern.compile("[年月]").matcher(value)
                    .replaceAll("-");
            tvalue += tvalue.endsWith("-") ? "01" : "-01";
            SimpleDateFormat df01 = new SimpleDateFormat("yyyy-MM-dd");
            return new java.sql.Date(df01.parse(tvalue).getTime());
        } else if (Pattern.matches(d_regexp_07, value)) {
            SimpleDateFormat df01 = new SimpleDateFormat("yyyy-MM-dd");
            // "2009年" becomes "2009-01-01".
            return new java.sql.Date(df01.parse(
                    value.replace("年", "") + "-01-01").getTime());
        } else if (Pattern.matches(d_regexp_08, value)) {
            SimpleDateFormat df04 = new SimpleDateFormat("yyyyMMdd");
            return new java.sql.Date(df04.parse(
                    value + "01").getTime());
        }
		return null;
	}
	/**
	 * 将字符串转换成datetime精度到秒
	 * @param value
	 * @return
	 * @throws ParseException
	 */
	public static java.sql.Timestamp CovertStringToTimestamp(String value) throws ParseException
	{
		if(Pattern.matches(d_timeregexp_01, value))
		{
			SimpleDateFormat dtf01 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			return new java.sql.Timestamp(dtf01.parse(value).getTime());
		}
		else if(Pattern.matches(d_timeregexp_02, value))
		{
			SimpleDateFormat dtf02 = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
			return new java.sql.Timestamp(dtf02.parse(value).getTime());
		}
		else if(Pattern.matches(d_timeregexp_03, value))
		{
			SimpleDateFormat dtf03 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			return new java.sql.Timestamp(dtf03.parse(value).getTime());
		}
		else if(Pattern.matches(d_timeregexp_04, value))
		{
			SimpleDateFormat dtf04 = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
			return new java.sql.Timestamp(dtf04.parse(value).getTime());
		}
		else if(Pattern.matches(d_timeregexp_05, value))
		{
			SimpleDateFormat dtf05 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			return new java.sql.Timestamp(dtf05.parse(value).getTime());
		}
		else if(Pattern.matches(d_timeregexp_06, value))
		{
			SimpleDateFormat dtf06 = new SimpleDateFormat("yyyy.MM.dd HH:mm");
			return new java.sql.Timestamp(dtf06.parse(value).getTime());
		}
		else if(Pattern.matches(d_timeregexp_07, value))
		{
			SimpleDateFormat dtf07 = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			return new java.sql.Timestamp(dtf07.parse(value).getTime());
		}
		else if(Pattern.matches(d_timeregexp_08, value))
		{
			SimpleDateFormat dtf08 = new SimpleDateFormat("yyyyMMdd HH:mm");
			return new java.sql.Timestamp(dtf08.parse(value).getTime());
		}
		else if (Pattern.matches(d_regexp_05, value)) {
		    SimpleDateFormat dtf01 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return new java.sql.Timestamp(dtf01.parse(
		Pattern.compile("[\\-\\/\\.\\s]").matcher(value).replaceAll("-")
		        + "-01 00:00:00").getTime());
        } else if (Pattern.matches(d_regexp_06, value)) {
            String tvalue = Pattern.compile("[年月]").matcher(value)
                    .replaceAll("-");
            // Same rewriting as in CovertStringToDate, with midnight appended: "2009年04月" becomes
            // "2009-04-01 00:00:00".
            tvalue += tvalue.endsWith("-") ? "01 00:00:00" : "-01 00:00:00";
            SimpleDateFormat dtf01 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return new java.sql.Timestamp(dtf01.parse(tvalue).getTime());
        } else if (Pattern.matches(d_regexp_07, value)) {
            SimpleDateFormat dtf01 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return new java.sql.Timestamp(dtf01.parse(
                    value.replace("年", "") + "-01-01 00:00:00").getTime());
        }
		return null;
	}
	/**
	 * 将字符串转换成time精度到秒
	 * @param value
	 * @return
	 * @throws ParseException
	 */
	public static java.sql.Time CovertStringToTime(String value) throws ParseException
	{
		// SimpleDateFormat fills the missing date with 1970-01-01 in the default time zone, so
		// only the clock part is meaningful.
		if(Pattern.matches(timeregexp_01, value))
		{
			SimpleDateFormat timetf04 = new SimpleDateFormat("HH:mm:ss");
			return new java.sql.Time(timetf04.parse(value).getTime());
		}
		else if(Pattern.matches(timeregexp_02, value))
		{
			// "13:12" parses with seconds set to zero; hours above 23 roll over under the default
			// lenient parsing.
			SimpleDateFormat timetf05 = new SimpleDateFormat("HH:mm");
			return new java.sql.Time(timetf05.parse(value).getTime());
		}
		return null;
	}
}
