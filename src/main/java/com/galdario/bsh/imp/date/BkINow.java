/*
 * Returns the current time as text, formatted with the SimpleDateFormat from
 * DateFactory.getStandFormat. The constructor fixes funcExcute to "IMMEDIATE" and funcType to
 * "CAL", and the overridden getters return these two values.
 */
package com.galdario.bsh.imp.date;

import com.galdario.bsh.Formula;
import com.galdario.bsh.util.DateFactory;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BkINow extends Formula {
	public static final String NAME = "获取当前时间";

	public static final String DESC = "返回格式为#yyyy-MM-dd HH:mm:ss.f#的字符串";

	public static final String NOTE = "@BkINow()";
	
	public final String funcExcute;
	
	public final String funcType;  
	/**
	 * 构造方法
	 */
	public BkINow(){
		this.funcExcute ="IMMEDIATE"; 
		this.funcType ="CAL";
	}
	
	@Override
	public String getFuncType() {
		return funcType;
	}

	/**
	 * 获取当前时间
	 */
	@Override
	public Object execute() {
		// The return value of getInstance is not used; the call only runs before the static format
		// is fetched.
		DateFactory.getInstance();
		SimpleDateFormat df =DateFactory.getStandFormat();
		return df.format(new Date());
	}

	@Override
	public String getFuncExcute() {
		return funcExcute;
	}
}
