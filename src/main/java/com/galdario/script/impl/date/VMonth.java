/*
 * Checks whether a number or string is a month from 1 to 12. It returns false for null and for any
 * other type.
 */
package com.galdario.script.impl.date;

import com.galdario.script.Formula;

/**
 * 判断月份是否有效
 * 
 */
public class VMonth extends Formula {
	public final static String NAME = "判断有效月份1-12";

	public final static String NOTE = "@VMonth()";

	private Object dateValue;

	public VMonth(Object dateValue) {
		this.dateValue = dateValue;
	}

	@Override
	public Object execute() {
		if (dateValue == null)
			return false;
		if (dateValue instanceof Number) {
			// intValue truncates, so 12.8 counts as 12 and passes, while 0.9 becomes 0 and fails.
			int value = ((Number) dateValue).intValue();
			if (value >= 1 && value <= 12)
				return true;
			else
				return false;
		}
		if (dateValue instanceof String) {
			String text = (String) dateValue;
			// The whole trimmed text must match, so 9, 09 and 12 pass, while 00, 13 and 012 fail.
			String patter = "[1-9]|0[1-9]|1[0-2]";
			return text.trim().matches(patter);
		}
		return false;
	}

}
