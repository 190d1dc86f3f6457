/*
 * Returns the cosine of a number argument, read as radians, as a Double, so Cos(0) gives 1.0; a
 * non-number, including null, is returned unchanged.
 */
package com.galdario.script.impl.math;

/**
取余弦值,参数 @Cos(指标值)
*/
public class Cos extends MathFormula {

    
    public static final String NAME = "取余弦值";
    
    public static final String NOTE = "@Cos(指标值)";
    
    public Cos(Object value) {
       super(value);
    }
   
    public Object execute() {
      if ( fieldvalue instanceof Number ) {
           return new Double( Math.cos( doubleValue(fieldvalue) ));
      } 
      return fieldvalue;   
      
    }
    


}
