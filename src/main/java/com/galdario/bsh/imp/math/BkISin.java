/*
 * Returns the sine of a numeric argument, read as radians, as a Double; any other value, including
 * null, is returned unchanged.
 */
package com.galdario.bsh.imp.math;

public class BkISin extends BkIMathFormula {
	public static final String NAME="取正弦值";
	public static final String NOTE="@BkISin(指标值)";
	public BkISin(Object  fieldvalue)
	{
		super(fieldvalue);
	}
	@Override
	public Object execute() {
		 if (fieldvalue instanceof Number)
		 {
		   return new Double(Math.sin(doubleValue(fieldvalue)));
		 }

		   return super.fieldvalue;
		 
		
	}

}
