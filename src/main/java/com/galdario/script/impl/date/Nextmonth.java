/*
 * Moves a date to the next month with DateFactory's nextMonth. String input is first parsed with
 * DateFactory's parseDate, and the parsed date then replaces fieldvalue.
 */
package com.galdario.script.impl.date;

import com.galdario.script.util.DateFactory;

import java.text.ParseException;
import java.util.Date;

/**
 * 获取下一月份
 *
 */
public class Nextmonth extends DateFormula{
	public final static String NAME="获取下一月份";
	public final static String NOTE="@Nextmonth()";
	
	 public Nextmonth(){
	    	super(new Date());
	  }
	    public Nextmonth(Object value)
	    {
	        super(value);
	    }   
    @Override
	public Object execute() {
		// If parsing fails, only the stack trace is printed. The value stays a string and is
		// returned as it came in by the else branch, as is any other non-date input.
		if (fieldvalue instanceof String) {
            try {
                fieldvalue = DateFactory.getInstance().parseDate((String) fieldvalue);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    	if(fieldvalue instanceof Date || fieldvalue instanceof java.sql.Date)
    		return DateFactory.getInstance().nextMonth((Date) fieldvalue);
    	else 
    		return fieldvalue;
		
	}

}
