/*
 * Returns the minute of the current hour, 0 to 59. It reads a Calendar created on each call in the
 * default time zone.
 */
package com.galdario.script.impl.date;

import com.galdario.script.Formula;

import java.util.Calendar;

/**
 * 获取当前时间的分钟数
 *
 */
public class Minute extends Formula{
	public final static String NAME="获取当前时间的分钟数";
    
    public final static String NOTE="@Minute()";
    
	@Override
	public Object execute() {
		return Calendar.getInstance().get(Calendar.MINUTE);
	}

}
