/*
 * Moves a date one year back with DateFactory's preYear, after turning string input into a date
 * with DateFactory's parseDate.
 */
package com.galdario.script.impl.date;

import com.galdario.script.util.DateFactory;

import java.text.ParseException;
import java.util.Date;

/**
 * 获取指定时间的上一年
 *
 */
public class Preyear extends DateFormula {
	public final static String NAME = "获取指定时间的上一年年份";

	public final static String NOTE = "@Preyear(yyyy-mm-dd)";

	public Preyear() {
		super(new Date());
	}

	public Preyear(Object value) {
		super(value);
	}
	@Override
	public Object execute() {
		// A successful parse replaces fieldvalue. A failed parse leaves the string, which the else
		// branch returns unchanged, just like any other non-date input.
		if (fieldvalue instanceof String) {
			try {
				fieldvalue = DateFactory.getInstance().parseDate(
						(String) fieldvalue);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		if(fieldvalue instanceof Date || fieldvalue instanceof java.sql.Date)
		return DateFactory.getInstance().preYear((Date) fieldvalue);
		else 
			return fieldvalue;
	}

}
