/*
 * Json-lib filter: returns true, so the property is skipped, only for one fixed property name; all
 * others are kept.
 */
package com.galdario.sal.tmp.bean;

import net.sf.json.util.PropertyFilter;

public class IndexPropertyFilterImp implements PropertyFilter{

	@Override
	public boolean apply(Object source, String name, Object value) {
		
		if(name.equals("****")) return true;
		
		return false;
	}

}
