/*
 * Upper-cases a string field value using the default locale; any non-string value, numbers
 * included, is returned unchanged.
 */
package com.galdario.script.impl.string;

public class Upper extends StringFormula {
	public static final String NAME = "将字符串转换为大字";

	public static final String NOTE = "@Upper(指标值)";

	public Upper(String value) {
		super(value);
	}

	@Override
	public Object execute() {
		if (fieldvalue instanceof String) {
			return ((String) fieldvalue).toUpperCase();
		} else {
			return fieldvalue;
		}
	}
}
