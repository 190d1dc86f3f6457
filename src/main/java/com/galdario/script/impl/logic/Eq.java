/*
 * Tests whether a value equals a comparison value, choosing the test by the runtime type of the
 * first value. Numbers compare as doubles, strings compare after trimming both sides, and booleans
 * compare by value. A missing comparison value defaults to 0, the empty string or true, to match
 * the first value's type. A null first value, or a comparison value of another type, gives false.
 */
package com.galdario.script.impl.logic;

import com.galdario.script.Formula;

/**
 * 比较运算符之 等于
 * @Decription (this[value1] = this[value2])
 */
public class Eq extends Formula {
    public static final String NAME = "比较运算符之 等于";
    public static final String NOTE = "@Eq()";

    private Object dataValue;
    private Object compareData;

    public Eq(Object dataValue){
        this.dataValue=dataValue;
    }

    public Eq(Object dataValue, Object compareData){
        this.dataValue=dataValue;
        this.compareData=compareData;
    }

    /**
     * execute writes the default back into compareData, so later calls see that default rather
     * than null.
     */
    public Object execute() {
        if (this.dataValue==null){
            return false;
        }
        if (this.dataValue instanceof Number){
            if (this.compareData==null){
                // Eq(0) with no second argument is true, because the comparison value becomes 0.
                this.compareData=0;
            }else if (this.compareData instanceof Number){
                this.compareData= ((Number)this.compareData).doubleValue();
            }else {
                return false;
            }

            Double value1= ((Number)this.dataValue).doubleValue();
            Double value2= ((Number)this.compareData).doubleValue();
            // Double.equals compares bit patterns, so 0.0 and -0.0 are unequal while NaN equals
            // NaN, unlike the == operator.
            if (value1.equals(value2)){
                return true;
            }else {
                return false;
            }
        }else if(this.dataValue instanceof String){
            if (this.compareData==null){
                this.compareData="";
            }else if (this.compareData instanceof String){
                this.compareData=(String)this.compareData;
            }else {
                return false;
            }

            String value1= (String)this.dataValue;
            String value2= (String)this.compareData;
            // Because both sides are trimmed, " ab" equals "ab ", but case still matters.
            if (value2.trim().equals(value1.trim())){
                return true;
            }else {
                return false;
            }
        }else if(this.dataValue instanceof Boolean){
            if (this.compareData==null){
                // With no comparison value, Eq(true) is true and Eq(false) is false.
                this.compareData=true;
            }else if (this.compareData instanceof Boolean){
                this.compareData=(Boolean)this.compareData;
            }else {
                return false;
            }

            Boolean value1= (Boolean)this.dataValue;
            Boolean value2 = (Boolean)this.compareData;
            if (value1.booleanValue()==value2.booleanValue()){
                return true;
            }else {
                return false;
            }
        }
        // Any first value that is not a Number, String or Boolean gives false.
        return false;
    }
}
