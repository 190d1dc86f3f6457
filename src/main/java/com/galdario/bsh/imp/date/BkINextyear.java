/*
 * Moves a date one year forward through DateFactory.nextYear. A String in fieldvalue is parsed by
 * DateFactory.parseDate and written back to fieldvalue first. Unparsable text, null and other
 * types come back unchanged.
 */
package com.galdario.bsh.imp.date;

import com.galdario.bsh.util.DateFactory;

import java.text.ParseException;
import java.util.Date;

/** 
 * 
 * 获取指定时间的下一年
 * 
 */

public class BkINextyear extends DateFormula {
	
	public static final String NAME = "获取下一年";

	public static final String NOTE = "@BkINextyear(yyyy-mm-dd)";
	
	public BkINextyear() {
		super(new Date());
	}
	
	public BkINextyear(Object value) {
		super(value);
	}

	@Override
	public Object execute() {
		if(fieldvalue instanceof String){
			try {
				// On ParseException only a trace is printed, and the original text falls through
				// to the else branch.
				fieldvalue =DateFactory.getInstance().parseDate((String)fieldvalue);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		if(fieldvalue instanceof Date || fieldvalue instanceof java.sql.Date)
			return DateFactory.getInstance().nextYear((Date)fieldvalue);
		else 
			return fieldvalue;
	}

}
