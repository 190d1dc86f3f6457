/*
 * Turns a yyyy number or string into a date and passes it to DateFactory's daysInYear, while a
 * Date input goes straight through. The conversion replaces fieldvalue, so repeated calls reuse
 * the converted date.
 */
package com.galdario.script.impl.date;

import com.galdario.script.util.DateFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *@function 获取指定年份的天数
 *
 */
public class Daysyear extends DateFormula{
	public final static String NAME="获取指定年份的天数";
    
    public final static String NOTE="@Daysyear(year)";
	
    public Daysyear(){
    	super(new Date());
    }
    
    public Daysyear(Object datevalue)
    {
        super(datevalue);
    }
    
	@Override
	public Object execute() {
		// Numbers are truncated to an Integer, so 2009.5 becomes 2009 and parses as the first day
		// of that year at midnight. If parsing fails, the trace is printed and fieldvalue stays
		// that Integer.
		if (fieldvalue instanceof Number) {
			fieldvalue = Integer.valueOf(((Number) fieldvalue).intValue());
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
			try {
				fieldvalue = sdf.parse(((Number) fieldvalue).toString());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// Strings are parsed with the same yyyy pattern and wrapped in a java.sql.Date.
		if(fieldvalue instanceof String){
    		try {
				fieldvalue=new java.sql.Date(new SimpleDateFormat("yyyy").parse((String)fieldvalue).getTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
    	}
        if (fieldvalue instanceof Date || fieldvalue instanceof java.sql.Date)
            return DateFactory.getInstance().daysInYear((Date) fieldvalue);
        else
            return  DateFactory.getInstance().hour((Date) fieldvalue);  
	}

}
