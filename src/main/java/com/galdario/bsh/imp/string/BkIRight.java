/*
 * Takes characters from the right end of the value, either a fixed count or a count derived from a
 * substring. Numbers are turned into text first, and other non-String values are returned
 * unchanged.
 */
package com.galdario.bsh.imp.string;

public class BkIRight extends BkIStringFormula {

    public static final String NAME = "右串";
    public static final String NOTE = "@BkIRight(指标值)";

    private int position = -1;

    private String substr = "";

    public BkIRight(String value, int len) {
        super(value);
        this.position = len;
    }

    public BkIRight(String value, String substr) {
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
                    // The count becomes the index of the first match plus the substring's length,
                    // and that many characters are then taken from the end.
                    position = ((String) fieldvalue).indexOf(substr);
                    if (position != -1) {
                        position += substr.length();
                    }
                }
            }
            // A count longer than the text, or a substring that is not found, yields an empty
            // string.
            if (text.length() < position) {
                return "";
            }
            if (position == -1) {
                return "";
            }
            // "abcdef" with count 2 gives "ef".
            return text.substring(text.length() - position, text.length());
        }
        return this.fieldvalue;
    }
}
