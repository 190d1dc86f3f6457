/*
 * Checks whether a number or string is a day of the month from 1 to 31. It returns false for null
 * and for any other type.
 */
package com.galdario.script.impl.date;

import com.galdario.script.Formula;

/**
 * 判断日期是否有效
 * 
 */
public class VDay extends Formula{
	public final static String NAME = "判断有效日期1-31号";

	public final static String NOTE = "@VDay()";

	private Object dateValue;

	public VDay(Object dateValue) {
		this.dateValue = dateValue;
	}

	@Override
	public Object execute() {
		if (dateValue == null)
			return false;
		if (dateValue instanceof Number) {
			// intValue truncates, so 31.9 counts as 31 and passes, while 0.5 becomes 0 and fails.
			int value = ((Number) dateValue).intValue();
			if (value >= 1 && value <= 31)
				return true;
			else
				return false;

		}
		if (dateValue instanceof String) {
			String text = (String) dateValue;
			// The whole trimmed text must match, so 7, 07 and 31 pass, while 00, 32 and 007 fail.
			String patter = "[1-9]|0[1-9]|[1-2][0-9]|3[0-1]";
			return text.trim().matches(patter);
		}
		return false;
	}

}
