/*
 * Counts the pieces a String value splits into, on a comma or on the given regular expression.
 * Null and non-String values count as 0.
 */
package com.galdario.bsh.imp.string;

public class BkISplitLength extends BkIStringFormula {
    public static final String NAME = "分割";
    public static final String NOTE = "@BkISplitLength(指标值)";

    private String regex = "";

    public BkISplitLength(String value) {
        super(value);
        this.regex = ",";
    }

    public BkISplitLength(String value, String regex) {
        super(value);
        if (regex == null || "".equals(regex)) {
            this.regex = ",";
        } else {
            this.regex = regex;
        }
    }

    public Object execute() {
        if (this.fieldvalue == null) {
            return 0;
        }
        if (this.fieldvalue instanceof java.lang.String) {
            String text = (String) this.fieldvalue;
            // Trailing empty pieces are dropped but inner ones count, so "a,,b" gives 3, while an
            // empty string gives 1.
            return text.split(this.regex).length;
        }

        return 0;
    }
}
