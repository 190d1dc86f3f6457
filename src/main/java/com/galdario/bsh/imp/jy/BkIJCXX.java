/*
 * Checks an award or punishment record: when any identifying or descriptive field is missing the
 * record is skipped, otherwise the approving organ, code, approval date and organ nature must all
 * be present and the approval date must not precede a cutoff date.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

import java.util.Date;

/**
 * @奖惩信息
 *
 */
public class BkIJCXX extends Formula {
    public final static String NAME = "奖惩名称代码、批准日期、奖惩时职务层次、批准机关性质";
    public final static String NOTE  = "@BkIJCXX(值,值,值,值,值,值,值,值,值,值,值)";

    private Object ID;
    private Object SID;
    private Object SYS001;
    private Object SYS002;
    private Object punishCode;
    private Date approveDate;
    private Object punishName;
    private Object jobLevel;
    private Object approveOrg;
    private Object punishLevel;
    private Date cutoffDate;
    private Object approveOrgNature;


    public BkIJCXX(Object _ID, Object _SID, Object _SYS001, Object _SYS002, Object _punishCode, Date _approveDate, Object _punishName, Object _jobLevel, Object _approveOrg, Object _punishLevel, Date _cutoffDate, Object _approveOrgNature) {
        ID=_ID;
        SID=_SID;
        SYS001=_SYS001;
        SYS002=_SYS002;
        punishCode=_punishCode;
        approveDate=_approveDate;
        punishName=_punishName;
        jobLevel=_jobLevel;
        approveOrg=_approveOrg;
        punishLevel=_punishLevel;
        cutoffDate=_cutoffDate;
        approveOrgNature=_approveOrgNature;
    }

    @Override
    public Object execute() {
        // A record lacking any of these fields passes without further checks.
        if (ID==null||SID==null||punishName==null||jobLevel==null||SYS001==null||SYS002==null||punishLevel==null){
            return true;
        }
        // With the record present, these four fields are required.
        if (approveOrg==null||punishCode==null||approveDate==null||approveOrgNature==null){
            return false;
        }
        if (cutoffDate!=null){
            // An approval on the cutoff instant compares as 0 and passes, while any earlier
            // instant fails; a null cutoff skips the date check.
            int i = approveDate.compareTo(cutoffDate);
            if(i<0){
                return false;
            }else {
                return true;
            }
             }
        return true;
    }

}
