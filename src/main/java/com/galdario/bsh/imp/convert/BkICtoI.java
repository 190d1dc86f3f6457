/*
 * Converts a value's string form to a double; null or whitespace-only input yields 0.0 rather than
 * null.
 */
package com.galdario.bsh.imp.convert;

import com.galdario.bsh.Formula;

import org.apache.commons.lang.StringUtils;

/**
 * 字符串转数值型
 * <p/>
 * 
 * <p/>
 * 
 */
public class BkICtoI extends Formula {

	public static final String NAME = "字符串转数值";
	public static final String NOTE = "@BkICtoI(字符串)";

	public Object value =null;

	@Override
	public Object execute() {
		if (value ==null ||StringUtils.isBlank(value.toString()))
			return 0.0;
		// Text that Double.parseDouble rejects, such as "abc", throws NumberFormatException out of
		// execute.
		return Double.parseDouble(value.toString());
	}
	/**
	 * 构造方法
	 * @param value
	 */
	public BkICtoI(Object value){
		this.value =value;
	}
}
