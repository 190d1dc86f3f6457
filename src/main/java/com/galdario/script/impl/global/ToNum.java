/*
 * Converts a value to a number. A String of plain digits becomes a Long, a Number is returned
 * unchanged, and a Boolean becomes 1 or 0. Null, other types, and text with signs, decimal points
 * or other characters all return -1.
 */
package com.galdario.script.impl.global;

import com.galdario.script.Formula;

/**
 * 将字符串、布尔等类型转换到数值型
 */
public class ToNum extends Formula {

	/**
	 * 函数名称
	 */
	public final static String NAME = "将其他类型的值转换到数值型";

	/**
	 * 函数提示信息
	 */
	public final static String NOTE = "@ToNum(参数)";

	/**
	 * 环境变量
	 */
	private Object numValue;

	/**
	 * 本函数的返回值， ！！0,1为正常值，故使用负值代表本函数运行错误
	 */
	private Long returnValue = -1L;

	/**
	 * @param numValue
	 */
	public ToNum(Object numValue) {
		this.numValue = numValue;
	}

	/**
	 * 函数执行方法
	 *
	 */
	public Object execute() {

		if (numValue == null) {
			return returnValue;
		} else if (numValue instanceof String) {

			String numValueString = numValue.toString().trim();
			String patter = "[0-9]+";// 正则表达式
			// The pattern admits any number of digits. A digit string longer than a Long can hold
			// makes Long.valueOf throw instead of returning -1.
			if (numValueString.matches(patter)) {

				return Long.valueOf(numValueString);
			} else {
				return returnValue;
			}

		} else if (numValue instanceof Number) {
			return numValue;

		} else if (numValue instanceof Boolean) {
			boolean numValueBoolean = (Boolean) numValue;
			if (numValueBoolean) {
				// Boolean input yields an Integer, while String input yields a Long, so callers
				// can receive different Number types.
				return 1;
			} else {
				return 0;
			}

		} else {
			return returnValue;
		}
	}

}
