/*
 * Checks a latitude in whole degrees from 16 to 54. A Number is truncated with intValue and
 * range-checked. A String is trimmed and must match a two-digit pattern. Null and other types give
 * false.
 */
package com.galdario.script.impl.global;

import com.galdario.script.Formula;

/**
 * 函数描述：Lat(指标名)
 * 
 * 
 */
public class Lat extends Formula {
	
	public final static String NAME = "判断纬度16-54";
	
	public final static String NOTE = "@Lat()";

	
	/**
	 * 环境变量
	 */
	private Object dataValue;

	/**
	 * @param dataValue
	 */
	public Lat(Object dataValue) {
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
			// Truncation means 54.9 becomes 54 and passes, while 15.9 becomes 15 and fails.
			int value = ((Number)dataValue).intValue();
			if( value >= 16 && value <=54)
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
			// The String path takes only whole numbers, so "16.5" fails even though the Number
			// 16.5 passes.
			String patter = "1[6-9]|[2-4][0-9]|5[0-4]";// 正则表达式
			return text.trim().matches(patter);
		}
		else
		{
			return false;
		}
			

	}
}
