package com.galdario.script.impl.global;

import com.galdario.script.Formula;

import java.text.DecimalFormat;

/*
 * 纬度校验，数值格式为 度.分秒（如 DD.MMSSS）。
 * 
 * 
 * 语法格式
 * Latitude(指标字段)
 * 
 * 示    例
 * @Latitude(FJWD)
 * 
 * 
 */
 
public class Latitude extends Formula {

	public final static String NAME = "纬度校验";
	public final static String NOTE = "@Latitude(指标名)";
	public Object value = null;

	/**
	 * @param val
	 * 
	 * 功能与限制: 判断纬度合法性，纬度由度分秒组成，度在16－54之间，分在0－59之间，秒在0－599之间。
	 */

	public Latitude(Object val) {
		this.value = val;
	}

	/**
	 * 函数执行方法
	 */
	public Object execute() {
		if(value==null){
			return false;
		}else if (value instanceof Number) {//如果是数值型
			Double dfm = ((Number)value).doubleValue();
			DecimalFormat df = new DecimalFormat("00.00000");
			// The format always yields five decimals. For 39.12345 it gives "39.12345": degrees
			// "39", minutes "12", seconds "345". Degrees are taken as exactly two digits.
			String dfms = df.format(dfm);//转化成String型数字
			String ds = dfms.substring(0, 2);//经过截取后得到要验证的度部分
			int d = Integer.parseInt(ds);//将指定的 String 参数转换成带符号的十进制 int
			if(d < 16 || d > 54) {
				return false;
			}			
			String fs = dfms.substring(3,5);//经过截取后得到要验证的分部分
			int f = Integer.parseInt(fs);//将指定的 String 参数转换成带符号的十进制 int
			if(f < 0 || f > 59) {
				return false;
			}
			String ms = dfms.substring(5,8);//经过截取后得到要验证的秒部分
			int m = Integer.parseInt(ms);//将指定的 String 参数转换成带符号的十进制 int
			if(m < 0 || m > 599) {
				return false;
			}
		} 
		// Strings are always rejected; only numeric input is checked by the rules above.
		if (value instanceof String) {
			return false;
		}else 
		return true;
	}

}
