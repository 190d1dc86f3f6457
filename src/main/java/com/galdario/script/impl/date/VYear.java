/*
 * Checks whether a number or string is a year from 2010 to 2012. It returns false for null and for
 * any other type.
 */
package com.galdario.script.impl.date;

import com.galdario.script.Formula;

/**
 * 判断年份是否有效
 * 
 */
public class VYear extends Formula {
	public final static String NAME = "判断有效年份2010-2012";

	public final static String NOTE = "@VYear()";

	private Object dateValue;

	public VYear(Object dateValue) {
		this.dateValue = dateValue;
	}

	@Override
	public Object execute() {
		if (dateValue == null)
			return false;
		if (dateValue instanceof Number) {
			// intValue truncates, so 2012.9 counts as 2012 and passes, while 2009.9 becomes 2009
			// and fails.
			int value = ((Number) dateValue).intValue();
			if (value >= 2010 && value <= 2012)
				return true;
			else
				return false;
		}

		if (dateValue instanceof String) {
			String text = (String) dateValue;
			// The whole trimmed text must match, so " 2011 " passes while 2013 and 02011 fail.
			String patter = "201[0-2]";
			return text.trim().matches(patter);
		}
		return false;
	}

}
