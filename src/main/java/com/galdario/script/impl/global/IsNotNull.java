/*
 * Required-field check for one to seven values. Each constructor chains to the one with one fewer
 * argument, so values are tested left to right and each Boolean result is appended to valueList.
 * Execute returns true only when none of them is false.
 */
package com.galdario.script.impl.global;

import com.galdario.script.Formula;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：是否不为null
 * 
 * 函数描述类名（参数1，参数2...）
 * 
 */
public class IsNotNull extends Formula {
	public final static String NAME = "指标必填";

	public final static String NOTE = "@IsNotNull(指标名)";

	/**
	 * Holds one result per argument. Seven is the most any constructor supplies.
	 */
	private List valueList = new ArrayList(7);

	public IsNotNull(Object value1) {
		valueList.add(Boolean.valueOf(isNotNull(value1)));
	}

	public IsNotNull(Object value1, Object value2) {
		this(value1);
		valueList.add(Boolean.valueOf(isNotNull(value2)));
	}

	public IsNotNull(Object value1, Object value2, Object value3) {
		this(value1, value2);
		valueList.add(Boolean.valueOf(isNotNull(value3)));
	}

	public IsNotNull(Object value1, Object value2, Object value3, Object value4) {
		this(value1, value2, value3);
		valueList.add(Boolean.valueOf(isNotNull(value4)));
	}

	public IsNotNull(Object value1, Object value2, Object value3, Object value4,
			Object value5) {
		this(value1, value2, value3, value4);
		valueList.add(Boolean.valueOf(isNotNull(value5)));
	}

	public IsNotNull(Object value1, Object value2, Object value3, Object value4,
			Object value5, Object value6) {
		this(value1, value2, value3, value4, value5);
		valueList.add(Boolean.valueOf(isNotNull(value6)));
	}

	public IsNotNull(Object value1, Object value2, Object value3, Object value4,
			Object value5, Object value6, Object value7) {
		this(value1, value2, value3, value4, value5, value6);
		valueList.add(Boolean.valueOf(isNotNull(value7)));
	}

	/**
	 * 函数执行方法
	 */
	public Object execute() {

		// contains(false) autoboxes to Boolean.FALSE and compares with equals, so one missing
		// argument out of seven makes the whole result false.
		return !valueList.contains(false);
	}

	/**
	 * A value counts as missing when it is null, or when its String form or toString form is blank
	 * after trimming.
	 */
	private boolean isNotNull(Object value) {
		if (value == null) {
			return false;
		} else if (value instanceof String) {
			if ((String) value == null) {
				return false;
			} else if ("".equals(((String) value).trim())) {
				return false;
			}
		} else {
			// Non-String values are judged by toString. The number 0 gives "0" and counts as
			// present.
			if ("".equals(value.toString().trim())) {
				return false;
			}
		}
		return true;
	}

}
