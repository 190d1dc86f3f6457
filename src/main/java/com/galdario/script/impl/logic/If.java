/*
 * Chooses between two boolean values by a boolean condition, returning the first when the
 * condition is true and the second otherwise.
 */
package com.galdario.script.impl.logic;

import com.galdario.script.Formula;

/**
 * 根据判断条件返回逻辑值1或逻辑值2
 * @Decription If(判断条件,逻辑值1，逻辑值2)
 */
public class If extends Formula {
    public static final String NAME = "判断指标的值是否在序列值中";
    public static final String NOTE = "@If(判断条件,逻辑值1，逻辑值2)";

    private Object condition = null;
    private Object value1 = null;
    private Object value2 = null;

    public If(Object _condition, Object _value1, Object _value2) {
        this.condition = _condition;
        this.value1 = _value1;
        this.value2 = _value2;
    }

    /**
     * 条件为真时返回逻辑值1，否则返回逻辑值2
     */
    public Object execute() {
        // The condition and the chosen value must both be non-null Booleans. A null throws
        // NullPointerException on unboxing, and another type throws ClassCastException. The value
        // that is not chosen is never cast.
        if ((Boolean) this.condition) {
            return ( (Boolean) value1).booleanValue();
        } else {
            return ( (Boolean) value2).booleanValue();
        }
    }

}
