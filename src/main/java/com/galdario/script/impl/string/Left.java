/*
 * Cuts the left part of the field value, either up to a given length or up to the first occurrence
 * of a substring, reading numbers as their decimal text; other values pass through unchanged.
 */
package com.galdario.script.impl.string;

public class Left extends StringFormula {
	public static final String NAME = "取字符串左边的字符串";

	public static final String NOTE = "@Left(指标值,子串)";

	private int position = -1;// 字段截取长度

	private String substr = "";// 截取此字符串的左边

	public Left(String value) {
		super(value);
	}

	public Left(String value, int len) {
		super(value);
		this.position = len;

	}

	public Left(String value, String substr) {
		super(value);
		this.substr = substr;
	}

	@Override
	public Object execute() {
		if (fieldvalue instanceof Number) {
			fieldvalue = fieldvalue.toString();
		}
		if (fieldvalue instanceof String) {
			String text = (String) fieldvalue;
			if (text != null) {
				// A non-empty substring overrides any length: "abcdef" with "cd" finds index 2 and
				// yields "ab".
				if (!substr.equals("")) {
					this.position = text.indexOf(substr);
				}
				// No length given, or a substring that is not found, keeps the whole text.
				if (this.position == -1) {
					this.position = ((String) fieldvalue).length();
				}
			}
			// A length past the end returns the text whole instead of letting substring throw, so
			// "abc" with 5 gives "abc".
			if (text.length() < this.position)
				return text;
			else
				return text.substring(0, this.position);
		} else {
			return fieldvalue;
		}
	}
}
