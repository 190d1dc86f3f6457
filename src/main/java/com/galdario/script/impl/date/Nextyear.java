/*
 * Moves a date one year forward with DateFactory's nextYear, after turning string input into a
 * date with DateFactory's parseDate.
 */
package com.galdario.script.impl.date;

import com.galdario.script.util.DateFactory;

import java.text.ParseException;
import java.util.Date;

/**
 * 获取下一年
 *
 */
public class Nextyear extends DateFormula {
	public final static String NAME = "获取下一年";

	public final static String NOTE = "@Nextyear(yyyy-mm-dd)";

	public Nextyear() {
		super(new Date());
	}

	public Nextyear(Object value) {
		super(value);
	}

	@Override
	public Object execute() {
		// A successful parse replaces fieldvalue. A failed parse leaves the string, which the else
		// branch hands back unchanged, along with any other non-date input.
		if (fieldvalue instanceof String) {
			try {
				fieldvalue = DateFactory.getInstance().parseDate(
						(String) fieldvalue);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		if(fieldvalue instanceof Date || fieldvalue instanceof java.sql.Date)
		return DateFactory.getInstance().nextYear((Date) fieldvalue);
		else 
			return fieldvalue;
	}

}
