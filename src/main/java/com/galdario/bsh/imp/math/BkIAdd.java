/*
 * Sums up to seven arguments as BigDecimal. Each constructor chains to the one with one fewer
 * argument and then appends its last value, so the list keeps call order with nulls dropped.
 * execute converts each entry through getNumberValue and adds them up.
 */
package com.galdario.bsh.imp.math;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BkIAdd extends  com.galdario.bsh.imp.math.BkIMathFormula {

	public static final String NAME="加法运算";
	public static final String NOTE="@BkIAdd(指标值,指标值)";
	private Object addValue=null;
	private List<Object> addValueList=new ArrayList<Object>(7);
	
	/**
	 * Null values are skipped, so BkIAdd(null, null) leaves the list empty.
	 */
	private void addToList(List<Object> addValueList,Object value)
	{
		if(value!=null)
		{
		  addValueList.add(value) ;
		}
	}
	public BkIAdd(Object value1,Object value2)
	{
		  super();
		  addToList(addValueList,value1);
		  addToList(addValueList,value2);
	}
	public BkIAdd(Object value1,Object value2,Object value3)
	{
		  this(value1,value2);
		  addToList(addValueList,value3);
	}
	public BkIAdd(Object value1,Object value2,Object value3,Object value4)
	{
		  this(value1,value2,value3);
		   addToList(addValueList,value4);
	}
	public BkIAdd(Object value1,Object value2,Object value3,Object value4,Object value5)
	{
		  this(value1,value2,value3,value4);
		  addToList(addValueList,value5);
	}
	public BkIAdd(Object value1,Object value2,Object value3,Object value4,Object value5,Object value6)
	{
		  this(value1,value2,value3,value4,value5);
		  addToList(addValueList,value6);
	}
	public BkIAdd(Object value1,Object value2,Object value3,Object value4,Object value5,Object value6,Object value7)
	{
		  this(value1,value2,value3,value4,value5,value6);
		  addToList(addValueList,value7);
	}
	
	@Override
	public Object execute() {
		// An empty list yields null rather than zero.
		if(addValueList.size()>=1)
		{
			BigDecimal  value1=new BigDecimal("0");
			BigDecimal value2=new BigDecimal("0");
			Iterator<Object> bit=addValueList.iterator();
			while(bit.hasNext())
			{
				// Non-numeric entries count as 0; for example, 1, "x" and 2.5 sum to 3.5.
				value2=getNumberValue(bit.next());
				value1=value1.add(value2);
				// Resetting value2 to zero makes the closing add(value2) add nothing.
				value2=new BigDecimal("0");
			}
			
			return value1.add(value2) ;
		}else
		{
		  return null; 
		}
	}

}
