/*
 * Checks whether one to seven values are all empty. Constructors chain left to right, and each
 * appends the result of isNull for its own argument to valueList. Execute returns true only when
 * every argument counted as empty.
 */
package com.galdario.script.impl.global;

import com.galdario.script.Formula;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：是否为null
 * 
 * 函数描述类名（参数1，参数2...）
 * 
 */
public class IsNull extends Formula {
	public final static String NAME = "指标必填";

	public final static String NOTE = "@IsNull(指标名)";

	/**
	 * Holds one Boolean per argument, up to the seven the largest constructor passes.
	 */
	private List valueList = new ArrayList(7);

	public IsNull(Object value1) {
		valueList.add(Boolean.valueOf(isNull(value1)));
	}

	public IsNull(Object value1, Object value2) {
		this(value1);
		valueList.add(Boolean.valueOf(isNull(value2)));
	}

	public IsNull(Object value1, Object value2, Object value3) {
		this(value1, value2);
		valueList.add(Boolean.valueOf(isNull(value3)));
	}

	public IsNull(Object value1, Object value2, Object value3, Object value4) {
		this(value1, value2, value3);
		valueList.add(Boolean.valueOf(isNull(value4)));
	}

	public IsNull(Object value1, Object value2, Object value3, Object value4,
			Object value5) {
		this(value1, value2, value3, value4);
		valueList.add(Boolean.valueOf(isNull(value5)));
	}

	public IsNull(Object value1, Object value2, Object value3, Object value4,
			Object value5, Object value6) {
		this(value1, value2, value3, value4, value5);
		valueList.add(Boolean.valueOf(isNull(value6)));
	}

	public IsNull(Object value1, Object value2, Object value3, Object value4,
			Object value5, Object value6, Object value7) {
		this(value1, value2, value3, value4, value5, value6);
		valueList.add(Boolean.valueOf(isNull(value7)));
	}

	/**
	 * 函数执行方法
	 */
	public Object execute() {

		// For example (null, "  ") gives true, while (null, 0) gives false because 0 becomes "0"
		// and is not blank.
		return !valueList.contains(false);
	}

	/**
	 * Null counts as empty, and so does any value whose String form or toString form trims to "".
	 */
	private boolean isNull(Object value) {
		if (value == null) {
			return true;
		} else if (value instanceof String) {
			if ((String) value == null) {
				return true;
			} else if ("".equals(((String) value).trim())) {
				return true;
			}
		} else {
			if ("".equals(value.toString().trim())) {
				return true;
			}
		}
		return false;
	}

}
