/*
 * Returns e raised to a number argument as a Double, so Exp(1) gives about 2.718 and very large
 * inputs give Infinity; non-numbers come back unchanged.
 */
package com.galdario.script.impl.math;

/**
取指数值,参数 @Exp(指标值)
*/
public class Exp extends MathFormula {

    
    public static final String NAME = "取指数值";
    
    public static final String NOTE = "@Exp(指标值)";
    
    public Exp(Object value) {
       super(value);
    }
   
    public Object execute() {
      if ( fieldvalue instanceof Number ) {
           return new Double( Math.exp( doubleValue(fieldvalue) ));
      } 
      return fieldvalue;   
    }
    


}
