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
	 * Holds one Boolean per argument, with at most seven arguments.
	 */
	private List valueList = new ArrayList(7);

	public IsNull(Object temp1) {
		valueList.add(Boolean.valueOf(isNull(temp1)));
	}

	public IsNull(Object temp1, Object temp2) {
		this(temp1);
		valueList.add(Boolean.valueOf(isNull(temp2)));
	}

	public IsNull(Object temp1, Object temp2, Object temp3) {
		this(temp1, temp2);
		valueList.add(Boolean.valueOf(isNull(temp3)));
	}

	public IsNull(Object temp1, Object temp2, Object temp3, Object temp4) {
		this(temp1, temp2, temp3);
		valueList.add(Boolean.valueOf(isNull(temp4)));
	}

	public IsNull(Object temp1, Object temp2, Object temp3, Object temp4,
			Object temp5) {
		this(temp1, temp2, temp3, temp4);
		valueList.add(Boolean.valueOf(isNull(temp5)));
	}

	public IsNull(Object temp1, Object temp2, Object temp3, Object temp4,
			Object temp5, Object temp6) {
		this(temp1, temp2, temp3, temp4, temp5);
		valueList.add(Boolean.valueOf(isNull(temp6)));
	}

	public IsNull(Object temp1, Object temp2, Object temp3, Object temp4,
			Object temp5, Object temp6, Object temp7) {
		this(temp1, temp2, temp3, temp4, temp5, temp6);
		valueList.add(Boolean.valueOf(isNull(temp7)));
	}

	/**
	 * 函数执行方法
	 */
	public Object execute() {

		// True only when every argument is null or blank; a single filled argument makes the
		// result false.
		return !valueList.contains(false);
	}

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
			// A non-string counts as blank when its toString is empty or whitespace.
			if ("".equals(value.toString().trim())) {
				return true;
			}
		}
		return false;
	}

}
