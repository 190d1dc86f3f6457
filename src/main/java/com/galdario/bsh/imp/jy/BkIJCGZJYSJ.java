/*
 * Fails only when the experience type equals an entry of a comma-separated list and the experience
 * time is null; otherwise passes.
 */
package com.galdario.bsh.imp.jy;

import com.galdario.bsh.Formula;

/**
 * 经历类别为指定值时，基层工作经历时间必须填写
 *
 */
public class BkIJCGZJYSJ extends Formula {
    public final static String NAME = "基层工作经历时间";
    public final static String NOTE = "@BkIJCGZJYSJ(值,值)";

    private Object experienceTime;
    private Object experienceType;
    private Object Dicvalue;


    public BkIJCGZJYSJ(Object _experienceTime, Object _experienceType, Object _Dicvalue) {
        experienceTime=_experienceTime;
        experienceType=_experienceType;
        // A null list argument makes toString throw here.
        Dicvalue=_Dicvalue.toString();
    }

    @Override
    public Object execute() {
            // With list "1,2" and type "2", a null time returns false at the second entry; a
            // non-String type never equals an entry.
            String[] dicv=Dicvalue.toString().split(",");
            for (int j = 0; j < dicv.length; j++) {
                if(dicv[j].equals(experienceType) && experienceTime==null){
                    return false;
                }
            }
        return true;
    }

}
