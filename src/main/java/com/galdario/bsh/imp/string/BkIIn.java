/*
 * Tests whether the value equals one of the comma-separated entries, each trimmed before
 * comparing. For example, "101" with "100, 101" returns true.
 */
package com.galdario.bsh.imp.string;

public class BkIIn extends BkIStringFormula {

    public static final String NAME = "包含";
    public static final String NOTE = "@BkIIn(指标值,字符串逗号分隔)";

    private String substr = "";

    public BkIIn(String value) {
        super(value);
    }

    public BkIIn(String value, String substr) {
        super(value);
        this.substr = substr;
    }

    public Object execute() {

        // Each entry is compared with String.equals against fieldvalue as stored, so only a String
        // value can match.
        String[] ins = substr.split(",");
        for (String in : ins) {
            if (in.trim().equals(this.fieldvalue)) {
                return true;
            }
        }
        return false;
    }
}
