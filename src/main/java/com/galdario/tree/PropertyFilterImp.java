package com.galdario.tree;

import net.sf.json.util.PropertyFilter;

/**
 * Leaves out of the tree JSON every property that has no value, so that a node whose children
 * were not loaded carries no "children" key and the tree asks for them when it is expanded.
 */
public class PropertyFilterImp implements PropertyFilter {
	public boolean apply(Object source, String name, Object value) {
		// Returning true drops the property, so false, 0 and "" are still written.
		return value == null;
	}
}
