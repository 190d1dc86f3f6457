/*
 * Wraps non-null handler and appendparams values, with keys matched case-insensitively, between
 * BEIK_REG_ and _BEIK_REG markers; all other keys and array values pass through unchanged.
 */
package com.galdario.tree;

import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonValueProcessor;

public class MenuJsonValueProcessor implements JsonValueProcessor  {

	public Object processArrayValue(Object value, JsonConfig jsonConfig) {
		return value;
	}

	public Object processObjectValue(String key, Object value,
			JsonConfig jsonConfig) {
		
		if (!key.equalsIgnoreCase("appendparams") && !key.equalsIgnoreCase("handler")) {
			return value;
		}
		
		if (value == null) {
			return value;
		}else {
			return "BEIK_REG_"+(String)value+"_BEIK_REG"; 
		}
	}
 
}
