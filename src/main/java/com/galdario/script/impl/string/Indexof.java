/*
 * Returns the index of the stored substring within the field value as an Integer, turning numbers
 * into their decimal text first; other values pass through unchanged.
 */
package com.galdario.script.impl.string;

public class Indexof extends StringFormula {
	public static final String NAME = "取字符串左边的字符串";

	public static final String NOTE = "@Indexof(指标值)";

	private int position = -1;// 子串所在位置

	private String substr = "";// 要查找的子串

	public Indexof(String value, String substr) {
		super(value);
		this.substr = substr;
	}

	@Override
	public Object execute() {
		if (fieldvalue instanceof Number) {
			fieldvalue = fieldvalue.toString();
		}
		if (fieldvalue instanceof String) {
			// An empty substring skips the search and returns position, which stays -1 unless an
			// earlier call set it; "abcd" with "c" gives 2.
			if (!substr.equals("")) {
				this.position = ((String) fieldvalue).indexOf(substr);
			}

			return this.position;
		} else {
			return fieldvalue;
		}
	}
}
