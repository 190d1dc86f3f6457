/*
 * Returns the current month number from the system clock.
 */
package com.galdario.script.impl.date;

import com.galdario.script.Formula;

import java.util.Calendar;

/**
 * 获取当前月份
 *
 */
public class Month extends Formula{
	public final static String NAME="获取当前月份";
    
    public final static String NOTE="@Month()";
    
	@Override
	public Object execute() {
		// Calendar.MONTH counts from 0 for January, so adding 1 gives the range 1 to 12.
		return Calendar.getInstance().get(Calendar.MONTH)+1;
	}

}
