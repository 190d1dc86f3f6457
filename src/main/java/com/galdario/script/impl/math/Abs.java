/*
 * Returns the absolute value of a single number argument and keeps its boxed kind as Integer, Long
 * or Double, while BigInteger and BigDecimal both come back as BigDecimal; a non-number, including
 * null, is returned unchanged.
 */
package com.galdario.script.impl.math;

/**
取绝对值,参数 @Abs(指标值)
*/
public class Abs extends MathFormula {

    
    public static final String NAME = "取绝对值";
    
    public static final String NOTE = "@Abs(指标值)";
    
    public Abs(Object value) {
       super(value);
    }
   
    public Object execute() {
      if ( isNumber(fieldvalue) ) {
      
           // Byte and Short are classed as TYPE_INT and return Integer, and Float is classed as
           // TYPE_DOUBLE and returns Double; Integer.MIN_VALUE stays negative because Math.abs
           // cannot represent its positive.
           switch ( getNumberType(fieldvalue) ) {
           case MathFormula.TYPE_INT:
                    return new Integer( Math.abs( intValue(fieldvalue) )  );
           case MathFormula.TYPE_LONG:
                    return new Long( Math.abs( longValue(fieldvalue) ) );
           case MathFormula.TYPE_DOUBLE:
                    return new Double( Math.abs( doubleValue(fieldvalue) ) );
           case MathFormula.TYPE_BIG:                    
                    return toBigDecimal(fieldvalue).abs();
           } 
         
      }         
      return fieldvalue;   
    }
    


}
