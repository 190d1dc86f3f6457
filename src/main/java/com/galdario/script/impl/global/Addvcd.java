/*
 * Checks a region-code value. Execute returns true only for a String that is not blank, has at
 * least six characters and does not begin with "00". Any other type, including null, gives false.
 */
package com.galdario.script.impl.global;

import com.galdario.script.Formula;

/**
 * 公式函数：@Addvcd(指标名)
 * 说明：行政区划编码校验
 * 示例：@Addvcd(aa)
 * 
 */
public class Addvcd extends Formula{
	
	/**
	 * 函数名称 
	 */
	public final static String NAME = "行政区划编码校验";
	
	/**
	 * 函数提示信息 
	 */
	public final static String NOTE = "@Addvcd(指标名)";
	
	/**
	 * 环境变量
	 */
	private Object value = null;
	
	/**
	 * @param val
	 */
	public Addvcd(Object val){
		this.value = val;
	}
	/**
	 * 函数执行方法
	 */
	@Override
	public Object execute(){
		boolean flag = false;
		String addvcd = "";
		if(value instanceof String){
			addvcd = (String) value;
			//判断是否为空值
			if(addvcd.trim().equals("")){
				return flag;
			}
			//判断长度是否不小于6
			if(addvcd.length()<6){
				// Length is measured before trimming, so surrounding spaces count toward the six.
				// For example "110101" passes, "1234" fails here, and "001234" fails at the prefix
				// check below.
				return flag;
			}
			//判断前两位是否为00
			if(addvcd.subSequence(0, 2).equals("00")){
				return flag;
			}
			return true;
		}else{
			return flag;
		}
	}
}
