/*
 * When the team type equals an entry of a comma-separated list, the civil-service entry time must
 * be present and not earlier than the reference date; types outside the list pass.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

import java.util.Date;

/**
 *现职类别为指定值时，进入公务员队伍时间必须填写，且不能早于参照日期
 *
 */
public class BkIJRGWYDWSJ extends Formula {
    public final static String NAME = "进入公务员队伍时间";
    public final static String NOTE = "@BkIJRGWYDWSJ(值,值,值)";

    private Date teamEntryTime;
    private Object teamType;
    private Date referenceDate;
    private Object Dicvalue;


    public BkIJRGWYDWSJ(Date _teamEntryTime, Object _teamType,Date _referenceDate,Object _Dicvalue) {
        teamEntryTime=_teamEntryTime;
        teamType=_teamType;
        referenceDate=_referenceDate;
        Dicvalue=_Dicvalue.toString();
    }

    @Override
    public Object execute() {
        String[] dicv=Dicvalue.toString().split(",");
        for (int j = 0; j < dicv.length; j++) {
            // The first matching entry decides the result, and later entries are not checked.
            if(dicv[j].equals(teamType)){
                if (teamEntryTime==null){
                    return false;
                }
                // An entry time with no reference date falls to the false below; equal dates
                // compare as 0 and pass.
                if(teamEntryTime!=null && referenceDate!=null){
                    int i = teamEntryTime.compareTo(referenceDate);
                    if(i<0){
                        return false;
                    }
                    return true;
                }
                return false;
            }
        }
        return true;
    }

}
