/*
 * Rounds a numeric argument down to a whole Double, so -2.5 gives -3.0 and 7 gives 7.0; other
 * values come back as given.
 */
package com.galdario.bsh.imp.math;

public class BkIFloor extends BkIMathFormula {

	public static final String NAME="向下舍入";
	public static final String NOTE="@BkIFloor(指标值)";
	public BkIFloor(Object  fieldvalue)
	{
		super(fieldvalue);
	}
	@Override
	public Object execute() {
		  if (fieldvalue instanceof Number)
		  {
		    return new Double(Math.floor(doubleValue(fieldvalue)));
		  }

		    return super.fieldvalue;
		  
		
	}

}
