/*
 * Multiplies two arguments as BigDecimal, converting numbers the same way as getNumberValue.
 */
package com.galdario.bsh.imp.math;

import java.math.BigDecimal;

public class BkIMultiply extends BkIMathFormula {
	
	public static final String NAME="乘法运算";
	public static final String NOTE="@BkIMultiply(指标值,指标值)";
	private Object addValue=null;
	
	public BkIMultiply(Object value1,Object value2)
	{
		super(value1);
		this.addValue=value2;
	}
	@Override
	public Object execute() {
		// The defaults differ: a non-numeric left operand makes the product 0, while a non-numeric
		// right operand multiplies by 1, so BkIMultiply(3, "x") returns 3.
		BigDecimal  value1=new BigDecimal("0");
		BigDecimal  value2=new BigDecimal("1");
		if (isNumber(fieldvalue))
		   switch (getNumberType(fieldvalue))
		   {
		     case 1:
		      value1 = new BigDecimal(Integer.toString(intValue(fieldvalue)));
		       break;
		     case 2:
		      value1 = new BigDecimal(Long.toString(longValue(fieldvalue)));
		       break;
		     case 3:
		      value1 = new BigDecimal(Double.toString(doubleValue(fieldvalue)));
		       break;
		     case 4:
		    value1 = toBigDecimal(fieldvalue);
		       break;
		   }

		if (isNumber(addValue))
		   switch (getNumberType(addValue))
		   {
		     case 1:
		      value2 = new BigDecimal(Integer.toString(intValue(addValue)));
		       break;
		     case 2:
		      value2 = new BigDecimal(Long.toString(longValue(addValue)));
		       break;
		     case 3:
		      value2 = new BigDecimal(Double.toString(doubleValue(addValue)));
		       break;
		     case 4:
		       value2 = toBigDecimal(addValue);
		       break;
		   }

		// The scale of the product is the sum of the operand scales, so 1.5 times 2.0 gives 3.00.
		return  value1.multiply(value2);
	}

}
