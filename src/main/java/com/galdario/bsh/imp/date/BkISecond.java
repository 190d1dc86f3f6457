/*
 * Returns the seconds field, 0 to 59, of the current time. The only constructor takes one argument
 * and ignores it, so callers must still pass a value.
 */
package com.galdario.bsh.imp.date;

import com.galdario.bsh.Formula;

import java.util.Calendar;

/**
 * 获取当前时间的秒数
 *
 */
public class BkISecond  extends Formula{
	
	public static final String NAME = "获取当前时间的秒数";

	public static final String NOTE = "@BkISecond()";
	
	/**
	 * 构造方法，参数不使用
	 * @param value
	 */
	public BkISecond(Object value){}

	
	/**
	 * 获取秒数
	 */
	@Override
	public Object execute() {
		Calendar date  = Calendar.getInstance();
		return date.get(Calendar.SECOND);
	}
}
