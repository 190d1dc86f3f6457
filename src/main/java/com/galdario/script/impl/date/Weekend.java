/*
 * Finds the last date of the week containing a date, using DateFactory's weekEnd. String input is
 * first parsed with DateFactory's parseDate.
 */
package com.galdario.script.impl.date;

import com.galdario.script.util.DateFactory;

import java.text.ParseException;
import java.util.Date;

/**
 * 获取指定天数所属星期日的日期
 *
 */
public class Weekend extends DateFormula{
	public final static String NAME="获取指定天数所属周末的日期";
    
    public final static String NOTE="@Weekend()";
	
    public Weekend(){
    	super(new Date());
    }
    public Weekend(Object value)
    {
        super(value);
    }
	@Override
	public Object execute() {
		// A successful parse replaces fieldvalue, so later calls skip parsing. A failed parse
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
		return DateFactory.getInstance().weekEnd((Date) fieldvalue);//获取指定日期所在星期的最后一天
		else 
			return fieldvalue;	
	}
}
