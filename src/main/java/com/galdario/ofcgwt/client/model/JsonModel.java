package com.galdario.ofcgwt.client.model;

import net.sf.json.JSON;
import net.sf.json.JSONObject;

/**
 * A piece of the Open Flash Chart 2 data: it writes itself as the JSON object the browser's chart reads,
 * leaving out what is not set.
 */
public abstract class JsonModel {
	public abstract JSON buildJSON();

	/**
	 * A JsonModel value is built first; a null value, or a null build, leaves the key out.
	 */
	protected static void put(JSONObject json, String key, Object value) {
		if (value instanceof JsonModel)
			value = ((JsonModel) value).buildJSON();
		if (value != null)
			json.put(key, value);
	}
}
