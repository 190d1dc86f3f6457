/*
 * Returns e raised to a numeric argument as a Double, so 0 gives 1.0; any other value, including
 * null, is returned as given.
 */
package com.galdario.bsh.imp.math;

public class BkIExp extends BkIMathFormula {

	public static final String NAME="取指数值";
	public static final String NOTE="@BkIExp(指标值)";
	public BkIExp(Object  fieldvalue)
	{
		super(fieldvalue);
	}
	@Override
	public Object execute() {
		 if (fieldvalue instanceof Number)
		 {
		   return new Double(Math.exp(doubleValue(fieldvalue)));
		 }

		   return super.fieldvalue;
		
	}

}
