/*
 * Requires both a unit entry date and a reference date, and fails when the entry date is earlier
 * than the reference date.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

import java.util.Date;

/**
 *进入本单位日期必须填写，且不能早于参照日期
 *
 */
public class BkIJRBDWRQ extends Formula {
    public final static String NAME = "进入本单位日期";
    public final static String NOTE = "@BkIJRBDWRQ(值,值)";

    private Date unitEntryDate;
    private Date referenceDate;


    public BkIJRBDWRQ(Date _unitEntryDate, Date _referenceDate) {
        unitEntryDate=_unitEntryDate;
        referenceDate=_referenceDate;
    }

    @Override
    public Object execute() {
        // A null entry date falls to the final false, and a null reference date also fails rather
        // than skipping the comparison.
        if (unitEntryDate!=null){
            if (referenceDate==null){
                return false;
            }else {
                // Equal dates give 0 and pass.
                int i = unitEntryDate.compareTo(referenceDate);
                if(i<0){
                    return false;
                }
                return true;
            }

        }

        return false;
    }

}
