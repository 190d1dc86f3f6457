/*
 * Rounds a value up to a whole number after first rounding it to two decimals. Null, empty or
 * "null" text gives 0.
 */
package com.galdario.bsh.imp.num;

import com.galdario.bsh.Formula;

import java.text.DecimalFormat;

public class BkIYuan extends Formula {

    public static final String NAME = "逢分进元";
    public static final String NOTE = "@BkIYuan(数值表达式)";

    public Object value = null;

    public BkIYuan(Object value) {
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
        // 3.01 gives 4, while 3.001 formats to 3 and stays 3.
        return (int) (Math.ceil(d1));
    }

}
