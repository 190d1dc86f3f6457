/*
 * Finds the start date of the week containing a date, using DateFactory's weekBegin. String input
 * is first parsed with DateFactory's parseDate.
 */
package com.galdario.script.impl.date;

import com.galdario.script.util.DateFactory;

import java.text.ParseException;
import java.util.Date;

/**
 * 获取指定天数所属星期一的日期
 *
 */
public class Weekbegin extends DateFormula{
	public final static String NAME="获取指定天数所属周一的日期";
    
    public final static String NOTE="@Weekbegin()";
    
    public Weekbegin(){
    	super(new Date());
    }
    public Weekbegin(Object value)
    {
        super(value);
    }
	@Override
	public Object execute() {
		// A successful parse replaces fieldvalue, so repeated calls skip parsing. A failed parse
		// leaves the string, which the else branch returns unchanged, as it does with any other
		// non-date input.
		if (fieldvalue instanceof String) {
            try {
                fieldvalue = DateFactory.getInstance().parseDate((String) fieldvalue);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
		if(fieldvalue instanceof Date || fieldvalue instanceof java.sql.Date)
		return DateFactory.getInstance().weekBegin((Date) fieldvalue);//获取指定日期是当前星期的第一天
		else 
			return fieldvalue;	
	}
}
