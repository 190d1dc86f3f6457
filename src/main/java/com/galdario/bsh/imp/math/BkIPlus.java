/*
 * Adds its arguments as BigDecimal, counting non-numeric values as 0.
 */
package com.galdario.bsh.imp.math;

import java.math.BigDecimal;

public class BkIPlus extends  BkIMathFormula {

	public static final String NAME="加法运算";
	public static final String NOTE="@BkIPlus(指标值,指标值)";
	private Object addValue=null;
	/**
	 * A plain two-argument call picks this constructor, not the varargs one.
	 */
	public BkIPlus(Object value1,Object value2)
	{
		super(value1);
		this.addValue=value2;
	}
	/**
	 * With two arguments neither field is set, so the sum is 0.
	 */
	public BkIPlus(Object... value)
	{
		super(value);
	}
	@Override
	public Object execute() {
		BigDecimal  value1=new BigDecimal("0");
		BigDecimal  value2=new BigDecimal("0");
		
		if(multiFieldValue!=null)
		{
			int size=multiFieldValue.length;
			for(int i=0;i< size;i++ )
			{
				 value2=getNumberValue(multiFieldValue[i]);
				value1=value1.add(value2);
				value2=new BigDecimal("0");
			}
		}else
		{
		  value1=getNumberValue(fieldvalue);
		  value2=getNumberValue(addValue);
		}
		return value1.add(value2);
		
	}

}
