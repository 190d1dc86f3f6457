/*
 * Gives the number of days in a month named by a yyyyMM value. execute rewrites the inherited
 * fieldvalue in place. A Number is reduced to its int and parsed, a String is parsed into a
 * java.sql.Date, and the resulting Date is passed to DateFactory.daysInMonth. Because fieldvalue
 * is overwritten, a later call starts from the parsed Date.
 */
package com.galdario.bsh.imp.date;

import com.galdario.bsh.util.DateFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BkIDaysmonth extends DateFormula {
	
	public static final String NAME = "获取指定月份的天数";

	public static final String NOTE = "@BkIDaysmonth(200902)";
	
	public BkIDaysmonth() {
		super(new Date());
	}
	/**
	 * 构造方法
	 * @param datevalue
	 */
	public BkIDaysmonth(Object datevalue) {
		super(datevalue);
	}
	
	@Override
	public Object execute() {
		// A number such as 200902 is read as yyyyMM. Any Number type is taken as its integer
		// value.
		if(fieldvalue instanceof Number){
			fieldvalue =((Number)fieldvalue).intValue();
			// SimpleDateFormat is lenient by default, so an out-of-range month such as 200913
			// rolls over to January 2010.
			SimpleDateFormat sdf =new SimpleDateFormat("yyyyMM");
			try {
				fieldvalue =sdf.parse(((Number)fieldvalue).toString());
			} catch (ParseException e) {
				// If parsing fails, the trace is printed and the int stays in fieldvalue, so the
				// String check below does not match it.
				e.printStackTrace();
			}
		}
		if(fieldvalue instanceof String){
			try {
				// The parsed value is wrapped in a java.sql.Date, which is a subclass of Date and
				// so passes the check below.
				fieldvalue = new java.sql.Date(new SimpleDateFormat("yyyyMM").parse((String)fieldvalue).getTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		if(fieldvalue instanceof Date || fieldvalue instanceof java.sql.Date)
			return DateFactory.getInstance().daysInMonth((Date)fieldvalue);
		else
			return DateFactory.getInstance().hour((Date)fieldvalue);
	}

}
