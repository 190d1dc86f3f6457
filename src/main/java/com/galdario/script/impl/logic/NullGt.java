/*
 * Works as a strict greater-than test, except that a null first value counts as passing. Numbers
 * compare as doubles, and a null comparison value counts as 0. A non-numeric value on either side
 * gives false. So NullGt(null) and NullGt(1) are true, and NullGt(0) is false.
 */
package com.galdario.script.impl.logic;

import com.galdario.script.Formula;

/**
 * 比较运算符之大于（将NULL视为符合条件值）
 * @Decription (null || this[value1] > this[value2])
 */
public class NullGt extends Formula {
    public static final String NAME = "比较运算符之大于（2）";
    public static final String NOTE = "@NullGt()";

    private Object dataValue;
    private Object compareData;

    public NullGt(Object dataValue){
        this.dataValue=dataValue;
    }

    public NullGt(Object dataValue, Object compareData){
        this.dataValue=dataValue;
        this.compareData=compareData;
    }


    public Object execute() {
        // Null is checked before the type tests, so it passes even when the comparison value is
        // not numeric.
        if (this.dataValue==null){
            return true;
        }
        if (this.dataValue instanceof Number){
            // The default is stored back in the field, so repeated calls compare against 0.
            if (this.compareData==null){
                this.compareData=0;
            } else if (this.compareData instanceof Number){
                this.compareData= ((Number)this.compareData).doubleValue();
            }else {
                return false;
            }
            Double value1= ((Number)this.dataValue).doubleValue();
            Double value2= ((Number)this.compareData).doubleValue();
            if (value1 > value2){
                return true;
            }else {
                return false;
            }
        }
        return false;
    }
}
