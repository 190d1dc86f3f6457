/*
 * Checks for exactly len digits. With no length given, any Number passes outright. Otherwise the
 * value's text must match \d{len} in full. A length of zero or less, or a type other than String
 * or Number, gives false.
 */
package com.galdario.script.impl.global;

import com.galdario.script.impl.string.StringFormula;

/**
 * 函数描述：IsNum(指标名,长度)
 * 
 * 
 */
public class IsNum extends StringFormula {

	public final static String NAME = "判断是否为N个长度的数字，";

	public final static String NOTE = "@IsNum(指标名,长度)";

	/**
	 * 环境变量
	 */
	private int len = -1;

	/**
	 * @param value
	 */
	public IsNum(Object value) {
		super(value);
	}

	public IsNum(Object value, int len) {
		super(value);
		this.len = len;
	}

	/**
	 * 函数执行方法
	 */
	public Object execute() {

		// Only the one-argument constructor leaves len at -1. Passing -1 explicitly behaves the
		// same.
		if ((len == -1) && (fieldvalue instanceof Number)) {
			return true;
		}

		if (len <= 0) {
			return false;
		}

		// toString keeps a Double's decimal point, so with len 3, Integer 123 passes but Double
		// 12.0 fails.
		if (fieldvalue instanceof Number) {
			fieldvalue = fieldvalue.toString();
		}

		if (fieldvalue instanceof String) {
			String text = (String) fieldvalue;
			if (len >= 1) {
				String patter = "\\d{" + len + "}";// 正则表达式
				return text.matches(patter);
			}
		}
		return false;
	}
}
