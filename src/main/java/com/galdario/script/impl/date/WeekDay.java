/*
 * Returns the weekday of a yyyy-MM-dd string, from 1 for Monday to 7 for Sunday. If the input is
 * not a non-empty string, it uses today.
 */
package com.galdario.script.impl.date;

import com.galdario.script.Formula;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 获取当前天数所属的星期几
 *
 */
public class WeekDay extends Formula{
	public final static String NAME="获取当前天数所属星期几";
    
    public final static String NOTE="@WeekDay(yyyy-mm-dd)";
	
	public Object value = null; 
	
	public WeekDay(Object value)
    {
        this.value = value;
    }
	@Override
	public Object execute() {

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// 传入查询的时间
		String time = "";
		
		// Any non-String input, including a Date, leaves time empty, so today is used instead.
		if (value  instanceof  String){
		
		    time  = (String)value;
		}
		// 如果不传,默认是当前时间
		if ("".equals(time)) {
			time = format.format(new Date());
		}

		Calendar c = Calendar.getInstance();
		// 星期几,周日为7
		int dayForWeek = 0;
		// If the text does not parse, dayForWeek keeps its starting value of 0, and that is
		// returned.
		try {
			c.setTime(format.parse(time));

			// Calendar numbers Sunday as 1 and Saturday as 7. Sunday is remapped to 7 and the
			// other days shift down by one, so Monday becomes 1 and Saturday 6.
			if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
				dayForWeek = 7;
			} else {
				dayForWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
			}
		} catch (ParseException e) {

			e.printStackTrace();
		}
		return dayForWeek;
	}

}
