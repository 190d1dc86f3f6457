/*
 * Gives the weekday position of a date through DateFactory's week, after turning string input into
 * a date with DateFactory's parseDate.
 */
package com.galdario.script.impl.date;

import com.galdario.script.util.DateFactory;

import java.text.ParseException;
import java.util.Date;

/**
 * 获取当前天数所属的星期几
 *
 */
public class Week extends DateFormula{
	public final static String NAME="获取当前天数所属星期几";
    
    public final static String NOTE="@Week()";
    
    public Week(){
    	super(new Date());
    }
    public Week(Object value)
    {
        super(value);
    }
	@Override
	public Object execute() {
		// A successful parse replaces fieldvalue for later calls. A failed parse leaves the
		// string, which the else branch returns unchanged, as it does with any other non-date
		// input.
		if (fieldvalue instanceof String) {
            try {
                fieldvalue = DateFactory.getInstance().parseDate((String) fieldvalue);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
		if(fieldvalue instanceof Date || fieldvalue instanceof java.sql.Date)
		return DateFactory.getInstance().week((Date) fieldvalue);//获取指定日期是当前星期的第几天
		else 
			return fieldvalue;	
	}
}
