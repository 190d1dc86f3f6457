/*
 * Returns today's date as text from DateFactory.formatDate. The constructor fixes funcExcute to
 * "IMMEDIATE" and funcType to "CAL", and the overridden getters return these values.
 */
package com.galdario.bsh.imp.date;

import com.galdario.bsh.Formula;
import com.galdario.bsh.util.DateFactory;

import java.util.Date;

public class BkIToday extends Formula {
	
	public static final String NAME = "获取当前日期";

	public static final String DESC = "返回格式为#yyyy-MM-dd#的字符串";

	public static final String NOTE = "@BkIToday()";
	
	public final String funcExcute;
	
	public final String funcType;  
	/**
	 * 构造方法
	 */
	public BkIToday(){
		this.funcExcute ="IMMEDIATE"; 
		this.funcType ="CAL";
	}

	@Override
	public String getFuncType() {
		return funcType;
	}

	/**
	 * 获取当前日期
	 */
	@Override
	public Object execute() {
		return DateFactory.getInstance().formatDate(new Date());
	}

	@Override
	public String getFuncExcute() {
		return funcExcute;
	}
}
