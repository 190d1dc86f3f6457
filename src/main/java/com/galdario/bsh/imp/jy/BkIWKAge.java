/*
 * Checks a stored working-years figure A2011 against one recomputed from a start date A2009 and a
 * retirement date A2010, each given as a Date or a date string. getDate normalizes both forms,
 * sending strings through CovertStringToDate, and execute turns year and month differences into
 * whole years. Execute fails when either date cannot be obtained or the counts differ.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;
import com.galdario.bsh.util.DateFactory;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

public class BkIWKAge extends Formula {
    public static final String NAME = "工作年限";
    public static final String NOTE = "@BkIWKAge(参加工作日期,实际退休时间,工作年限)";
    /**
     * 基本信息表-A2009 参加工作时间
     */
    private Object A2009;

    /**
     * 基本信息表-A2010 实际退休时间
     */
    private Object A2010;

    /**
     * 基本信息表-A2011 工作年限
     */
    private double A2011;

    public Object value = null;


    public BkIWKAge(Object a2009, Object a2010, double a2011){
        super();
        this.A2009 = a2009;
        this.A2010 = a2010;
        this.A2011 = a2011;
    }

    /**
     * xxxx-yy-dd 的正则表达式
     */
    private static String d_regexp_01 = "\\d{4}+-\\d+-\\d+";
    /**
     * xxxx.yy.dd 的正则表达式
     */
    private static String d_regexp_02 = "\\d{4}+\\.{1}\\d+\\.{1}\\d+";
    /**
     * xxxx/yy/dd 的正则表达式
     */
    private static String d_regexp_03 = "\\d{4}+\\/{1}\\d+\\/{1}\\d+";
    /**
     * 20040507 的正则表达式
     */
    private static String d_regexp_04 = "\\d{4}\\d{2}\\d{2}";
    /**
     * Each format pairs with the regex of the same suffix, and a format is used only after its
     * regex matches.
     */
    private static String df01str = "yyyy-MM-dd";
    private static String df02str = "yyyy.MM.dd";
    private static String df03str = "yyyy/MM/dd";
    private static String df04str = "yyyyMMdd";

    /**
     * Tries the four patterns in order and parses with the first that matches the whole string, so
     * "2004-5-7" uses yyyy-MM-dd and "20040507" uses yyyyMMdd, while text matching none returns
     * null. SimpleDateFormat is lenient by default, so "2004-13-01" parses to a date in January
     * 2005 instead of failing.
     */
    public static java.sql.Date CovertStringToDate(String value)throws ParseException {
        if(Pattern.matches(d_regexp_01, value)){
            SimpleDateFormat df = new SimpleDateFormat(df01str);
            return new java.sql.Date(df.parse(value).getTime());
        }

        if(Pattern.matches(d_regexp_02, value)){
            SimpleDateFormat df = new SimpleDateFormat(df02str);
            return new java.sql.Date(df.parse(value).getTime());
        }

        if(Pattern.matches(d_regexp_03, value)){
            SimpleDateFormat df = new SimpleDateFormat(df03str);
            return new java.sql.Date(df.parse(value).getTime());
        }

        if(Pattern.matches(d_regexp_04, value)){
            SimpleDateFormat df = new SimpleDateFormat(df04str);
            return new java.sql.Date(df.parse(value).getTime());
        }

        return null;
    }

    /**
     * java.sql.Date is a subclass of java.util.Date, so both pass the first test and go to
     * DateFactory.toDate; strings go through CovertStringToDate; null and any other type leave rd
     * null.
     */
    public static java.util.Date getDate(Object inp) {
        java.util.Date rd=null;

        if ( (inp instanceof java.util.Date) || (inp instanceof java.sql.Date))
            rd=DateFactory.getInstance().toDate((java.util.Date)inp);
        else if ( inp instanceof String) {
            String tmp=(String)inp;

            try {
                rd=CovertStringToDate(tmp);
            }
            catch(ParseException e) {
                // A ParseException is only printed; rd stays null, and execute then returns false.
                e.printStackTrace();
            }
        }
        return rd;

    }

    @Override
    public Object execute() {

        // An unparsable or null date makes getDate return null, and the check then fails.
        java.util.Date start_t =getDate(A2009);
        java.util.Date end_t =getDate(A2010);
        if (start_t == null || end_t == null) {
            return false;
        }
        // getYear and getMonth carry fixed offsets that cancel in the differences, and days are
        // ignored. From March 2000, an end in February 2030 gives 30 + (1-2+1)/12 = 30, while
        // January 2030 gives 30 - 1/12 = 29.92, floored to 29.
        int wkage = (int)Math.floor(end_t.getYear()-start_t.getYear()+(end_t.getMonth()-start_t.getMonth()+1)/12f);
        // A2011 is a double, so a fractional stored value such as 29.5 never equals the int
        // result.
        if (A2011 == wkage) {
            return true;
        } else {
            return false;
        }
    }
}
