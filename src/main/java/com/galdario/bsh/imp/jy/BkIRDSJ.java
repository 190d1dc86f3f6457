/*
 * Checks that a party-join date is not earlier than the birth date plus 18 years, but only when
 * the political status code is 01 or 02. Any null input, or any other status, passes with true.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

import java.util.Calendar;
import java.util.Date;

/**
 * 加入中国共产党（政治面貌为中共党员、中共预备党员）的时间不得早于出生日期后18周岁；任一值为空时不校验
 */
public class BkIRDSJ extends Formula {
    public static final String NAME = "入党时间";
    public static final String NOTE = "@BkIRDSJ(值,值,值)";

    /**
     * 政治面貌表-A0141 政治面貌（DIC_RS_GB4762：01 中共党员，02 中共预备党员）
     */
    private Object party;

    /**
     * 政治面貌表-A0144 入党时间
     */
    private Object joinday;

    /**
     * 基本信息表-A0107 出生日期
     */
    private Object birthday;

    public BkIRDSJ(Object _party, Object _joinday, Object _birthday) {
        party = _party;
        joinday = _joinday;
        birthday = _birthday;
    }

    @Override
    public Object execute() {
        if (party == null || joinday == null || birthday == null) {
            return true;
        }
        // The codes are compared as the exact strings "01" and "02", so an Integer 1 or a padded
        // code counts as another status and passes.
        if (!"01".equals(party) && !"02".equals(party)) {
            return true;
        }
        Calendar eighteen = Calendar.getInstance();
        // The casts assume java.util.Date values; any other non-null type throws
        // ClassCastException.
        eighteen.setTime((Date) birthday);
        // Calendar.add clamps the day of the month: a birth on 29 February gives 28 February
        // eighteen years later, because that year has no leap day.
        eighteen.add(Calendar.YEAR, 18);
        return !((Date) joinday).before(eighteen.getTime());
    }
}
