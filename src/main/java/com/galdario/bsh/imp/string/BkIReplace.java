/*
 * Replaces every literal occurrence of one string with another in the value, turning numbers into
 * text first. For example, "a.b.c" with "." and "-" gives "a-b-c".
 */
package com.galdario.bsh.imp.string;

/**
 * 
 * 替换
 * @BkIReplace(指标值,原字符串，新字符串)
 * 
 */
public class BkIReplace extends BkIStringFormula {

    public static final String NAME = "替换";
    public static final String NOTE = "@BkIReplace(指标值,原字符串，新字符串)";

    private String oldstr = "";
    private String newstr = "";

    /**
     * Leaves both strings empty, and replacing "" with "" returns the text unchanged.
     */
    public BkIReplace(String value) {
        super(value);
    }

    public BkIReplace(String value, String _oldstr) {
        super(value);
    }

    public BkIReplace(String value, String _oldstr, String _newstr) {
        super(value);
        this.oldstr = _oldstr;
        this.newstr = _newstr;
    }

    public Object execute() {
        if (this.fieldvalue instanceof Number) {
            this.fieldvalue = this.fieldvalue.toString();
        }
        if (this.fieldvalue instanceof java.lang.String) {
            String str = (String) this.fieldvalue;
            str = str.replace(oldstr, newstr);
            return str;
        }
        // Values that are neither String nor Number, null included, pass through unchanged.
        return this.fieldvalue;
    }
}
