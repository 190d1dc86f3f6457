/*
 * Multiplies two arguments in BigDecimal, converting each according to its number type; a left
 * side that is null or not a number counts as zero, and such a right side counts as one.
 */
package com.galdario.script.impl.math;

import java.math.BigDecimal;

/**
 * multiply value
 */
public class Multiply extends MathFormula {

    public static final String NAME     = "乘法运算";
    public static final String NOTE     = "@Multiply(指标值,指标值)";

    /**
     * The second factor is kept as given and converted only in execute.
     */
    private Object             addValue = null;
    public Multiply( Object value  ,Object value2  ) {
      super(value);
      addValue = value2;
      
    }
    
    public Object execute() {

      BigDecimal lValue = new BigDecimal("0");

      // Because the right side starts at one, Multiply(4, null) returns 4, while Multiply(null, 4)
      // returns 0 because the left side starts at zero.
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
              // Double.toString keeps the short decimal form, so 0.1 times 3 gives exactly 0.3.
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
      // The operand scales add, so 1.5 times 2 gives 3.0 and 0.25 times 0.5 gives 0.125.
      return lValue.multiply(rValue);
    }
 


}
