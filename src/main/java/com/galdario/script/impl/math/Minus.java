/*
 * Subtracts the second argument from the first in BigDecimal, converting each operand according to
 * its number type; a side that is null or not a number counts as zero.
 */
package com.galdario.script.impl.math;

import java.math.BigDecimal;

/**
 *  减法运算,参数 @Minus(指标值,指标值)
 */
public class Minus extends MathFormula {

    public static final String NAME     = "减法运算";
    public static final String NOTE     = "@Minus(指标值,指标值)";

    /**
     * The subtrahend is kept as given and converted only in execute.
     */
    private Object             addValue = null;
    public Minus( Object value  ,Object value2  ) {
      super(value);
      addValue = value2;
      
    }
    
    public Object execute() {

      BigDecimal lValue = new BigDecimal("0");

      BigDecimal rValue = new BigDecimal("0");
      

      if (isNumber(fieldvalue)) {
         // An unlisted Number type, such as AtomicInteger, makes getNumberType throw here.
         switch (getNumberType(fieldvalue)) {
         case MathFormula.TYPE_INT:
              lValue = new BigDecimal( Integer.toString( intValue(fieldvalue) ));
              break;
         case MathFormula.TYPE_LONG:
              lValue = new BigDecimal( Long.toString( longValue(fieldvalue) ));
              break;
         case MathFormula.TYPE_DOUBLE:
              // Double.toString keeps the short decimal form, so subtracting 0.3 from 1 gives
              // exactly 0.7.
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
      // Example: Minus(5, 2.5) gives 2.5 and Minus(null, 3) gives -3; the scale of the result is
      // the larger of the two operand scales.
      return lValue.subtract(rValue);
    }
    


}
