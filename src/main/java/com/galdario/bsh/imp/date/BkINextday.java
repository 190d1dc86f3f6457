/*
 * Moves a date one day forward through DateFactory.nextDay. A String in fieldvalue is first parsed
 * by DateFactory.parseDate and stored back, so later calls reuse the Date. A value that fails to
 * parse, or is neither String nor Date, is returned unchanged.
 */
package com.galdario.bsh.imp.date;

import com.galdario.bsh.util.DateFactory;

import java.text.ParseException;
import java.util.Date;

/**
 * 获取指定时间的下一天
 * 
 */
public class BkINextday extends DateFormula {
	
	public static final String NAME = "获取指定时间的下一天的天数";

	public static final String NOTE = "@BkINextday()";
	
	public BkINextday() {
		super(new Date());
	}
	/** 构造方法
	 * @param value
	 */
	public BkINextday(Object value) {
		super(value);
	}
	
	/**
	 * 返回下一天  <br/>
	 * 在字符串情况下，先解析为日期
	 * @return
	 */
	@Override
	public Object execute() {
		if(fieldvalue instanceof String){
			try {
				// On failure fieldvalue keeps the original String, which the check below then
				// returns as is.
				fieldvalue =DateFactory.getInstance().parseDate((String)fieldvalue);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		if(fieldvalue instanceof Date || fieldvalue instanceof java.sql.Date)
			return DateFactory.getInstance().nextDay((Date)fieldvalue);
		else
			return fieldvalue;
	}
}
