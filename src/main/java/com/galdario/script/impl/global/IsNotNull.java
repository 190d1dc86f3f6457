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
	 * Holds one Boolean per argument, with at most seven arguments.
	 */
	private List valueList = new ArrayList(7);

	public IsNotNull(Object temp1) {
		valueList.add(Boolean.valueOf(isNotNull(temp1)));
	}

	public IsNotNull(Object temp1, Object temp2) {
		this(temp1);
		valueList.add(Boolean.valueOf(isNotNull(temp2)));
	}

	public IsNotNull(Object temp1, Object temp2, Object temp3) {
		this(temp1, temp2);
		valueList.add(Boolean.valueOf(isNotNull(temp3)));
	}

	public IsNotNull(Object temp1, Object temp2, Object temp3, Object temp4) {
		this(temp1, temp2, temp3);
		valueList.add(Boolean.valueOf(isNotNull(temp4)));
	}

	public IsNotNull(Object temp1, Object temp2, Object temp3, Object temp4,
			Object temp5) {
		this(temp1, temp2, temp3, temp4);
		valueList.add(Boolean.valueOf(isNotNull(temp5)));
	}

	public IsNotNull(Object temp1, Object temp2, Object temp3, Object temp4,
			Object temp5, Object temp6) {
		this(temp1, temp2, temp3, temp4, temp5);
		valueList.add(Boolean.valueOf(isNotNull(temp6)));
	}

	public IsNotNull(Object temp1, Object temp2, Object temp3, Object temp4,
			Object temp5, Object temp6, Object temp7) {
		this(temp1, temp2, temp3, temp4, temp5, temp6);
		valueList.add(Boolean.valueOf(isNotNull(temp7)));
	}

	/**
	 * 函数执行方法
	 */
	public Object execute() {

		// True only when every argument is non-blank; one null or blank argument makes the whole
		// result false.
		return !valueList.contains(false);
	}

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
			// A non-string counts as blank when its toString is empty or whitespace.
			if ("".equals(value.toString().trim())) {
				return false;
			}
		}
		return true;
	}

}
