/*
 * Multiplies a number argument by pi and returns a Double; the no-argument constructor stores 1,
 * so it yields pi itself, and non-numbers come back unchanged.
 */
package com.galdario.script.impl.math;

/**
取圆周率的倍数,参数 @Pi(指标值)
*/
public class Pi extends MathFormula {

    
    public static final String NAME = "取绝对值";
    
    public static final String NOTE = "@Pi(指标值)";
    
    private static Double pi = new Double( 3.1415926535897932384626433832795d);
    public Pi(Object value) {
       super(value);
    }

   public Pi() {
       super(Integer.valueOf(1));
    }

    public Object execute() {
      if ( fieldvalue instanceof Number ) {
           return new Double(doubleValue(fieldvalue)  * pi.doubleValue());
      } 
      return fieldvalue;   
    }

}
