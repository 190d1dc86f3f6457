/*
 * Converts a string or date input into a time value through DateFactory, and returns any other
 * input unchanged.
 */
package com.galdario.script.impl.date;

import com.galdario.script.util.DateFactory;

import java.text.ParseException;
import java.util.Date;

/**
 * 将指标值转换为时间
 * 
 */
public class Totime extends DateFormula {
	public final static String NAME = "获取当月中的第几号";

	public final static String NOTE = "@Totime(指标值)";

	public Totime() {
		super(new Date());
	}

	public Totime(Object datevalue) {
		super(datevalue);
	}

	@Override
	public Object execute() {
		// A parsed string is returned directly, without passing through toTime. If parsing fails,
		// the trace is printed and the original string falls through to the else branch, which
		// returns it unchanged.
		if (fieldvalue instanceof String) {
			try {
				return DateFactory.getInstance().parseTime(
						(String) fieldvalue);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		if (fieldvalue instanceof Date || fieldvalue instanceof java.sql.Date)
		return DateFactory.getInstance().toTime(
				(Date) fieldvalue);
	  else
		return fieldvalue;
	}
}
