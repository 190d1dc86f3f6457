/*
 * Moves a date one month back with DateFactory's preMonth, after turning string input into a date
 * with DateFactory's parseDate.
 */
package com.galdario.script.impl.date;

import com.galdario.script.util.DateFactory;

import java.text.ParseException;
import java.util.Date;

/**
 * 上个月的日期
 *
 */
public class Premonth extends DateFormula {
	public final static String NAME = "获取指定时间的上一月月份";

	public final static String NOTE = "@Premonth(yyyy-mm-dd)";

	public Premonth() {
		super(new Date());
	}

	public Premonth(Object value) {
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
		return DateFactory.getInstance().preMonth((Date) fieldvalue);
		else 
			return fieldvalue;
	}

}
