/*
 * Returns the base-10 logarithm of a numeric argument as a Double; other values, including null,
 * are returned as given.
 */
package com.galdario.bsh.imp.math;

public class BkILog10 extends BkIMathFormula {

    public static final String NAME="计算以10为底的对数";
	public static final String NOTE="@BkILog10(指标值)";
	public BkILog10(Object  fieldvalue)
	{
		super(fieldvalue);
	}
	@Override
	public Object execute() {
		if (fieldvalue instanceof Number)
		 {
		   // A ratio of natural logs can be off by one ulp: 1000 gives 2.9999999999999996.
		   return new Double(Math.log(doubleValue(fieldvalue)) / Math.log(10.0D));
		 }

		   return super.fieldvalue;
		 
		
	}

}
