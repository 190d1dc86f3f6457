/*
 * Validates a minute field. A Number is truncated to int and turned into text, and a String is
 * trimmed. The text must then be a whole number from 0 to 59. Null and other types give false.
 */
package com.galdario.script.impl.global;

import com.galdario.script.Formula;

/**
 * 
 * 判断分是否在0-59之间
 * 
 */
public class Fen extends Formula {

	/**
	 * 函数名称
	 */
	public final static String NAME = "判断分0-59";

	/**
	 * 函数提示信息
	 */
	public final static String NOTE = "@Fen()";

	/**
	 * 环境变量
	 */
	private Object dataValue;

	/**
	 * @param dataValue 
	 */
	public Fen(Object dataValue) {
		this.dataValue = dataValue;
	}

	/**
	 * 函数执行方法
	 * 
	 */
	public Object execute() {

		if (dataValue == null) {
			return false;
		} else if (dataValue instanceof Number) {
			// For example 59.7 becomes "59" and passes, while -5 becomes "-5" and fails. The field
			// is overwritten here, so a later execute sees a String.
			dataValue = ((Number) dataValue).intValue();
			dataValue = dataValue.toString();
		}
		if (dataValue instanceof String) {
			String text = (String) dataValue;
			// No leading zero is allowed on two digits, so "5" passes and "05" fails.
			String patter = "[1-5]?[0-9]";// 正则表达式	
			return text.trim().matches(patter);
		} else {
			return false;
		}

	}
}
