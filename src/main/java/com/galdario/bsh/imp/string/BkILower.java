/*
 * Lower-cases a String value using the default locale. Numbers, null and other types are returned
 * as they are, with no conversion.
 */
package com.galdario.bsh.imp.string;

public class BkILower extends BkIStringFormula {

    public static final String NAME = "小字";
    public static final String NOTE = "@BkILower(指标值)";

    public BkILower(String value) {
        super(value);
    }

    public Object execute() {
        if (this.fieldvalue instanceof java.lang.String) {
            return ((String) this.fieldvalue).toLowerCase();
        }
        return this.fieldvalue;
    }
}
