/*
 * Returns the natural logarithm of a numeric argument as a Double; 0 gives -Infinity and negatives
 * give NaN, while other values pass through.
 */
package com.galdario.bsh.imp.math;

public class BkILog extends BkIMathFormula {

	public static final String NAME="计算参数的自然数对数";
	public static final String NOTE="@BkILog(指标值)";
	public BkILog(Object  fieldvalue)
	{
		super(fieldvalue);
	}
	@Override
	public Object execute() {
		 if (fieldvalue instanceof Number)
		 {
		   return new Double(Math.log(doubleValue(fieldvalue)));
		 }

		   return super.fieldvalue;
		 
		
	}

}
