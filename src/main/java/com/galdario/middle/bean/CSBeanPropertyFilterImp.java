/*
 * Json-lib property filter that drops the fileds, filedsql, code2CM and popfileds properties when
 * a bean is serialised.
 */
package com.galdario.middle.bean;

import net.sf.json.util.PropertyFilter;

public class CSBeanPropertyFilterImp implements PropertyFilter {

    @Override
    public boolean apply(Object source, String name, Object value) {
        if (name.equals("fileds") || name.equals("filedsql") || name.equals("code2CM") || name.equals("popfileds"))
            return true;
        else
            return false;
    }

}
