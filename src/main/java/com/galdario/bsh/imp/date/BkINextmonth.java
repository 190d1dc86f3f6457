/*
 * Moves a date one month forward through DateFactory.nextMonth. A String in fieldvalue is parsed
 * by DateFactory.parseDate and stored back before the check. Unparsable text, null and any other
 * type are returned as they are.
 */
package com.galdario.bsh.imp.date;

import com.galdario.bsh.util.DateFactory;

import java.text.ParseException;
import java.util.Date;

/** 
 * 
 * 获取下一月份
 * 
 */
public class BkINextmonth extends DateFormula {
	
	public static final String NAME = "获取下一月份";

	public static final String NOTE = "@BkINextmonth()";
	
	public BkINextmonth() {
		super(new Date());
	}
	
	/**
	 * 构造方法
	 * @param value
	 */
	public BkINextmonth(Object value) {
		super(value);
	}
	
	@Override
	public Object execute() {
		if(fieldvalue instanceof String){
			try {
				// A failed parse leaves the String in place, so it is returned unchanged below.
				fieldvalue =DateFactory.getInstance().parseDate((String)fieldvalue);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		if(fieldvalue instanceof Date || fieldvalue instanceof java.sql.Date)
			return DateFactory.getInstance().nextMonth((Date)fieldvalue);
		else
			return fieldvalue;
	}

}
