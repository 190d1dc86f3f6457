/*
 * Phone-number check. A Number is turned into text first. A String must be non-blank, at most 15
 * characters after trimming, and made only of digits and hyphens that neither start nor end it.
 * Null and other types give false.
 */
package com.galdario.script.impl.global;

import com.galdario.script.Formula;

/**
 * 
 * 判断电话号码，只能为数字或-
 * 
 */
public class Tel extends Formula {

	/**
	 * 函数名称
	 */
	public final static String NAME = "判断电话号码只含数字与减号并且长度不能超过15位";

	/**
	 * 函数提示信息
	 */
	public final static String NOTE = "@Tel()";

	/**
	 * 环境变量
	 */
	private Object dataValue;

	/**
	 * @param dataValue
	 */
	public Tel(Object dataValue) {
		this.dataValue = dataValue;
	}

	/**
	 * 函数执行方法
	 */
	public Object execute() {

		if (dataValue == null) {
			return false;
		} else if (dataValue instanceof Number) {
			// A large Double turns into text such as "1.0E10", which then fails the pattern.
			dataValue = dataValue.toString();
		}
		if (dataValue instanceof String) {
			String text = (String) dataValue;

			// 如果为空或长度大于15
			if ("".equals(text.trim()) || text.trim().length() > 15) {
				return false;
			}

			// 只包含数字，或者，包含数字，并有一个或两个减号
			String patter = "(\\d+)|(\\d+-?\\d*-?\\d+)";// 正则表达式

			// For example "010-12345678" passes and "-123" fails. "1--2" passes because the digit
			// run between the two hyphens may be empty.
			return text.trim().matches(patter);
		} else {
			return false;
		}
	}
}
