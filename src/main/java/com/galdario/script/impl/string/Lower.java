/*
 * Lower-cases a string field value using the default locale; any non-string value, numbers
 * included, is returned unchanged.
 */
package com.galdario.script.impl.string;

public class Lower extends StringFormula {
	public static final String NAME = "将字符串转换为小字";

	public static final String NOTE = "@Lower(指标值)";

	public Lower(String value) {
		super(value);
	}

	@Override
	public Object execute() {
		if (fieldvalue instanceof String) {
			return ((String) fieldvalue).toLowerCase();
		} else {
			return fieldvalue;
		}
	}
}
