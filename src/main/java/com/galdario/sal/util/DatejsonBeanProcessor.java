/*
 * Implements json-lib's JsonBeanProcessor; processBean returns null for every bean and
 * configuration.
 */
package com.galdario.sal.util;

import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonBeanProcessor;

public class DatejsonBeanProcessor implements JsonBeanProcessor {
	
	public JSONObject processBean(Object bean, JsonConfig jsonConfig) {
		return null;
	}
}
