package com.galdario.script.impl.date;

import java.util.Calendar;
import java.util.Date;

/**
 * 获取当前的小时数
 *
 */
public class Hour extends DateFormula{
	public final static String NAME="获取当前的小时数";
    
    public final static String NOTE="@Hour()";
    
    /**
     * The stored date is unused; execute always reads the live clock.
     */
    public Hour(){
    	super(new Date());
    }
	@Override
	public Object execute() {
		// Calendar.HOUR is the 12-hour field, so values range 0 to 11, with noon reported as 0.
		int hour=Calendar.getInstance().get(Calendar.HOUR);
		return hour;
	}

}
