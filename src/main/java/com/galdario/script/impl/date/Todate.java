/*
 * Converts a string or date input into a date value through DateFactory, and returns any other
 * input unchanged.
 */
package com.galdario.script.impl.date;

import com.galdario.script.util.DateFactory;

import java.text.ParseException;
import java.util.Date;

/**
 * 将指标值转换为日期
 * 
 */
public class Todate extends DateFormula {
	public final static String NAME = "获取当月中的第几号";

	public final static String NOTE = "@Todate(指标值)";

	public Todate() {
		super(new Date());
	}

	public Todate(Object datevalue) {
		super(datevalue);
	}

	@Override
	public Object execute() {
		// A parsed string is returned directly, without passing through toDate. If parsing fails,
		// the trace is printed and the original string falls through to the else branch, which
		// returns it unchanged.
		if (fieldvalue instanceof String) {
			try {
				return DateFactory.getInstance().parseDate(
						(String) fieldvalue);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		if (fieldvalue instanceof Date || fieldvalue instanceof java.sql.Date)
		return DateFactory.getInstance().toDate(
				(Date) fieldvalue);
	  else
		return fieldvalue;
	}
}
