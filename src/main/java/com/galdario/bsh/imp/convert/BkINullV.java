/*
 * Replaces a null value with a fallback: the replacement given to the two-argument constructor, or
 * else an empty string. Any non-null value, including an empty string, is returned unchanged.
 */
package com.galdario.bsh.imp.convert;

import com.galdario.bsh.Formula;

/**
 * <p/>
 * 空值转换  <p/>
 * EG:@BkINullV(MS1,0)
 * 
 */
public class BkINullV extends Formula {

	public static final String NAME = "空值转换";
	public static final String NOTE = "@BkINullV(字段,转换值)";

	public Object value =null;
	public Object cv =null;
	
	@Override
	public Object execute() {
		if(value ==null)
			return cv!=null?cv:((value instanceof Number)?0:"");
		else
			return value;
	}
	/**
	 * 构造方法
	 * @param value
	 * @param replace
	 */
	public BkINullV(Object value,Object replace){
		this.value =value;
		cv =replace;
	}
	public BkINullV(Object value){
		this.value =value;
	}
}
