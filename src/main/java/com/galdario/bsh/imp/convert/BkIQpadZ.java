/*
 * Left-pads a value with zeros to at least pad characters. Numbers and numeric strings are floored
 * to an int first, and other text is kept as is. Null, empty or "null" input gives pad zeros, and
 * a pad of 0 or less returns the plain text or null.
 */
package com.galdario.bsh.imp.convert;

import com.galdario.bsh.Formula;

/**
 * <p/>
 * 前补零 <p/>
 * 
 */
public class BkIQpadZ extends Formula {

	public static final String NAME = "前补零";
	public static final String NOTE = "@BkIQpadZ(参数,位数)";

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
				if(value instanceof Number){
					// The digits are built once only to measure their length, then rstr is cleared
					// so the zeros can go in front. 12.7 with pad 5 gives "00012", and a minus
					// sign counts, so -3 with pad 4 gives "00-3".
					rstr +=(int)(Math.floor(Double.parseDouble(value.toString())));
					i =rstr.length();
					rstr ="";
					while(i++<pad){
						rstr +="0";
					}
					rstr +=(int)(Math.floor(Double.parseDouble(value.toString())));
				}else{
					// flag stays true when parsing fails, so the original text goes after the
					// zeros: "abc" with pad 5 gives "00abc".
					boolean flag =true;
					try{
						rstr +=(int)(Math.floor(Double.parseDouble(value.toString()))); 
						flag =false;
					}catch(Exception e){
						rstr =value.toString();
					}
					i =rstr.length();
					rstr ="";
					while(i++<pad){
						rstr +="0";
					}
					rstr +=flag?value.toString():(int)(Math.floor(Double.parseDouble(value.toString())));
				}
				return rstr;
			}
			// Reached only for empty input, where the result is pad zeros, such as "000" for pad
			// 3.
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
	public BkIQpadZ(Object value,int pad){
		this.value =value;
		this.pad =pad;
	}
}
