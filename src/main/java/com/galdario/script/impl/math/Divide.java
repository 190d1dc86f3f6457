/*
 * Divides the first argument by the second in BigDecimal. Each operand is converted according to
 * its number type, and the quotient is then rounded either to a fixed number of decimal places or,
 * with two arguments, to 16 significant digits.
 */
package com.galdario.script.impl.math;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * divide value
 */
public class Divide extends MathFormula {

    public static final String NAME     = "除法运算";
    public static final String NOTE     = "@Divide(指标值,指标值,精确的小数位)";

    /**
     * The divisor is kept as given and converted only in execute.
     */
    private Object             addValue = null;
    /**
     * Decimal places of the quotient, rounded HALF_UP; null (two arguments) rounds to 16 digits.
     */
    private Integer scale = null;
    public Divide( Object value  ,Object value2  ) {
      super(value);
      addValue = value2;
      
    }
    public Divide( Object value  ,Object value2  ,int scale ) {
      super(value);
      addValue = value2;
      this.scale = scale;
    }
    
    public Object execute() {

      // A dividend that is null or not a number stays zero, so the result is zero unless the
      // divisor is zero.
      BigDecimal lValue = new BigDecimal("0");

      // A divisor that is null or not a number stays one, so Divide(7, null) gives 7.
      BigDecimal rValue = new BigDecimal("1");

      if (isNumber(fieldvalue)) {
         switch (getNumberType(fieldvalue)) {
         case MathFormula.TYPE_INT:
              lValue = new BigDecimal( Integer.toString( intValue(fieldvalue) ));
              break;
         case MathFormula.TYPE_LONG:
              lValue = new BigDecimal( Long.toString( longValue(fieldvalue) ));
              break;
         case MathFormula.TYPE_DOUBLE:
              // Double.toString keeps the short decimal form, so 0.1 becomes exactly 0.1 rather
              // than its binary expansion.
              lValue = new BigDecimal( Double.toString( doubleValue(fieldvalue) ));
              break;
         case MathFormula.TYPE_BIG: 
              lValue = toBigDecimal(fieldvalue);
         }
         
       }
       
      if (isNumber(addValue)) {
         switch (getNumberType(addValue)) {
         case MathFormula.TYPE_INT:
              rValue = new BigDecimal( Integer.toString( intValue(addValue) ));
              break;
         case MathFormula.TYPE_LONG:
              rValue = new BigDecimal( Long.toString( longValue(addValue) ));
              break;
         case MathFormula.TYPE_DOUBLE:
              rValue = new BigDecimal( Double.toString( doubleValue(addValue) ));
              break;
         case MathFormula.TYPE_BIG: 
              rValue = toBigDecimal(addValue);
         }
         
      } 
      if ( scale == null ) {
         // Rounded to 16 significant digits, so 10/3 gives 3.333333333333333 and 10/4 still 2.5;
         // any division by zero throws.
         return lValue.divide(rValue, MathContext.DECIMAL64);
      } else {
         // Example: Divide(7, 2, 0) gives 4 because 3.5 rounds half up, and Divide(10, 3, 2) gives
         // 3.33; a zero divisor throws ArithmeticException.
         return lValue.divide(rValue,scale ,BigDecimal.ROUND_HALF_UP);
      }     
    }
    


}
