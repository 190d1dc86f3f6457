/*
 * Turns a yyyyMM number or string into a date and passes it to DateFactory's daysInMonth, while a
 * Date input goes straight through. The conversion overwrites fieldvalue, so a later call on the
 * same object sees the converted value.
 */
package com.galdario.script.impl.date;

import com.galdario.script.util.DateFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 获取指定月份的天数
 *
 */
public class Daysmonth extends DateFormula{
	public final static String NAME="获取指定月份的天数";
    
    public final static String NOTE="@Daysmonth(200902)";
    
    public Daysmonth(){
    	super(new Date());
    }
    public Daysmonth(Object datevalue)
    {
        super(datevalue);
    }
	@Override
	public Object execute() {
    	// Numbers are first truncated to a Long, so 200902.7 becomes 200902 and parses as the
    	// first day of that month at midnight. The parser is lenient, so a month of 13 rolls into
    	// January of the next year. If parsing fails, the trace is printed and fieldvalue stays a
    	// Long.
    	if(fieldvalue instanceof Number){
    		fieldvalue=Long.valueOf(((Number)fieldvalue).longValue());
    		SimpleDateFormat sdf=new SimpleDateFormat("yyyyMM");
    		try {
    			fieldvalue=sdf.parse(((Number)fieldvalue).toString());
			} catch (ParseException e) {
				e.printStackTrace();
			}
    	}
    	// Strings use the same yyyyMM pattern and are wrapped in a java.sql.Date.
    	if(fieldvalue instanceof String){
    		try {
				fieldvalue=new java.sql.Date(new SimpleDateFormat("yyyyMM").parse((String)fieldvalue).getTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
    	}
        if (fieldvalue instanceof Date || fieldvalue instanceof java.sql.Date)
        {
            return DateFactory.getInstance().daysInMonth((Date) fieldvalue);
        }
        else
            return DateFactory.getInstance().hour((Date) fieldvalue); 
    }

}
