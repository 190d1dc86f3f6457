/*
 * Returns the natural logarithm of a number argument as a Double, where zero gives -Infinity and a
 * negative input gives NaN; a non-number comes back unchanged.
 */
package com.galdario.script.impl.math;

/**
计算参数的自然数对数,参数 @Log(指标值)
*/
public class Log extends MathFormula {

    
    public static final String NAME = "计算参数的自然数对数";
    
    public static final String NOTE = "@Log(指标值)";
    
    public Log(Object value) {
       super(value);
    }
   
    public Object execute() {
      if ( fieldvalue instanceof Number ) {
           return new Double( Math.log( doubleValue(fieldvalue) ));
      } 
      return fieldvalue;   
    }
    


}
