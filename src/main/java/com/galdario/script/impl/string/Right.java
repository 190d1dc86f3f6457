/*
 * Takes the right part of the field value, starting at a given index or just after the first
 * occurrence of a substring, reading numbers as their decimal text.
 */
package com.galdario.script.impl.string;

public class Right extends StringFormula {
	public static final String NAME = "取字符串右边的字符串";

	public static final String NOTE = "@Right(指标值)";

	private int position = -1;// 截取起始位置

	private String substr = "";// 截取此字符串的右边

	public Right(String value, int len) {
		super(value);
		this.position = len;
	}

	public Right(String value, String substr) {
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
			// A non-empty substring overrides the index, and the match start is then moved past
			// it: "abcdef" with "cd" gives 2+2=4 and returns "ef".
			if (text != null && !substr.equals(""))
				this.position = ((String) fieldvalue).indexOf(substr);
			// With an index and no substring, this adds 0 and leaves the index as given.
			if (position != -1) {
				this.position = position + substr.length();
			}
			// A substring that is not found, or an index beyond the length, gives an empty string
			// instead of an exception.
			if (text.length() < this.position || this.position == -1)
				return "";
			else
				return text.substring(this.position);
		} else {
			return fieldvalue;
		}
	}
}
