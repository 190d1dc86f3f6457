/*
 * Tests whether a value differs from a comparison value, choosing the test by the runtime type of
 * the first value. Numbers compare as doubles, strings compare with only the first trimmed, and
 * booleans compare by value. A missing comparison value defaults to 0, the empty string or true. A
 * null first value, or a comparison value of another type, gives false rather than true.
 */
package com.galdario.script.impl.logic;

import com.galdario.script.Formula;

/**
 * 比较运算符之 不等于
 * @Decription this[value1] <> this[value2]
 */
public class Ne extends Formula {
    public static final String NAME = "比较运算符之 不等于";
    public static final String NOTE = "@Ne()";

    private Object dataValue;
    private Object compareData;

    public Ne(Object dataValue){
        this.dataValue=dataValue;
    }

    public Ne(Object dataValue, Object compareData){
        this.dataValue=dataValue;
        this.compareData=compareData;
    }


    public Object execute() {
        if (this.dataValue==null){
            return false;
        }

        if (this.dataValue instanceof Number){
            if (this.compareData==null){
                // Ne(0) with no second argument is false, and Ne(3) is true.
                this.compareData=0;
            }else if (this.compareData instanceof Number){
                this.compareData= ((Number)this.compareData).doubleValue();
            }else {
                return false;
            }

            Double value1= ((Number)this.dataValue).doubleValue();
            Double value2= ((Number)this.compareData).doubleValue();
            // Double.equals is used, so 0.0 and -0.0 count as different and NaN counts as equal to
            // itself.
            if (value1.equals(value2)){
                return false;
            }else {
                return true;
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
            // Only the first string is trimmed, so Ne("a ", "a") is false while Ne("a", "a ") is
            // true.
            if (value1.trim().equals(value2)){
                return false;
            }else {
                return true;
            }
        }else if(this.dataValue instanceof Boolean){
            if (this.compareData==null){
                // With no comparison value, Ne(false) is true and Ne(true) is false.
                this.compareData=true;
            }else if (this.compareData instanceof Boolean){
                this.compareData=(Boolean)this.compareData;
            }else {
                return false;
            }

            Boolean value1= (Boolean)this.dataValue;
            Boolean value2 = (Boolean)this.compareData;
            if (value1.booleanValue()==value2.booleanValue()){
                return false;
            }else {
                return true;
            }
        }
        // Any first value that is not a Number, String or Boolean gives false.
        return false;
    }
}
