/*
 * Returns the square root of a number argument as a Double, so 9 gives 3.0 and a negative input
 * gives NaN; non-numbers come back unchanged.
 */
package com.galdario.script.impl.math;

/**
取平方根 ,参数 @Sqrt(指标值)
*/
public class Sqrt extends MathFormula {

    
    public static final String NAME = "取平方根";
    
    public static final String NOTE = "@Sqrt(指标值)";
    
    public Sqrt(Object value) {
       super(value);
    }
   
    public Object execute() {
      if ( fieldvalue instanceof Number ) {
           return new Double( Math.sqrt( doubleValue(fieldvalue) )  );
      } 
      return fieldvalue;   
    }
    


}
