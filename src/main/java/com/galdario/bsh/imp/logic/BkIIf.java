/*
 * Returns value1 when the condition is true and value2 otherwise, handing back either value
 * exactly as it was passed.
 */
package com.galdario.bsh.imp.logic;

import com.galdario.bsh.Formula;

/**
 * 根据判断条件返回值1或值2
 */
public class BkIIf extends Formula {
	public static final String NAME = "判断指标的值是否在序列值中";
	public static final String NOTE = "@BkIIf(判断条件,值1，值2)";

	private Object condition = null;
	private Object value1 = null;
	private Object value2 = null;
	
	//构造函数
	public BkIIf(Object _condition, Object _value1,Object _value2) {
		this.condition = _condition;
		this.value1 = _value1;
		this.value2 = _value2;
	}

	@Override
	public Object execute() {
		// The condition must be a Boolean: null throws NullPointerException on unboxing, and other
		// types throw ClassCastException.
		return ((Boolean) condition) ? value1 : value2;
	}

}
