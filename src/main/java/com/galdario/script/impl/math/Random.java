/*
 * Returns a new Math.random() Double in [0.0, 1.0) whenever its argument is a Number, whatever
 * that number's value; the no-argument constructor stores 10, and non-numbers come back unchanged.
 */
package com.galdario.script.impl.math;

/**
取随机数,参数 @Random(指标值)
*/
public class Random extends MathFormula {

    
    public static final String NAME = "取随机数";
    
    public static final String NOTE = "@Random(指标值)";
    
    public Random(Object value) {
       super(value);
    }

    public Random() {
       super(Integer.valueOf(10));
    }

    public Object execute() {
      if ( fieldvalue instanceof Number ) {
          return new Double(Math.random()); 
      } 
      return fieldvalue;   
    }
    


}
