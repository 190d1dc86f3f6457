/*
 * Rounds a value to the nearest whole or half. A fraction up to .3 drops, one from .7 rounds up,
 * and anything in between becomes .5. Null, empty or "null" text gives 0.
 */
package com.galdario.bsh.imp.num;

import com.galdario.bsh.Formula;

import java.text.DecimalFormat;

public class BkISanqi extends Formula {
    public static final String NAME = "三舍七入";
    public static final String NOTE = "@BkISanqi(数值表达式)";

    public Object value = null;

    public BkISanqi(Object value) {
        this.value = value;
    }

    @Override
    public Object execute() {
        if (value == null || "".equals(value.toString())
                || "null".equalsIgnoreCase(value.toString().trim()))
            return 0;
        String sformate = "#.##";
        DecimalFormat df = new DecimalFormat(sformate);
        int znum = (int) Math.floor(Double.parseDouble(value.toString()));
        // The comparison uses the value rounded to two decimals, so 2.999 becomes 3 and lands in
        // the round-up branch. 2.5 returns the Double 2.5, and 2.8 returns the Integer 3.
        double dvalue = Double.parseDouble(df.format(Double.parseDouble(value.toString())));
        if (dvalue <= znum + 0.3)
            return znum;
        else if (znum + 0.7 <= dvalue)
            return znum + 1;
        else
            return znum + 0.5;
    }
}
