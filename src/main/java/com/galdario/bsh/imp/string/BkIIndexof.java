/*
 * Returns the index of the first occurrence of a substring in the value, using the string form of
 * numbers. For example, "abc123" with "123" gives 3.
 */
package com.galdario.bsh.imp.string;

/**
 * 
 * @BkIIndexof(指标,123)
 * 
 */
public class BkIIndexof extends BkIStringFormula {

    public static final String NAME = "取字符串左边的字符串";
    public static final String NOTE = "@BkIIndexof(指标值)";

    private int position = -1;

    private String substr = "";

    public BkIIndexof(String value, String substr) {
        super(value);
        this.substr = substr;
    }

    public Object execute() {
        if (this.fieldvalue instanceof Number) {
            this.fieldvalue = this.fieldvalue.toString();
        }
        if (this.fieldvalue instanceof java.lang.String) {
            // An empty substring skips the search and leaves position at -1, the same result as no
            // match.
            if (!this.substr.equals("")) {
                position = ((String) this.fieldvalue).indexOf(substr);
            }
            return position;
        }
        // Values that are neither String nor Number, null included, come back unchanged.
        return this.fieldvalue;
    }
}
