/*
 * Returns the current day of the month, 1 to 31. It reads a fresh Calendar in the default time
 * zone on every call.
 */
package com.galdario.script.impl.date;

import com.galdario.script.Formula;

import java.util.Calendar;

/**
 * 获取当月中的第几号
 *
 */
public class Day extends Formula{
	public final static String NAME="获取当月中的第几号";
    
    public final static String NOTE="@Day()";
	
	@Override
	public Object execute() {
	     return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

}
