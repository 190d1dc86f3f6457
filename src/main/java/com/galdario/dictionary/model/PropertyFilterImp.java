/*
 * Answers json-lib's property filter with true only for a property named "children", false for any
 * other name.
 */
package com.galdario.dictionary.model;

import net.sf.json.util.PropertyFilter;

public class PropertyFilterImp implements PropertyFilter {
public boolean apply(Object source, String name, Object value) {
	
      if (name.equals("children"))
            return true;
      else
            return false;
}
}
