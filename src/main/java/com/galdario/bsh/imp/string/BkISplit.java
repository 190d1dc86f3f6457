/*
 * Splits a String value into an array, on a comma by default or on the given regular expression.
 * Null gives null, and other types pass through unchanged.
 */
package com.galdario.bsh.imp.string;

public class BkISplit extends BkIStringFormula {
    public static final String NAME = "分割";
    public static final String NOTE = "@BkISplit(指标值)";

    private String regex = "";

    public BkISplit(String value) {
        super(value);
        this.regex = ",";
    }

    public BkISplit(String value, String regex) {
        super(value);
        if (regex == null || "".equals(regex)) {
            this.regex = ",";
        } else {
            this.regex = regex;
        }
    }

    public Object execute() {
        if (this.fieldvalue == null) {
            return null;
        }
        if (this.fieldvalue instanceof java.lang.String) {
            // String.split treats the separator as a regex and drops trailing empty entries, so
            // "a,b,," gives two items.
            return ((String) this.fieldvalue).split(this.regex);
        }
        return this.fieldvalue;
    }
}
