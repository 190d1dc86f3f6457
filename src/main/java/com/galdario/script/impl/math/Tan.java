/*
 * Returns the tangent of a number argument, read as radians, as a Double, so Tan(0) gives 0.0;
 * non-numbers come back unchanged.
 */
package com.galdario.script.impl.math;

/**
取正切值 ,参数 @Tan(指标值)
*/
public class Tan extends MathFormula {

    
    public static final String NAME = "取正切值";
    
    public static final String NOTE = "@Tan(指标值)";
    
    public Tan(Object value) {
       super(value);
    }
   
    public Object execute() {
      if ( fieldvalue instanceof Number ) {
           return new Double( Math.tan( doubleValue(fieldvalue) )   );
      } 
      return fieldvalue;   
    }
    


}
