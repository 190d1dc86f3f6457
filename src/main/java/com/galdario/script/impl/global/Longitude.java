package com.galdario.script.impl.global;

import com.galdario.script.Formula;

import java.text.DecimalFormat;

/**
 * 经度校验，数值格式为 度.分秒（如 DDD.MMSSS）。

语法格式
Longitude(指标字段)

示    例
@Longitude(FJJD)
 * 
 *
 */
public class Longitude extends Formula {

	public final static String NAME = "经度校验";
	public final static String NOTE = "@Longitude(指标名)";
	public Object value = null;

	/*
	 * 功能与限制: 判断经度合法性，经度由度分秒组成，度在72－136之间，分在0－59之间，秒在0－599之间。
	 */
	public Longitude(Object val) {
		this.value = val;
	}

	/**
	 * 函数执行方法
	 */
	public Object execute() {
		if(value==null){
			return false;
		}else if (value instanceof Number) {
			Double dfm = ((Number)value).doubleValue();
			DecimalFormat df = new DecimalFormat("0.00000");
			String dfms = df.format(dfm);//转化成String型数字
			// The format always yields five decimals, so the dot sits six places from the end. For
			// 116.30123, "116.30123" has length 9 and dot 3: degrees "116", minutes "30", seconds
			// "123".
			int dot = dfms.length() - 6;//小数点位置（固定保留5位小数）
			String ds = dfms.substring(0, dot);//经过截取后得到要验证的度部分
			int d = Integer.parseInt(ds);//将指定的 String 参数转换成带符号的十进制 int
			if(d < 72 || d > 136) {
				return false;
			}			
			String fs = dfms.substring(dot + 1, dot + 3);//经过截取后得到要验证的分部分
			int f = Integer.parseInt(fs);//将指定的 String 参数转换成带符号的十进制 int
			if(f < 0 || f > 59) {
				return false;
			}
			String ms = dfms.substring(dot + 3, dot + 6);//经过截取后得到要验证的秒部分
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
