/*
 * Right-pads a value with zeros up to pad characters. Numbers and numeric strings are first
 * floored to an int, so "12.7" with pad 5 gives "12000"; other strings and objects keep their
 * text. Null, empty or "null" input gives pad zeros alone. A pad of 0 or less skips padding and
 * returns the plain text or null.
 */
package com.galdario.bsh.imp.convert;

import com.galdario.bsh.Formula;

/**
 * <p/>
 * 后补零函数 <p/>
 * 
 */
public class BkIHpadZ extends Formula {

	public static final String NAME = "后补零";
	public static final String NOTE = "@BkIHpadZ(参数,总数)";

	public Object value =null;
	public int pad =0;
	
	@Override
	public Object execute() {
		if(pad>0){
			String rstr ="";
			int i =0;
			if (value ==null ||"".equals(value.toString()) || "null".equalsIgnoreCase(value.toString().trim()))
				i =0;
			else{
				if(value instanceof String){
					try{
						rstr += (int)(Math.floor(Double.parseDouble(value.toString()))); 
					}
					catch(Exception e){
						rstr +=value.toString();
					}
				}
				else if(value instanceof Number){
					rstr +=(int)(Math.floor(Double.parseDouble(value.toString())));
				}
				else
					rstr =value.toString();
				i =rstr.length();
			}
			// i starts at the text's length, so text already pad characters or longer is left as
			// is: "123456" with pad 3 stays "123456".
			while(i++<pad){
				rstr +="0";
			}
			return rstr;
		}
		else
			return  (value ==null ||"".equals(value.toString()) || "null".equalsIgnoreCase(value.toString().trim()))?null:value.toString();
	}
	/**
	 * 构造方法
	 * @param value
	 * @param pad
	 */
	public BkIHpadZ(Object value,int pad){
		this.value =value;
		this.pad =pad;
	}
}
