/*
 * Adds no behaviour: a Timestamp is a Date, so the parent already formats it, and only the pattern
 * passed in differs.
 */
package com.galdario.sal.util;

/**
 * 将日期时间值(Timestamp)按给定格式(如 yyyy-MM-dd HH:mm:ss)写入JSON
 */
public class DateTimeJsonValueProcessor extends DateJsonValueProcessor {

	public DateTimeJsonValueProcessor(String format) {
		super(format);
	}
}
