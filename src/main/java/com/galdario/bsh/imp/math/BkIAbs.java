/*
 * Returns the absolute value of a numeric argument and returns anything else, including null,
 * unchanged.
 */
package com.galdario.bsh.imp.math;

public class BkIAbs extends BkIMathFormula {

	public static final String NAME="取绝对值";
	public static final String NOTE="@BkIAbs(指标值)";
	public BkIAbs(Object  fieldvalue)
	{
		super(fieldvalue);
	}
	@Override
	public Object execute() {
		 if (isNumber(super.fieldvalue))
		 {
		   // Byte and Short come back as Integer, Float as Double and BigInteger as BigDecimal;
		   // Math.abs(Integer.MIN_VALUE) stays negative.
		   int nt = getNumberType(super.fieldvalue);
		   switch (nt)
		   {
		     case 1:
		       return new Integer(Math.abs(intValue(super.fieldvalue)));
		     case 2:
		       return new Long(Math.abs(longValue(super.fieldvalue)));
		     case 3:
		       return new Double(Math.abs(doubleValue(super.fieldvalue)));
		     case 4:
		       return toBigDecimal(super.fieldvalue).abs();
		     }
		   }

		   return super.fieldvalue;
		
	}

}
