/*
 * The negation of BkIIn: returns false when the value equals any trimmed comma-separated entry,
 * and true otherwise.
 */
package com.galdario.bsh.imp.string;

public class BkINotIn extends BkIStringFormula {

    public static final String NAME = "不包含";
    public static final String NOTE = "@BkINotIn(指标值,字符串逗号分隔)";

    private String substr = "";

    public BkINotIn(String value) {
        super(value);
    }

    public BkINotIn(String value, String substr) {
        super(value);
        this.substr = substr;
    }

    public Object execute() {
        // An empty list splits into one empty entry, so only an empty string value counts as
        // contained.
        String[] ins = substr.split(",");
        for (String in : ins) {
            if (in.trim().equals(this.fieldvalue)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs both checks on "101" against "101,102,103", printing false and then true.
     */
    public static void main(String[] args) {
        BkINotIn bkinotin = new BkINotIn("101", "101,102,103");
        System.out.println(bkinotin.execute());
        BkIIn bkiin = new BkIIn("101", "101,102,103");
        System.out.println(bkiin.execute());
    }
}
