package com.galdario.script.impl.math;

import java.math.BigDecimal;

/**
 * divide value
 */
public class Divide extends MathFormula {

    public static final String NAME     = "除法运算";
    public static final String NOTE     = "@Divide(指标值,指标值,精确的小数位)";

    private Object             addValue = null;
    /**
     * A scale of 0 means exact division, not rounding to whole numbers.
     */
    private int scale = 0;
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

      BigDecimal lValue = new BigDecimal("0");

      // The divisor defaults to one, so a non-numeric divisor leaves the dividend unchanged, while
      // a non-numeric dividend gives zero.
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
      if ( scale == 0 ) {
         // Exact division throws ArithmeticException for a non-terminating quotient such as 1/3,
         // and any division by zero throws.
         return lValue.divide(rValue);
      } else {
         // HALF_UP rounding at the given scale, for example 1/3 with scale 2 gives 0.33.
         return lValue.divide(rValue,scale ,BigDecimal.ROUND_HALF_UP);
      }     
    }
    


}
