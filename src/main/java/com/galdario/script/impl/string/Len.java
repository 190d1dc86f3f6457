/*
 * Returns the character count of the field value as an Integer, measuring numbers by their decimal
 * text (12.5 gives 4); other values pass through.
 */
package com.galdario.script.impl.string;

public class Len extends StringFormula {
	public static final String NAME = "取字符串长度";

	public static final String NOTE = "@Len(指标值)";

	public Len(String value) {
		super(value);
	}

	@Override
	public Object execute() {
		if (fieldvalue instanceof Number) {
			fieldvalue = fieldvalue.toString();
		}
		if (fieldvalue instanceof String) {
			return ((String) fieldvalue).length();
		} else {
			return fieldvalue;
		}
	}
}
