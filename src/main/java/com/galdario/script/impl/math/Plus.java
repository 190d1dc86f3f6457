/*
 * Adds its arguments as BigDecimal through getNumberValue, so null and non-numbers count as zero.
 * The two-value form sums fieldvalue and addValue, and three or more values are summed by looping
 * over multiFieldValue.
 */
package com.galdario.script.impl.math;

import java.math.BigDecimal;

/**
  @Plus(Value1,VAlue2...)
  将参数转化为数字，并做累加运算
*/

public class Plus extends MathFormula {


    public static final String NAME = "加法运算";
    
    public static final String NOTE = "@Plus(指标值,指标值)";

    private Object addValue = null;
    /**
    * Constructor
    */
    public Plus( Object value,Object value2 ) {
      // A call with exactly two values picks this constructor over the varargs one, because fixed
      // arity is tried first.
      super(value);
      this.addValue = value2;
    }

    /**
     * Two varargs values leave multiFieldValue null and fieldvalue unset, so the sum is zero.
     */
    public Plus(Object ... value) {
      super(value);
    }

    @Override
    public Object execute() {
       BigDecimal lValue = new BigDecimal("0");
       BigDecimal rValue = new BigDecimal("0");
      /**
        count = count + fieldvalue
      */
        if ( multiFieldValue != null ) {
          for (int i=0;i<multiFieldValue.length;i++) {
             rValue = getNumberValue(multiFieldValue[i]);
             lValue = lValue.add(rValue);
             rValue = new BigDecimal("0");       
          }      
        } else {
              // This branch also serves a single vararg, where addValue stays null, so Plus(5)
              // gives 5.
              lValue = getNumberValue(fieldvalue);
              rValue = getNumberValue(this.addValue);
        }
        return lValue.add(rValue);
    }


}
