/*
 * Returns the base-10 logarithm of a number argument as a Double; a non-number comes back
 * unchanged.
 */
package com.galdario.script.impl.math;

/**
计算以10为底的对数,参数 @Log10(指标值)
*/
public class Log10 extends MathFormula {

    
    public static final String NAME = "计算以10为底的对数";
    
    public static final String NOTE = "@Log10(指标值)";
    
    public Log10(Object value) {
       super(value);
    }
   
    public Object execute() {
      if ( fieldvalue instanceof Number ) {
           // Dividing two natural logarithms can miss by a last digit, so 1000 may give just under
           // 3.
           return new Double( Math.log( doubleValue(fieldvalue) )/Math.log(10.0));
      } 
      return fieldvalue;   
    }

}
