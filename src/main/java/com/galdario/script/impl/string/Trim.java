/*
 * Strips leading and trailing characters at or below space from a string field value; non-strings,
 * numbers included, are returned unchanged.
 */
package com.galdario.script.impl.string;

public class Trim extends StringFormula {
	public static final String NAME = "去掉字符串左右的空串";

	public static final String NOTE = "@Trim(指标值)";

	public Trim(String value) {
		super(value);
	}

	@Override
	public Object execute() {
		if (fieldvalue instanceof String) {
			return ((String) fieldvalue).trim();
		} else {
			return fieldvalue;
		}
	}
}
