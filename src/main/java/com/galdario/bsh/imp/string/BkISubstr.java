/*
 * Cuts a substring by a start index and an optional end index. Numbers are turned into text first,
 * and other values are returned unchanged.
 */
package com.galdario.bsh.imp.string;

/**
 * 
 * @BkISubstr(指标,123)
 * 
 */
public class BkISubstr extends BkIStringFormula {

    public static final String NAME = "左串";
    public static final String NOTE = "@BkISubstr(指标值,整数,结束)";

    private int start = -1;

    private int end = -1;

    public BkISubstr(String value) {
        super(value);
    }

    public BkISubstr(String value, int start) {
        super(value);
        this.start = start;
    }

    public BkISubstr(String value, int start, int end) {
        super(value);
        this.start = start;
        this.end = end;
    }

    public Object execute() {
        if (this.fieldvalue instanceof Number) {
            this.fieldvalue = this.fieldvalue.toString();
        }
        if (this.fieldvalue instanceof java.lang.String) {
            int len = ((String) this.fieldvalue).length();
            // A missing start (-1), or one at or past the length, returns the whole value
            // untouched, so "abc" with start 5 gives "abc".
            if (start == -1 || start >= len)
                return this.fieldvalue;
            // A missing or too large end means "to the end", so "abcdef" with start 2 gives
            // "cdef".
            if (end == -1 || end >= len) {
                return ((String) this.fieldvalue).substring(start);
            }
            if (start < end) {
                return ((String) this.fieldvalue).substring(start, end);
            }
            // An end that is not after start is ignored, so "abcdef" with 4 and 2 gives "ef". With
            // 1 and 3, the branch above gives "bc".
            return ((String) this.fieldvalue).substring(start);
        }
        return this.fieldvalue;
    }
}
