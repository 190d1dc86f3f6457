/*
 * Passes only when the resume text contains the given period formatted as year.month; a null
 * resume or period fails.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

import java.text.SimpleDateFormat;

/**
 *简历中应有该时间（yyyy.MM）的相应记录
 *
 */
public class BkIJL extends Formula {
    public final static String NAME = "简历";
    public final static String NOTE = "@BkIJL(值,值)";

    private String resume;
    private  Object periodTime;

    public BkIJL(String _resume, Object _periodTime) {
        resume = _resume;
        periodTime = _periodTime;
    }

    @Override
    public Object execute() {
        if (resume==null) {
            return false;
        }
        SimpleDateFormat f2=new SimpleDateFormat("yyyy.MM");
        String monthText;
        if (periodTime!=null){
            // SimpleDateFormat.format accepts a Date or a Number and throws
            // IllegalArgumentException for other types; a Date in June 2010 yields the search text
            // "2010.06".
            monthText= f2.format(periodTime);
        }else {
            return false;
        }
        boolean flag=resume.contains(monthText);
        boolean exist = !flag;
        if(exist){
            return false;
        }
        return true;
    }

}
