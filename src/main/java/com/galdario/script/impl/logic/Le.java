/*
 * Tests whether a numeric value is less than or equal to a comparison value, both read as doubles.
 * A null comparison value counts as 0, so Le(0) is true and Le(1) is false. A null or non-numeric
 * first value, or a non-numeric comparison value, gives false.
 */
package com.galdario.script.impl.logic;

import com.galdario.script.Formula;

/**
 * 比较运算符之 小于等于
 * @Decription (this[value1] <= this[value2])
 */
public class Le extends Formula {
    public static final String NAME = "比较运算符之 小于等于";
    public static final String NOTE = "@Le()";

    private Object dataValue;
    private Object compareData;

    public Le(Object dataValue) {
        this.dataValue = dataValue;
    }

    public Le(Object dataValue, Object compareData) {
        this.dataValue = dataValue;
        this.compareData = compareData;
    }

    public Object execute() {
        if (this.dataValue==null){
            return false;
        }
        if (this.dataValue instanceof Number){
            // The default is stored back in the field, so repeated calls compare against 0.
            if (this.compareData==null){
                this.compareData=0;
            }else if (this.compareData instanceof Number){
                this.compareData= ((Number)this.compareData).doubleValue();
            }else {
                return false;
            }

            Double value1= ((Number)this.dataValue).doubleValue();
            Double value2= ((Number)this.compareData).doubleValue();
            if (value1<=value2){
                return true;
            }else {
                return false;
            }
        }
        return false;
    }
}
