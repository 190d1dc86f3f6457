/*
 * Checks that a registration date is not earlier than the fixed date 2006-07-01 and not earlier
 * than a given start date, returning true when either date is missing. The constructor only stores
 * both dates, and execute does all the work.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 公务员登记时间不能早于2006年7月1日，也不能早于startTime。
 *
 */
public class BkIGWYDJSJ extends Formula {
    public final static String NAME = "公务员登记时间";
    public final static String NOTE = "@BkIGWYDJSJ(值,值)";

    private Date registerTime;
    private Date startTime;


    public BkIGWYDJSJ(Date _registerTime, Date _startTime) {
        registerTime=_registerTime;
        startTime = _startTime;
    }

    @Override
    public Object execute() {
        // A null on either side skips the check, so missing data passes.
        if (registerTime==null || startTime==null)
        {
            return true;
        }

        if (registerTime == null) {
            return true;
        }

        DateFormat fd = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // The constant parses to midnight local time, so a registration at any time on
            // 2006-07-01 compares as equal or later and passes.
            Date minRegisterTime=fd.parse("2006-07-01");
            int g = registerTime.compareTo(minRegisterTime);
            int i=registerTime.compareTo(startTime);
            if(g<0){
                return false;
            }
            if(i<0){
                return false;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return true;
    }

}
