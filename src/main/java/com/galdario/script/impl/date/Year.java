/*
 * Returns the current calendar year, read from a Calendar created on each call in the default time
 * zone.
 */
package com.galdario.script.impl.date;

import com.galdario.script.Formula;

import java.util.Calendar;

/**
 * 获取当前年份
 *
 */
public class Year extends Formula{
	public final static String NAME="获取当前年份";
    
    public final static String NOTE="@Year()";
    
    public Year(Object value)
    {
    }
	@Override
	public Object execute() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}
}
