/*
 * Returns the cosine, in radians, of a numeric argument as a Double; any other value, including
 * null, is returned as given.
 */
package com.galdario.bsh.imp.math;

public class BkICos extends BkIMathFormula {

	public static final String NAME="取余弦值";
	public static final String NOTE="@BkICos(指标值)";
	public BkICos(Object  fieldvalue)
	{
		super(fieldvalue);
	}
	@Override
	public Object execute() {
		 if (fieldvalue instanceof Number)
		 {
		   return new Double(Math.cos(doubleValue(fieldvalue)));
		 }

		   return super.fieldvalue;
		 
		
	}

}
