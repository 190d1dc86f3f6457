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
		// Calendar.HOUR_OF_DAY is the 24-hour field, so values range 0 to 23, with noon reported as 12.
		return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	}

}
