/*
 * Gives the number of days in a year named by a yyyy value. execute rewrites the inherited
 * fieldvalue in place. A Number is reduced to its int and parsed, so 2009 becomes 1 January 2009;
 * a String such as "2012" becomes a java.sql.Date. The resulting Date goes to
 * DateFactory.daysInYear, and later calls start from that stored Date.
 */
package com.galdario.bsh.imp.date;

import com.galdario.bsh.util.DateFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BkIDaysyear extends DateFormula {
	
	public static final String NAME = "获取指定年份的天数";

	public static final String NOTE = "@BkIDaysyear(year)";
	
	public BkIDaysyear() {
		super(new Date());
	}
	/**
	 * 构造方法
	 * @param datevalue
	 */
	public BkIDaysyear(Object datevalue) {
		super(datevalue);
	}
	
	@Override
	public Object execute() {
		// A number such as 2009 is read as yyyy. Any Number type is taken as its int value.
		if(fieldvalue instanceof Number){
			fieldvalue =((Number)fieldvalue).intValue();
			SimpleDateFormat sdf =new SimpleDateFormat("yyyy");
			try {
				fieldvalue =sdf.parse(((Number)fieldvalue).toString());
			} catch (ParseException e) {
				// If parsing fails, the trace is printed and the int stays in fieldvalue, so the
				// String branch below skips it.
				e.printStackTrace();
			}
		}
		if(fieldvalue instanceof String){
			try {
				fieldvalue = new java.sql.Date(new SimpleDateFormat("yyyy").parse((String)fieldvalue).getTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		if(fieldvalue instanceof Date || fieldvalue instanceof java.sql.Date)
			return DateFactory.getInstance().daysInYear((Date)fieldvalue);
		else
			return DateFactory.getInstance().hour((Date)fieldvalue);
	}

}
