/*
 * Splits a string field value into a String array around a regular expression, comma by default;
 * non-strings are returned unchanged.
 */
package com.galdario.script.impl.string;

public class Split extends StringFormula {
	public static final String NAME = "将字符串分割成数组";

	public static final String NOTE = "@Split(指标值)";

	private String regex = "";

	public Split(String value) {
		super(value);
		this.regex = ",";
	}

	public Split(String value, String regex) {
		super(value);
		if (regex == null || "".equals(regex)) {
			this.regex = ",";
		} else {
			this.regex = regex;
		}
	}

	@Override
	public Object execute() {
		if (fieldvalue instanceof String) {
			// The separator is a regex, so "." or "|" must be escaped; trailing empty parts are
			// dropped, "a,b,," giving ["a","b"].
			return ((String) fieldvalue).split(regex);
		} else {
			return fieldvalue;
		}
	}
}
