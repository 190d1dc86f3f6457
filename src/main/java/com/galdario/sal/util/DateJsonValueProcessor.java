/*
 * Writes date values into JSON using a fixed pattern.
 */
package com.galdario.sal.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonValueProcessor;

/**
 * 将日期值按给定格式(如 yyyy-MM-dd)写入JSON，空值写为空串
 */
public class DateJsonValueProcessor implements JsonValueProcessor {

	private final String format;

	public DateJsonValueProcessor(String format) {
		this.format = format;
	}

	public Object processArrayValue(Object value, JsonConfig jsonConfig) {
		return process(value);
	}

	public Object processObjectValue(String key, Object value, JsonConfig jsonConfig) {
		return process(value);
	}

	/**
	 * Builds a new SimpleDateFormat on each call, because one instance must not be shared across
	 * threads. Any Date, Timestamp included, is formatted; null becomes "" and any other value its
	 * toString, so 5 gives "5".
	 */
	private Object process(Object value) {
		if (value instanceof Date)
			return new SimpleDateFormat(format).format((Date) value);
		return value == null ? "" : value.toString();
	}
}
