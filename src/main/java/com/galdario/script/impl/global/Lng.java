/*
 * Checks a longitude in whole degrees from 72 to 136. A Number is truncated with intValue and
 * range-checked. A String is trimmed and must match the pattern. Null and other types give false.
 */
package com.galdario.script.impl.global;

import com.galdario.script.Formula;

/**
 * 函数描述：Lng(指标名)
 * 
 * 
 */
public class Lng extends Formula {
	
	public final static String NAME = "判断经度72-136";
	
	public final static String NOTE = "@Lng()";
	
	/**
	 * 环境变量
	 */
	private Object dataValue;

	/**
	 * @param dataValue
	 */
	public Lng(Object dataValue) {
		this.dataValue = dataValue;
	}
	
	/**
	 * 函数执行方法
	 */
	public Object execute()
	{
		
		if(dataValue == null)
		{
			return false;
		}
		else if(dataValue instanceof Number )
		{
			// For example 136.8 truncates to 136 and passes, while 71.9 truncates to 71 and fails.
			int value = ((Number)dataValue).intValue();
			if( value >= 72 && value <=136)
			{
				return true;
				
			}
			else
			{
				return false;
			}
		}
		else if (dataValue instanceof String )
		{
			String text = (String)dataValue;
			// The alternatives cover 72–79, 80–99, 100–129 and 130–136. "137" and "072" fail, as
			// does any decimal text.
			String patter = "7[2-9]|[8-9][0-9]|1[0-2][0-9]|13[0-6]";// 正则表达式
			return text.trim().matches(patter);
		}
		else
		{
			return false;
		}
			

	}
}
