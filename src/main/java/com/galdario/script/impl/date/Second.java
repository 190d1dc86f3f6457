/*
 * Returns the seconds field of the current time, read from a Calendar created on each call.
 */
package com.galdario.script.impl.date;

import com.galdario.script.Formula;

import java.util.Calendar;

/**
 * 获取当前时间的秒数
 *
 */
public class Second extends Formula {
	public final static String NAME = "获取当前时间的秒数";

	public final static String NOTE = "@Second()";

	public Second(Object value) {
	}

	@Override
	public Object execute() {
		// Values run from 0 to 59 and are read in the default time zone.
		return Calendar.getInstance().get(Calendar.SECOND);
	}

}
