/*
 * Counts whole working years between a start date and an end date. Each date is given either as a
 * Date or as a string in one of four layouts. execute turns both inputs into dates through
 * getDate, which parses strings with CovertStringToDate, and returns 0 when either date is missing
 * or unreadable.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;
import com.galdario.bsh.util.DateFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

public class BkI_CAL_WKAge extends Formula 
{
	public BkI_CAL_WKAge(Object _startDate, Object _endDate) 
	{
		this.startDate = _startDate;
		this.endDate = _endDate;
	}

	private Object startDate;
	private Object endDate;
	public static final String NAME = "工作年限";
	public static final String NOTE = "@BkI_CAL_WKAge(参加工作日期,实际退休时间)";	
	
	/**
	 * The patterns are tried in order and each must match the whole string. The first three allow
	 * one or more digits for month and day; the fourth needs exactly eight digits.
	 */
	private static String d_regexp_01 = "\\d{4}+-\\d+-\\d+";
	private static String d_regexp_02 = "\\d{4}+\\.{1}\\d+\\.{1}\\d+";
	private static String d_regexp_03 = "\\d{4}+\\/{1}\\d+\\/{1}\\d+";
	private static String d_regexp_04 = "\\d{4}\\d{2}\\d{2}";
	private static String df01str = "yyyy-MM-dd";
	private static String df02str = "yyyy.MM.dd";
	private static String df03str = "yyyy/MM/dd";
	private static String df04str = "yyyyMMdd";
	/**
	 * Returns null for null input or for text matching none of the patterns. SimpleDateFormat is
	 * lenient by default, so a month of 13 rolls into the next year.
	 */
	public static java.sql.Date CovertStringToDate(String value) throws ParseException 
	{
		if(null==value){
			 return null;}
		//如果是YYYY-MM-DD
		if(Pattern.matches(d_regexp_01,value)){
			SimpleDateFormat df =new SimpleDateFormat(df01str);
			return new java.sql.Date(df.parse(value).getTime());
		}
		//如果是YYYY.MM.DD
		if(Pattern.matches(d_regexp_02,value)){
			SimpleDateFormat df = new SimpleDateFormat(df02str);
			return new java.sql.Date(df.parse(value).getTime());
		}
		//如果是YYYY/MM/DD
		if(Pattern.matches(d_regexp_03,value)){
			SimpleDateFormat df = new SimpleDateFormat(df03str);
			return new java.sql.Date(df.parse(value).getTime());
		}
		//如果是YYYYMMDD
		if(Pattern.matches(d_regexp_04,value)){
			SimpleDateFormat df=new SimpleDateFormat(df04str);
			return new java.sql.Date(df.parse(value).getTime());
		}		
		return null;
	}	
	
	private java.util.Date getDate(Object inp 	) 
	{
		java.util.Date rd = null;
		// Any other input type, such as a number, leaves rd null.
		if((inp instanceof java.util.Date)||(inp instanceof java.sql.Date))
		{
			DateFactory f = DateFactory.getInstance();
			rd= f.toDate((java.util.Date)inp);
		} 
		else if (inp instanceof String)
		{
			try 
			{
				// A parse failure is printed and swallowed, leaving null so execute returns 0.
				rd = CovertStringToDate((String)inp);
			}
			 catch (ParseException e) 
			{ e.printStackTrace(); }
		}
		return rd;
	}
	
	@Override
	public Object execute()
	{
		// If either date is missing the result is 0. A date that cannot be read also gives 0.
		if(null==this.startDate) return 0;
		if(null==this.endDate) return 0;
		java.util.Date start_t = this.getDate(this.startDate);
		java.util.Date end_t = this.getDate(this.endDate);
		if(null==start_t || null==end_t) return 0;
		// Days are ignored, and the month difference plus one counts as a fraction of a year.
		// Start 2000-03 and end 2010-02 give 10 + 0/12 = 10, while end 2010-01 gives 10 - 1/12,
		// floored to 9.
		return (int)Math.floor((end_t.getYear() - start_t.getYear()) + ((end_t.getMonth() - start_t.getMonth() + 1)/12f));
	}
}
