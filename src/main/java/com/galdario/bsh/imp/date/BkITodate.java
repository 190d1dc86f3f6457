/*
 * Converts a value to a date using DateFactory. A String goes to parseDate, and that result is
 * returned directly without being stored; a Date goes to toDate; anything else is returned as is.
 */
package com.galdario.bsh.imp.date;

import com.galdario.bsh.util.DateFactory;

import java.text.ParseException;
import java.util.Date;

/** 将指定值转换为日期
 *
 */
public class BkITodate extends DateFormula {
	
	public static final String NAME = "获取当月中的第几号";

	public static final String NOTE = "@BkITodate(指标值)";
	
	public BkITodate() {
		super(new Date());
	}
	
	/**
	 * 构造方法
	 * @param datevalue
	 */
	public BkITodate(Object datevalue) {
		super(datevalue);
	}
	
	@Override
	public Object execute() {
		if(fieldvalue instanceof String){
			try {
				return DateFactory.getInstance().parseDate((String)fieldvalue);
			} catch (ParseException e) {
				// A String that fails to parse falls through both checks and is returned
				// unchanged.
				e.printStackTrace();
			}
		}
		if(fieldvalue instanceof Date || fieldvalue instanceof java.sql.Date)
			return DateFactory.getInstance().toDate((Date)fieldvalue);
		else
			return fieldvalue;
	}

}
