/*
 * Requires an exchange flag when the exchange type equals an entry of a comma-separated list; a
 * null type or a type outside the list passes.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

/**
 *交流类别为指定值时，交流标识必须填写，否则提示错误
 *
 */
public class BkIJLBS extends Formula {
    public final static String NAME = "交流标识";
    public final static String NOTE = "@BkIJLBS(值,值,值,值)";

    private Object exchangeFlag;
    private Object exchangeType;
    private Object Dicvalue;


    public BkIJLBS(Object _exchangeFlag, Object _exchangeType,Object _Dicvalue) {
        exchangeFlag=_exchangeFlag;
        exchangeType=_exchangeType;
        Dicvalue=_Dicvalue.toString();
    }

    @Override
    public Object execute() {
        String[] dicv=Dicvalue.toString().split(",");
        for (int j = 0; j < dicv.length; j++) {
            // The first matching entry with a null flag fails, so list "1,3" with type "3" and a
            // null flag gives false.
            if(exchangeType!=null && dicv[j].equals(exchangeType) && exchangeFlag==null){
                return false;
            }

        }
        return true;
    }

}
