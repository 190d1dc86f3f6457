package com.galdario.script.impl.string;

public class Substr extends StringFormula {
	public static final String NAME = "取字符串左边的字符串";

	public static final String NOTE = "@Substr(指标值)";

	private int start = -1;// 截取起始位置

	private int end = -1;// 截取结束位置

	public Substr(String value) {
		super(value);
	}

	public Substr(String value, int start) {
		super(value);
		this.start = start;
	}

	public Substr(String value, int start, int end) {
		super(value);
		this.start = start;
		this.end = end;
	}

	@Override
	public Object execute() {
		// Numbers are cut as decimal text.
		if (fieldvalue instanceof Number) {
			fieldvalue = fieldvalue.toString();
		}
		if (fieldvalue instanceof String) {
			int len = ((String) fieldvalue).length();
			// A start of -1 or at or past the end returns the input unchanged.
			if (start != -1 && start < len) {
				// An end of -1 or past the length means "to the end"; any other end not above
				// start also takes the rest.
				if (end == -1 || end > len)
					return ((String) fieldvalue).substring(start);
				else if (start < end)
					return ((String) fieldvalue).substring(start, end);
				else
					return ((String) fieldvalue).substring(start);
			} else {
				return fieldvalue;
			}
		} else {
			return fieldvalue;
		}
	}
}
