/*
 * Json-lib property filter in which returning true drops a property, here mcf, filedsql, code2RCM,
 * popfileds and MFiledSQL, from serialised output.
 */
package com.galdario.middle.bean;

import net.sf.json.util.PropertyFilter;

public class CMBeanPropertyFilterImp implements PropertyFilter {

    @Override
    public boolean apply(Object source, String name, Object value) {

        if (name.equals("mcf") || name.equals("filedsql") || name.equals("code2RCM") || name.equals("popfileds") || name.equals("MFiledSQL") || name.equals("filedsql"))
            return true;
        else
            return false;
    }

}
