/*
 * Returns the square root of a numeric argument as a Double, with negatives giving NaN; other
 * values, including null, pass through.
 */
package com.galdario.bsh.imp.math;

public class BkISqrt extends BkIMathFormula {

	public static final String NAME="取平方根";
	public static final String NOTE="@BkISqrt(指标值)";
	public BkISqrt(Object  fieldvalue)
	{
		super(fieldvalue);
	}
	@Override
	public Object execute() {
		if (fieldvalue instanceof Number)
		 {
		   return new Double(Math.sqrt(doubleValue(fieldvalue)));
		 }

		   return super.fieldvalue;
		 
		
	}

}
