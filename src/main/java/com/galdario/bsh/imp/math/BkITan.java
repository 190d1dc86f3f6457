/*
 * Returns the tangent of a numeric argument, read as radians, as a Double; any other value,
 * including null, is returned unchanged.
 */
package com.galdario.bsh.imp.math;

public class BkITan extends BkIMathFormula {

	public static final String NAME="取正切值";
	public static final String NOTE="@BkITan(指标值)";
	public BkITan(Object  fieldvalue)
	{
		super(fieldvalue);
	}
	@Override
	public Object execute() {
		if (fieldvalue instanceof Number)
		 {
		   return new Double(Math.tan(doubleValue(fieldvalue)));
		 }

		   return super.fieldvalue;
		 
		
	}

}
