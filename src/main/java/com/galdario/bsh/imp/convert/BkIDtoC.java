/*
 * Renders a value as a yyyy-MM-dd string. A Date is formatted directly; any other value is trimmed
 * and parsed by MetaUtil.CovertStringToDate, then formatted. Null, empty or "null" input returns
 * null.
 */
package com.galdario.bsh.imp.convert;

import com.galdario.bsh.Formula;
import com.galdario.exceltodb.util.MetaUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期转字符串函数
 * <p/>
 * 
 * <p/>
 * 
 */
public class BkIDtoC extends Formula {

	public static final String NAME = "日期转字符串";
	public static final String NOTE = "@BkIDtoC(日期)";

	public Object value =null;
	
	@Override
	public Object execute() {
		if(value==null||"".equals(value.toString().trim())||"null".equalsIgnoreCase(value.toString().trim()))
			return null;
		// A new SimpleDateFormat is built on each call because instances of that class hold
		// mutable parsing state.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		if(value instanceof Date){
			return format.format(value);
		}else
			try {
				return format.format(MetaUtil.CovertStringToDate(value.toString().trim()));
			} catch (ParseException e) {
				// A parse failure prints its trace and falls through to return null.
				e.printStackTrace();
			}
		return null;
	}
	/**
	 * 构造方法
	 * @param value
	 */
	public BkIDtoC(Object value){
		this.value =value;
	}
}
