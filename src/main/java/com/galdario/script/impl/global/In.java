/*
 * Checks that every item of a comma-separated value appears in a comma-separated list. Numbers are
 * first turned into text, and then both strings are split. The result is true only if each value
 * item exactly equals some list item. A null or empty list, a null value, or any other type gives
 * false.
 */
package com.galdario.script.impl.global;

import com.galdario.script.Formula;

/**
 * 公式函数：@In(指标名,字符串数值)
 * 说明：判断指标的值是否在序列值中
 * 示例：@In(aa,saa：bb：cc)
 * 
 */
public class In extends Formula{
	
	/**
	 * 函数名称 
	 */
	public final static String NAME = "判断指标的值是否在序列值中";
	
	/**
	 * 函数提示信息 
	 */
	public final static String NOTE = "@In(指标名,序列值)";
	
	/**
	 * 环境变量
	 */
	private Object value = null;
	private String strarray = "";
	/**
	 * @param val1 :值
	 * @param val2 ：序列值
	 */
	public In(Object val1,String val2){
		this.value = val1;
		this.strarray = val2;
	}
	/**
	 * 函数执行方法
	 */
	@Override
	public Object execute(){
		boolean flag = false;
		if(strarray == null || "".equals(strarray)){
			return false;
		}
		if(value == null ){
			return false;
		}
		// Entries are not trimmed, so the list "a, b" holds " b", and the value "b" will not match
		// it.
		String[] array = strarray.split(",");//分割值
		if(value instanceof Number){
			value = String.valueOf(value);
		}
		if(value instanceof String){
			String valueStr = (String)value;
			if(valueStr == null){
				return false;
			}
			String[] valueArray = valueStr.split(",");
			//解决多选问题，将被选中的项逐个进行判断
			for(int x=0;x<valueArray.length;x++){
				// The flag is reset for each item, and the first unmatched item ends the loop with
				// false. For example "a,b" against "a,b,c" gives true, while "a,d" stops at "d".
				flag = false;
				for (int i = 0; i < array.length; i++) {
					if(array[i].equals(valueArray[x])){
						flag = true;
						break;
					}
				}
				//若有一项不在序列值中则直接返回
				if(flag == false){
					break;
				}
			}
			return flag;
		}else{
			return flag;
		}
	}
}
