/*
 * Checks that the inherited field value is exactly len characters long. In the default mode any
 * word characters pass: letters, digits and underscore. When the third constructor argument is 1,
 * only uppercase letters and digits pass.
 */
package com.galdario.script.impl.global;

import com.galdario.script.impl.string.StringFormula;

/**
 * 函数描述：IsLetter(指标名,长度，是否只含大写字母与数字)
 * 
 */
public class IsLetter extends StringFormula {

	public final static String NAME = "判断是否为字符串，可包含数字，且长度为N";

	public final static String NOTE = "@IsLetter(指标名,长度，是否只含大写字母与数字)";

	/**
	 * 环境变量
	 */
	private int len;

	private boolean isIgnoreCase = true;

	/**
	 * @param value
	 * @param len
	 */
	public IsLetter(Object value, int len) {
		super(value);
		this.len = len;
	}

	public IsLetter(Object value, int len, int ignoreCase) {
		super(value);
		this.len = len;
		// Any value other than 1 keeps the \w pattern.
		if (ignoreCase == 1) {
			isIgnoreCase = false;
		}
	}

	/**
	 * 函数执行方法
	 */
	public Object execute() {

		if (fieldvalue instanceof Number) {
			fieldvalue = fieldvalue.toString();
		}

		if (fieldvalue instanceof String) {
			String text = (String) fieldvalue;
			// A len below 1 falls through to false, as does a value that is neither String nor
			// Number.
			if (len >= 1) {
				String patter = "[A-Z0-9]{" + len + "}";// 正则表达式
				if (isIgnoreCase) {
					patter = "\\w{" + len + "}";// 正则表达式
				}
				// Matches must cover the whole text, so with len 4 "AB12" passes and "AB123"
				// fails.
				return text.matches(patter);
			}
		}
		return false;
	}
}
