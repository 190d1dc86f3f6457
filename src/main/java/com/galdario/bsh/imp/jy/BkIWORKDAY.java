/*
 * Checks that the date work started is not earlier than the birth date plus 16 years, and returns
 * true when either date is null.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

import java.util.Calendar;
import java.util.Date;

/**
 * 参加工作时间不得早于出生日期后16周岁；任一日期为空时不校验
 */
public class BkIWORKDAY extends Formula {
    public static final String NAME = "参加工作日期";
    public static final String NOTE = "@BkIWORKDAY(值,值)";

    /**
     * 基本信息表-A0134 参加工作时间
     */
    private Object workday;

    /**
     * 基本信息表-A0107 出生日期
     */
    private Object birthday;

    public BkIWORKDAY(Object _workday, Object _birthday) {
        workday = _workday;
        birthday = _birthday;
    }

    @Override
    public Object execute() {
        if (workday == null || birthday == null) {
            return true;
        }
        // Only the time is replaced by the birth date, so the time of day is carried into the
        // comparison too.
        Calendar sixteen = Calendar.getInstance();
        sixteen.setTime((Date) birthday);
        sixteen.add(Calendar.YEAR, 16);
        // The limit is inclusive: a start exactly on the sixteenth birthday passes, and one day
        // earlier returns false.
        return !((Date) workday).before(sixteen.getTime());
    }
}
