/*
 * Divides the first argument by the second as BigDecimal, optionally rounding to a given number of
 * decimal places.
 */
package com.galdario.bsh.imp.math;

import java.math.BigDecimal;

public class BkIDivide extends BkIMathFormula {

	public static final String NAME="除法运算";
	public static final String NOTE="@BkIDivide(指标值,指标值,精确的小数位)";
	private Object addValue=null;
	private int scale=0;
	
	public BkIDivide(Object value1,Object value2)
	{
		super(value1);
		this.addValue=value2;
	}
	public BkIDivide(Object value1,Object value2,int  scalevalue)
	{
		super(value1);
		this.addValue=value2;
		this.scale=scalevalue;
	}
	
	@Override
	public Object execute() {
		// The starting values 0 and 1 mean a non-numeric dividend gives 0 and a non-numeric
		// divisor leaves the dividend unchanged.
		BigDecimal  value1=new BigDecimal("0");
		BigDecimal  value2=new BigDecimal("1");
		if (isNumber(super.fieldvalue))
		 {
		   int nt = getNumberType(super.fieldvalue);
		   switch (nt)
		   {
		     case 1:
		    value1 = new BigDecimal(Integer.toString(intValue(fieldvalue)));
		       break;
		     case 2:
		    value1 = new BigDecimal(Long.toString(longValue(fieldvalue)));
		       break;
		     case 3:
		    // Going through Double.toString keeps 0.1 as 0.1 instead of its full binary expansion.
		    value1 = new BigDecimal(Double.toString(doubleValue(fieldvalue)));
		       break;
		     case 4:
		    value1 = toBigDecimal(fieldvalue);
		       break;
		   }

		 }

		if (isNumber(addValue))
		 {
		   int nt = getNumberType(addValue);
		   switch (nt)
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

		 }
		 // A scale of 0 means exact division, which throws ArithmeticException when the quotient
		 // does not terminate, such as 1 divided by 3; a zero divisor throws in both branches.
		 if(scale==0)
		 {
			 return  value1.divide(value2);
		 }
		 else
		 {
			 // Rounds half up: 2 divided by 3 with scale 2 gives 0.67.
			 return  value1.divide(value2,scale,BigDecimal.ROUND_HALF_UP);
		 }
	}

}
