/*
 * Json-lib property filter used by CMBean.toString that drops only the mcf property from the
 * output.
 */
package com.galdario.middle.bean;

import net.sf.json.util.PropertyFilter;

public class CMPropertyFilterImp implements PropertyFilter {

    @Override
    public boolean apply(Object source, String name, Object value) {

        if (name.equals("mcf"))
            return true;
        else
            return false;
    }

}
