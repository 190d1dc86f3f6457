/*
 * Returns toString of the value, or null for null, an empty string or "null" in any case. Only the
 * "null" test trims, so "  " comes back unchanged.
 */
package com.galdario.bsh.imp.convert;

import com.galdario.bsh.Formula;

/**
 * 数值型转字符串
 * <p/>
 * 
 * <p/>
 * 
 */
public class BkIItoC extends Formula {

	public static final String NAME = "数值转字符串";
	public static final String NOTE = "@BkIItoC(数值表达式)";

	public Object value =null;
	
	@Override
	public Object execute() {
		return  (value ==null ||"".equals(value.toString()) || "null".equalsIgnoreCase(value.toString().trim()))?null:value.toString();
	}
	/**
	 * 构造方法
	 * @param value
	 */
	public BkIItoC(Object value){
		this.value =value;
	}

}
