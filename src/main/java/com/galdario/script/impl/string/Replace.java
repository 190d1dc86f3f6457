/*
 * Replaces every literal occurrence of one string with another in the field value, turning numbers
 * into their decimal text first; other values pass through unchanged.
 */
package com.galdario.script.impl.string;

public class Replace extends StringFormula {
	public static final String NAME = "替换字符串";

	public static final String NOTE = "@Replace(指标值,原字符串，新字符串)";

	/**
	 * Both strings default to empty, and replacing "" with "" leaves the text as it was.
	 */
	private String oldstr = "";

	private String newstr = "";

	public Replace(String value) {
		super(value);
	}

	public Replace(String value, String _oldstr) {
		super(value);
	}

	public Replace(String value, String _oldstr, String _newstr) {
		super(value);
		this.oldstr = _oldstr;
		this.newstr = _newstr;

	}

	@Override
	public Object execute() {
		if (fieldvalue instanceof Number) {
			fieldvalue = fieldvalue.toString();
		}
		if (fieldvalue instanceof String) {
			String str = ((String) fieldvalue);

			// String.replace matches literally, not as a regex, so "a.b.c" with "." and "-" gives
			// "a-b-c".
			str = str.replace(oldstr, newstr);
			return str;
		} else {
			return fieldvalue;
		}
	}
}
