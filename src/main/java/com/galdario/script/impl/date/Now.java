/*
 * Returns the current moment as a java.sql.Timestamp built from the system clock.
 */
package com.galdario.script.impl.date;

import com.galdario.script.Formula;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

/**
 * 获取当前时间
 *
 */
public class Now extends Formula{
	public final static String NAME="获取当前时间";
    
    public final static String NOTE="@Now()";
    
	@Override
	public Object execute() {
	     Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		// The Timestamp carries the clock's millisecond value at the moment execute runs.
		return  new Timestamp(new Date().getTime());
	}

}
