/*
 * Subtracts the second argument from the first as BigDecimal, converting each one the way
 * getNumberValue does, so a non-numeric or null operand counts as 0.
 */
package com.galdario.bsh.imp.math;

import java.math.BigDecimal;

public class BkIMinus extends BkIMathFormula {

	public static final String NAME="减法运算";
	public static final String NOTE="@BkIMinus(指标值,指标值)";
	private Object addValue=null;
	public BkIMinus(Object value1,Object value2)
	{
		super(value1);
		this.addValue=value2;
	}
	@Override
	public Object execute() {
		// Both start at zero, so BkIMinus(null, 4) gives -4 and BkIMinus(5, 2.5) gives 2.5.
		BigDecimal  value1=new BigDecimal("0");
		BigDecimal  value2=new BigDecimal("0");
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
		// The result takes the larger scale of the two operands, so 5 minus 2.0 gives 3.0.
		return value1.subtract(value2);
		
	}

}
