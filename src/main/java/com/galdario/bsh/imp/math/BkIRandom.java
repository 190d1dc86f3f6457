/*
 * Returns a fresh Math.random value in [0, 1) whenever the argument is a Number, ignoring its
 * size; the no-argument form sets 10, and non-numbers pass through.
 */
package com.galdario.bsh.imp.math;

public class BkIRandom extends BkIMathFormula {

	public static final String NAME="取随机数";
	public static final String NOTE="@BkIRandom(指标值)";
	public BkIRandom(Object  fieldvalue)
	{
		super(fieldvalue);
	}
	public BkIRandom()
	{
		super(10);
	}
	
	@Override
	public Object execute() {
		 if (fieldvalue instanceof Number)
		 {
		   return new Double(Math.random());
		 }

		   return super.fieldvalue;
		 
		
	}

}
