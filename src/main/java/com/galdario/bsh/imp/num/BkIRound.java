/*
 * Rounds a value half up, either to the number of decimals given as the second constructor
 * argument or to a whole number when that count is zero or omitted. Null, empty or "null" text
 * counts as 0.
 */
package com.galdario.bsh.imp.num;

import com.galdario.bsh.Formula;

import java.math.RoundingMode;
import java.text.NumberFormat;

public class BkIRound extends Formula {
    public static final String NAME = "四舍五入";
    public static final String NOTE = "@BkIRound(数值表达式,保留小数位数)";

    public Object value = null;
    public int digits = 0;

    public BkIRound(Object value) {
        this.value = value;
    }

    public BkIRound(Object value, int digits) {
        this.value = value;
        this.digits = digits;
    }

    @Override
    public Object execute() {
        // With digits above 0 the result is a String formatted for the default locale, so its
        // decimal and grouping marks can vary. Where the dot is the decimal mark, 1.5 with 2
        // digits gives "1.50".
        if (digits > 0) {
            NumberFormat df = NumberFormat.getInstance();
            df.setMinimumFractionDigits(digits);
            df.setMaximumFractionDigits(digits);
            df.setRoundingMode(RoundingMode.HALF_UP);
            if (value == null || "".equals(value.toString())
                    || "null".equalsIgnoreCase(value.toString().trim()))
                return df.format(0);
            return df.format(Double.parseDouble(value.toString()));
        } else {
            if (value == null || "".equals(value.toString())
                    || "null".equalsIgnoreCase(value.toString().trim()))
                return 0;
            // Math.round adds one half and floors, so 2.5 gives 3 but -2.5 gives -2. Here the
            // result is an Integer, not a String.
            return (int) Math.round(Double.parseDouble(value.toString()));
        }
    }
}
