/*
 * Rounds a number argument down to a whole value and returns it as a Double, so -2.5 gives -3.0
 * and 7 gives 7.0; non-numbers come back unchanged.
 */
package com.galdario.script.impl.math;

/**
向下舍入,参数 @Floor(指标值)
*/
public class Floor extends MathFormula {

    
    public static final String NAME = "向下舍入";
    
    public static final String NOTE = "@Floor(指标值)";
    
    public Floor(Object value) {
       super(value);
    }
   
    public Object execute() {
      if ( fieldvalue instanceof Number ) {
           return new Double( Math.floor( doubleValue(fieldvalue) ));
      } 
      return fieldvalue;   
    }
    


}
