/*
 * Rounds a value up to the next tenth after first rounding it to two decimals, and returns 0 for
 * null, empty or "null" text.
 */
package com.galdario.bsh.imp.num;

import com.galdario.bsh.Formula;

import java.text.DecimalFormat;

public class BkIJiao extends Formula {
    public static final String NAME = "逢分进角";
    public static final String NOTE = "@BkIJiao(数值表达式)";

    public Object value = null;

    public BkIJiao(Object value) {
        this.value = value;
    }

    @Override
    public Object execute() {
        if (value == null || "".equals(value.toString())
                || "null".equalsIgnoreCase(value.toString().trim()))
            return 0;
        String sformate = "#.##";
        DecimalFormat df = new DecimalFormat(sformate);
        double d1 = Double.parseDouble(df.format(Double.parseDouble(value.toString())));
        // For 3.21 this gives 321 hundredths, then 32.1 tenths, ceil 33, so the result is the
        // Double 3.3. A value of 3.20 stays 3.2.
        return (int) (Math.ceil(Math.round(d1 * 100) / 10.0)) / 10.0;
    }

}
