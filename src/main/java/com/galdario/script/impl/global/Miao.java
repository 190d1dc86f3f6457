package com.galdario.script.impl.global;

import com.galdario.script.Formula;

/**
 * 
 * 判断秒是否在0.0-59.9之间
 * 
 */
public class Miao extends Formula {

	/**
	 * 函数名称
	 */
	public final static String NAME = "判断秒0.0-59.9";

	/**
	 * 函数提示信息
	 */
	public final static String NOTE = "@Miao()";

	/**
	 * 环境变量
	 */
	private Object dataValue;

	/**
	 * @param dataValue
	 */
	public Miao(Object dataValue) {
		this.dataValue = dataValue;
	}

	/**
	 * 函数执行方法
	 */
	public Object execute() {

		if (dataValue == null) {
			return false;
		} else if (dataValue instanceof Number) {
			dataValue = dataValue.toString();
		}
		if (dataValue instanceof String) {
			String text = (String) dataValue;
			// Accepts 0 to 59 with an optional single extra digit after a decimal point, for
			// example "59.9".
			String patter = "[1-5]?[0-9](\\.[0-9])?";// 正则表达式	
			return text.trim().matches(patter);
		} else {
			return false;
		}
	}
}
