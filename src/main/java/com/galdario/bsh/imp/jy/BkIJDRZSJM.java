/*
 * Checks that an appointment date lies no later than today and no earlier than an expiry date,
 * passing when either date is missing.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 决定或批准任职的时间不能晚于当前天，也不能早于expiryTime
 * 
 *
 */
public class BkIJDRZSJM extends Formula {
	public final static String NAME = "决定或批准任职的时间";
	public final static String NOTE  = "@BkIJDRZSJM(值,值)";
	
	private Date appointTime;
	private Date expiryTime;

	public BkIJDRZSJM(Date _appointTime,Date _expiryTime) {
		appointTime=_appointTime;
		expiryTime=_expiryTime;
	}

	@Override
	public Object execute()  {
		String todayText="";
		Date dt=new Date();
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        // Today is formatted and parsed back to drop the time, giving midnight today; an
        // appointment at any later time today therefore compares as greater and fails.
        todayText=sdf.format(dt);
		DateFormat fmt =new SimpleDateFormat("yyyy-MM-dd");
        try {
			if (appointTime==null || expiryTime==null)
			{
				return true;
			}
			Date today=fmt.parse(todayText);
			int g=appointTime.compareTo(today);
			int i = appointTime.compareTo(expiryTime);
			if(g>0){
				return false;
			}
			// An appointment equal to expiryTime passes; one strictly earlier fails.
			if (i<0)
			{
				return false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return true;
	}

}
