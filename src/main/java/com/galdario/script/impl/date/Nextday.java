/*
 * Moves a date one day forward with DateFactory's nextDay. String input is first parsed with
 * DateFactory's parseDate, and the parsed date replaces fieldvalue.
 */
package com.galdario.script.impl.date;

import com.galdario.script.util.DateFactory;

import java.text.ParseException;
import java.util.Date;

/**
 * 获取指定时间的下一天
 *
 */
public class Nextday extends DateFormula{
	public final static String NAME="获取指定时间的下一天的天数";
    
    public final static String NOTE="@Nextday()";
    
    public Nextday(){
    	super(new Date());
    }
    public Nextday(Object value)
    {
        super(value);
    }
	@Override
	public Object execute() {
		// A string that fails to parse stays a string, so the else branch returns it unchanged.
		// Any other non-date value is returned unchanged in the same way.
		if (fieldvalue instanceof String) {
            try {
                fieldvalue = DateFactory.getInstance().parseDate((String) fieldvalue);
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
