/*
 * Tests membership in a list. Execute turns the value into text with toString and compares it with
 * each comma-separated entry of the range string. A null value or a null range gives false.
 */
package com.galdario.script.impl.global;

import com.galdario.script.Formula;

/**
 * 功能描述：给定的值，是否在参数中
 * 
 * 函数描述：@DataIn(值,值范围)
 * 
 */
public class DataIn extends Formula {
	
	public final static String NAME = "给定的值，是否在参数中";
	
	public final static String NOTE = "@DataIn(指标名,值范围)";

	/**
	 * 环境变量
	 */
	private String atValue;
	private Object value;

	/**
	 * @param value
	 * @param atValue
	 */
	public DataIn(Object value, String atValue) {
		this.value = value;
		this.atValue = atValue;
	}

	/**
	 * 函数执行方法
	 */
	public Object execute() {

		
		if(this.value != null && this.atValue != null)
		{
			
			String valueString = value.toString();
			String[] atValueArray = this.atValue.split(",");
			
			for(String atValueString: atValueArray)
			{
				// Only the range entries are trimmed. Value 3 against "1, 2, 3" matches the entry
				// " 3", but the value " 3" would not match.
				if(atValueString.trim().equals(valueString))
				{
					return true;
				}
			}
			
			return false;
		}
		else
		{
			return false;
		}
	}
}
