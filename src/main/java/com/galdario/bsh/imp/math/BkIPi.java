/*
 * Multiplies a numeric argument by the stored Pi constant and returns a Double; the no-argument
 * constructor sets 1, so it yields Pi itself.
 */
package com.galdario.bsh.imp.math;

public class BkIPi  extends BkIMathFormula {

	public static final String NAME="取绝对值";
	public static final String NOTE="@BkIPi(指标值)";
    private static Double Pi =new Double(3.1415926535897931D);
	public BkIPi(Object  fieldvalue)
	{
		super(fieldvalue);
	}
	
	public BkIPi()
	{
		super(1);
	}

	@Override
	public Object execute() {
		 if (fieldvalue instanceof Number)
		 {
		   // For example, BkIPi(2) returns 6.283185307179586.
		   return new Double(doubleValue(fieldvalue) * Pi.doubleValue());
		 }

		   return super.fieldvalue;
		 
		
	}
}
