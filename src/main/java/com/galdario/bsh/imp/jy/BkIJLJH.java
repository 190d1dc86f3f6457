/*
 * Once an exchange flag is present, the exchange mode, reason and direction must all be present;
 * with no flag the record passes whatever the other three hold.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

/**
 *填写交流标识时，交流方式、交流原因、交流去向应同时填写
 *
 */
public class BkIJLJH extends Formula {
    public final static String NAME = "交流方式、交流原因、交流去向";
    public final static String NOTE = "@BkIJLJH(值,值,值,值)";

    private Object exchangeFlag;
    private Object exchangeMode;
    private Object exchangeReason;
    private Object exchangeDirection;


    public BkIJLJH(Object _exchangeFlag, Object _exchangeMode,Object _exchangeReason, Object _exchangeDirection) {
        exchangeFlag=_exchangeFlag;
        exchangeMode=_exchangeMode;
        exchangeReason=_exchangeReason;
        exchangeDirection=_exchangeDirection;
    }

    @Override
    public Object execute() {
        if(exchangeFlag!= null){
            // Any single missing field fails, so mode and reason set with a null direction gives
            // false; only null counts as missing, and an empty string passes.
            if(exchangeMode == null || exchangeReason == null || exchangeDirection == null){
                return false;
            }
            else{
                return true;
            }

        }
        return true;
    }

}
