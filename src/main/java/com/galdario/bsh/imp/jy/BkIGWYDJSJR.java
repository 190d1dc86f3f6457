/*
 * Passes whenever a registration time is given; when it is null, passes only if the target value
 * equals one entry of a comma-separated list.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

/**
 *公务员登记时间确认
 *
 */
public class BkIGWYDJSJR extends Formula {
    public final static String NAME = "公务员登记时间";
    public final static String NOTE = "@BkIGWYDJSJR(值,值)";

    private Object registerTime;
    private Object targetValue;
    private Object Dicvalue;


    public BkIGWYDJSJR(Object _registerTime,Object _targetValue,Object _Dicvalue) {
        registerTime=_registerTime;
        targetValue=_targetValue;
        // toString on a null list argument throws, so the list must be supplied.
        Dicvalue=_Dicvalue.toString();
    }

    @Override
    public Object execute() {

        if (registerTime == null) {
            String[] dicv=Dicvalue.toString().split(",");
            for (int j = 0; j < dicv.length; j++) {
                // equals compares a String entry with targetValue, so a non-String target such as
                // an Integer never matches.
                if (dicv[j].equals(targetValue)){
                    return true;
                }
            }
            return false;
        }
        return true;
    }

}
