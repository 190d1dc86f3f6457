/*
 * Strips leading and trailing characters up to and including the space character from a String
 * value. Any other value, null included, is returned unchanged.
 */
package com.galdario.bsh.imp.string;

public class BkITrim extends BkIStringFormula {

    public static final String NAME = "去左右空格";
    public static final String NOTE = "@Trim(指标值)";

    public BkITrim(String value) {
        super(value);
    }

    public Object execute() {
        if (this.fieldvalue instanceof java.lang.String) {
            return ((String) this.fieldvalue).trim();
        }
        return this.fieldvalue;
    }
}
