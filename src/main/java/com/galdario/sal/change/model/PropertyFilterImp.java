/*
 * JSON property filter that never excludes a property: apply always returns false.
 */
package com.galdario.sal.change.model;

import net.sf.json.util.PropertyFilter;

public class PropertyFilterImp implements PropertyFilter {

	@Override
	public boolean apply(Object beanobj, String name, Object obj) {
		return false;
	}

}
