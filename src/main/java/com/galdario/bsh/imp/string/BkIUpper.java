/*
 * Upper-cases a String value using the default locale. Numbers, null and other types are returned
 * unchanged, with no conversion.
 */
package com.galdario.bsh.imp.string;

public class BkIUpper extends BkIStringFormula {

    public static final String NAME = "大字";
    public static final String NOTE = "@BkIUpper(指标值)";

    public BkIUpper(String value) {
        super(value);
    }

    public Object execute() {
        if (this.fieldvalue instanceof java.lang.String) {
            return ((String) this.fieldvalue).toUpperCase();
        }
        return this.fieldvalue;
    }
}
