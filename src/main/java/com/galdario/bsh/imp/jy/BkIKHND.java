/*
 * Checks assessment records whose target value is not in a comma-separated list: such a record
 * needs a conclusion, and fails when the year text taken from its assessed date matches the
 * current year. Records whose target is in the list, or whose target is null, pass.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

import java.util.Calendar;
import java.util.Date;

/**
 *当目标值不为空且不是指定代码时，考核结论不应为空，且考核日期不应为当前年份
 *
 */
public class BkIKHND extends Formula {
    public final static String NAME = "考核年度";
    public final static String NOTE = "@BkIKHND(值,值,值)";

    private Object targetValue;
    private Object conclusion;
    private Date assessedDate;
    private Object Dicvalue;


    public BkIKHND(Object _targetValue, Object _conclusion,Date _assessedDate,Object _Dicvalue) {
        targetValue=_targetValue;
        conclusion=_conclusion;
        assessedDate=_assessedDate;
        Dicvalue=_Dicvalue.toString();

    }

    @Override
    public Object execute() {
        String[] dicv=Dicvalue.toString().split(",");
        for (int j = 0; j < dicv.length; j++) {
            if(dicv[j].equals(targetValue)){
                return true;
            }
        }
        // Reached only when targetValue matches no list entry, so a non-null targetValue is
        // checked.
        if(targetValue!=null){
            if(conclusion==null){
                return false;
            }else {
                if(assessedDate!=null){
                    Calendar cal = Calendar.getInstance();
                    // Calendar.getInstance uses the default time zone, so the current year comes
                    // from the local clock.
                    int year = cal.get(Calendar.YEAR);
                    String ca= String.valueOf(year);
                    // The date is turned into text with Date.toString, and its first four
                    // characters are compared with the year text.
                    String cy=String.valueOf(assessedDate);
                    cy=cy.substring(0,4);
                    boolean flag;
                    flag=ca.equals(cy);
                    if(flag && conclusion!=null){
                        return false;
                    }

                }
            }
        }
        return true;
    }

}
