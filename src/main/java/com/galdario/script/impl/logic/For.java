/*
 * Yields a boolean from a condition and a value. Only when the condition is Boolean true does it
 * return the second argument as a boolean. A false, string, collection or other condition leaves
 * the result false.
 */
package com.galdario.script.impl.logic;

import com.galdario.script.Formula;

import java.util.Collection;

/**
 * 判断指标的值是否在序列值中
 * @Decription For(指标名,序列值)
 */
public class For extends Formula {

    public static final String NAME = "判断指标的值是否在序列值中";
    public static final String NOTE = "@For(指标名,序列值)";

    private Object condition = null;
    private Object value1 = null;

    public For(Object _condition, Object _value1) {
        this.condition = _condition;
        this.value1 = _value1;
    }

    public Object execute() {
        // falg is the result returned in every case except a true Boolean condition.
        boolean falg=false;
        if (this.condition instanceof Boolean) {
            if ((Boolean) this.condition) {
                // value1 must be a non-null Boolean here. A null throws NullPointerException on
                // unboxing, and any other type throws ClassCastException.
                return ( (Boolean) value1).booleanValue();
            }
        }else if(this.condition instanceof String){
            String[] array =((String) this.condition).split(",");

            for(String s:array){

            }
        }else if(this.condition instanceof Collection){
            Collection collection=(Collection)this.condition;
        }

        return falg;
    }

}
