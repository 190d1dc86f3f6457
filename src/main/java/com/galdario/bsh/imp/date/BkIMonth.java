/*
 * Returns the current month as 1 to 12. In March Calendar.MONTH gives 2, so the result is 3.
 */
package com.galdario.bsh.imp.date;

import com.galdario.bsh.Formula;

import java.util.Calendar;

/**
 * 获取当前月份
 * 
 *
 */
public class BkIMonth extends Formula {
	
	public static final String NAME = "获取当前月份";

	public static final String NOTE = "@BkIMonth()";

	/**
	 * 获取当前月份
	 * @return
	 */
	@Override
	public Object execute() {
		Calendar date =Calendar.getInstance();
		return date.get(Calendar.MONTH)+1;//月份从0算起，0就为一月
	}
}
