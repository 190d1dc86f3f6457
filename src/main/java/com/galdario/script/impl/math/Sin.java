/*
 * Returns the sine of a number argument, read as radians, as a Double, so Sin(0) gives 0.0;
 * non-numbers come back unchanged.
 */
package com.galdario.script.impl.math;

/**
取正弦值,参数 @Sin(指标值)
*/
public class Sin extends MathFormula {

    
    public static final String NAME = "取正弦值";
    
    public static final String NOTE = "@Sin(指标值)";
    
    public Sin(Object value) {
       super(value);
    }
   
    public Object execute() {
      if ( fieldvalue instanceof Number ) {
           return new Double( Math.sin( doubleValue(fieldvalue) ));
      } 
      return fieldvalue;   
    }
    


}
