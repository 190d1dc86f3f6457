/*
 * Returns the minute of the current time, 0 to 59, from a new Calendar in the default time zone on
 * each call.
 */
package com.galdario.bsh.imp.date;

import com.galdario.bsh.Formula;

import java.util.Calendar;

/**
 * 获取当前时间的分钟数
 *
 */
public class BkIMinute extends Formula {
	
	public static final String NAME = "获取当前时间的分钟数";

	public static final String NOTE = "@BkIMinute()";
	
	@Override
	public Object execute() {
		Calendar date  = Calendar.getInstance();
		return date.get(Calendar.MINUTE);
	}

}
