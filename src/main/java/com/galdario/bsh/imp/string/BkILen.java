/*
 * Returns the length of the value as text, converting numbers first, so the Double 123.0 gives 5.
 * Other non-String values, null included, come back unchanged.
 */
package com.galdario.bsh.imp.string;

public class BkILen extends BkIStringFormula {

    public static final String NAME = "串长";
    public static final String NOTE = "@BkILen(指标值)";

    public BkILen(String value) {
        super(value);
    }

    public Object execute() {
        if (this.fieldvalue instanceof Number) {
            this.fieldvalue = this.fieldvalue.toString();
        }
        if (this.fieldvalue instanceof java.lang.String) {
            return ((String) this.fieldvalue).length();
        }
        return this.fieldvalue;
    }
}
