/*
 * Returns today's day of the month, 1 to 31, read from a new Calendar in the default time zone on
 * each call.
 */
package com.galdario.bsh.imp.date;

import com.galdario.bsh.Formula;

import java.util.Calendar;

public class BkIDay extends Formula {
	
	public static final String NAME = "获取当月中的第几号";

	public static final String NOTE = "@BkIDay()";
	
	/**
	 * 获取当月中的第几号
	 * @return
	 */
	@Override
	public Object execute() {
		Calendar date =Calendar.getInstance();
		return date.get(Calendar.DAY_OF_MONTH);
	}
}
