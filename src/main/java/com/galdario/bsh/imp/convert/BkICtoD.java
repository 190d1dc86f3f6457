/*
 * Turns a field value into a date: null, empty or the text "null" (any case, spaces ignored) gives
 * null, and anything else has its string form parsed by MetaUtil.CovertStringToDate.
 */
package com.galdario.bsh.imp.convert;

import com.galdario.bsh.Formula;
import com.galdario.exceltodb.util.MetaUtil;

import java.text.ParseException;

/**
 * 
 * <p/>
 * 字符串转日期 
 * 
 * <p/>
 * 
 */
public class BkICtoD extends Formula {

	public static final String NAME = "字符串转日期";
	public static final String NOTE = "@BkICtoD(数值表达式)";
	
	public Object value =null;
	
	@Override
	public Object execute() {
		if (value ==null ||"".equals(value.toString().trim())  || "null".equalsIgnoreCase(value.toString().trim()))
			return null;
		try{
			// Only the emptiness test trims the text; the untrimmed string is what gets parsed
			// here.
			return MetaUtil.CovertStringToDate(value.toString());
		}catch(ParseException e){
			// A ParseException prints its trace and falls through to return null, the same result
			// as empty input.
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 构造方法
	 * @param value
	 */
	public BkICtoD(Object value){
		this.value =value;
	}

}
