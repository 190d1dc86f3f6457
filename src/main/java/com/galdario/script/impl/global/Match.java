/*
 * Tests the value against a caller-supplied regular expression. Pattern.matches needs the whole
 * text to match, so "abc" against "b" is false.
 */
package com.galdario.script.impl.global;

import com.galdario.script.Formula;

import java.util.regex.Pattern;

/**
 * 匹配指定的字符，使用正则表达式，公式函数：@Match(指标名,正则表达式)
 * 
 */

public class Match extends Formula {

	public final static String NAME = "指标匹配正则表达式";

	public final static String NOTE = "@Match(指标名,正则表达式)";

	/**
	 * 环境变量
	 */
	private Object value = null;
	private String pattern = "";

	/**
	 * @param val1
	 * @param val2
	 */
	public Match(Object val1, String val2) {
		this.value = val1;
		this.pattern = val2;
	}

	public Object execute() {
		if (value instanceof String) {
			return Pattern.matches(pattern, (String) value);
		} else {
			// Non-String values are matched through toString, so Double 12.0 is tested as "12.0".
			// Null gives false without compiling the pattern.
			return value != null && Pattern.matches(pattern, value.toString());
		}
	}
}
