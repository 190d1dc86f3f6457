/*
 * Rounds a value down to an int, and treats null, empty or "null" text as 0.
 */
package com.galdario.bsh.imp.num;

import com.galdario.bsh.Formula;

public class BkIInt extends Formula {
    public static final String NAME = "取整";
    public static final String NOTE = "@BkIInt(数值表达式)";

    public Object value = null;

    public BkIInt(Object value) {
        this.value = value;
    }

    @Override
    public Object execute() {
        if (value == null || "".equals(value.toString())
                || "null".equalsIgnoreCase(value.toString().trim()))
            return 0;
        // Math.floor rounds toward negative infinity, so -2.5 gives -3 and 2.9 gives 2.
        return (int) Math.floor(Double.parseDouble(value.toString()));
    }

}
