/*
 * Takes the left part of the value: either a fixed count of characters or everything before the
 * first occurrence of a substring. Numbers are turned into text first, and other non-String values
 * are returned unchanged.
 */
package com.galdario.bsh.imp.string;

/**
 * 
 * @BkILeft(指标,123)
 * 
 */
public class BkILeft extends BkIStringFormula {

    public static final String NAME = "左串";
    public static final String NOTE = "@BkILeft(指标值,子串)";

    private int position = -1;

    private String substr = "";

    public BkILeft(String value) {
        super(value);
    }

    public BkILeft(String value, int len) {
        super(value);
        this.position = len;
    }

    public BkILeft(String value, String substr) {
        super(value);
        this.substr = substr;
    }

    public Object execute() {
        if (this.fieldvalue instanceof Number) {
            this.fieldvalue = this.fieldvalue.toString();
        }
        if (this.fieldvalue instanceof java.lang.String) {
            String text = (String) this.fieldvalue;
            if (text != null) {
                if (!this.substr.equals("")) {
                    // For "abc-def" with "-", position becomes 3 and the result is "abc". When the
                    // substring is absent, or no length was given, the whole text is kept.
                    position = text.indexOf(substr);
                }
                if (position == -1) {
                    position = text.length();
                }
            }
            // A count longer than the text returns the text whole, so "abc" with 10 gives "abc".
            if (text.length() < position) {
                return text;
            }
            return text.substring(0, position);
        }
        return this.fieldvalue;
    }
}
