/*
 * Moves a date one year back through DateFactory.preYear. A String in fieldvalue is parsed by
 * DateFactory.parseDate and written back before the type check. Unparsable text, null and other
 * types are returned unchanged.
 */
package com.galdario.bsh.imp.date;

import com.galdario.bsh.util.DateFactory;

import java.text.ParseException;
import java.util.Date;

/** 获取指定时间的上一个年
 *
 */
public class BkIPreyear extends DateFormula {
	
	public static final String NAME = "获取指定时间的上一年年份";

	public static final String NOTE = "@BkIPreyear(yyyy-mm-dd)";
	
	public BkIPreyear(){
		super(new Date());
	}
	
	/**
	 * 构造方法
	 * @param value
	 */
	public BkIPreyear(Object value) {
		super(value);
	}
	
	@Override
	public Object execute() {
		if(fieldvalue instanceof String){
			try {
				// On ParseException only a trace is printed, and the original text is returned
				// below.
				fieldvalue =DateFactory.getInstance().parseDate((String)fieldvalue);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		if(fieldvalue instanceof Date || fieldvalue instanceof java.sql.Date)
			return DateFactory.getInstance().preYear((Date)fieldvalue);
		else
			return fieldvalue;
	}

}
