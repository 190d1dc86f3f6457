package com.galdario.bsh.util;

import com.galdario.tree.PropertyFilterImp;

import java.util.Collection;

/**
 * Tree JSON filter of the formula trees: like PropertyFilterImp it leaves out the properties
 * without value, and also a node's empty list of children.
 */
public class ZeroSubFilterImp extends PropertyFilterImp {
	public boolean apply(Object source, String name, Object value) {
		// True leaves the property out. E.g. children [] is dropped, while a non-empty list stays
		// unless the parent filter drops it.
		return super.apply(source, name, value) || (value instanceof Collection && ((Collection) value).isEmpty());
	}
}
