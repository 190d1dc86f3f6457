package com.galdario.middle.bean;

import net.sf.json.util.PropertyFilter;

/**
 * Leaves properties whose value is null out of the JSON.
 */
public class NullFilterImp implements PropertyFilter {

	public boolean apply(Object source, String name, Object value) {
		// Returning true excludes the property, so null values are left out of the JSON rather
		// than written as null.
		return value == null;
	}
}
