/*
 * Returns the current hour of the day, read from a new Calendar on each call.
 */
package com.galdario.bsh.imp.date;

import java.util.Calendar;
import java.util.Date;

public class BkIHour extends DateFormula {
	
	public static final String NAME = "获取当前的小时数";

	public static final String NOTE = "@BkIHour()";
	
	/**
	 * The Date passed to DateFormula here is never read by execute, which always reads the clock.
	 */
	public BkIHour() {
		super(new Date());
	}
	
	@Override
	public Object execute() {
		// Calendar.HOUR_OF_DAY is the 24-hour field, 0 to 23, so 15:00 gives 15.
		return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	}

}
