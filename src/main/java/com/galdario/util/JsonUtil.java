package com.galdario.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONNull;
import net.sf.json.JSONObject;
import net.sf.json.util.JSONUtils;

/**
 * Conversions between JSON text and Java objects for the actions and the SQL builders.
 */
public class JsonUtil {

	/** A bean or a Map as a JSON object. */
	public static String getJsonString4JavaPOJO(Object javaObj) {
		// json-lib reads a bean through its getters.
		return JSONObject.fromObject(javaObj).toString();
	}

	/** The elements of a JSON array, e.g. "[\"a\",1]" gives {"a", 1}. */
	public static Object[] getObjectArray4Json(String jsonString) {
		return JSONArray.fromObject(jsonString).toArray();
	}

	/**
	 * A JSON array of objects as a List of Maps, one Map a object, its JSON null values as null;
	 * e.g. [{"key":"NAME","op":"=","value":"x"}].
	 */
	public static List getListMap4Json(String jsonString) {
		JSONArray array = JSONArray.fromObject(jsonString);
		List list = new ArrayList();
		for (int i = 0; i < array.size(); i++) {
			// Every element must be an object, and anything else throws a JSONException.
			JSONObject object = array.getJSONObject(i);
			// A HashMap does not keep the order of the keys in the JSON.
			Map map = new HashMap();
			for (Iterator it = object.keys(); it.hasNext();) {
				String key = (String) it.next();
				Object value = object.get(key);
				// Nested objects and arrays stay as json-lib types.
				map.put(key, value instanceof JSONNull ? null : value);
			}
			list.add(map);
		}
		return list;
	}

	/**
	 * A list of Maps as a JSON array of objects, written here key by key: each value as a JSON
	 * string (null as null), so "true" stays the text "true".
	 */
	public static String convertListBySelf(List list) {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < list.size(); i++) {
			// An empty list gives "[]".
			if (i > 0)
				sb.append(",");
			sb.append("{");
			Iterator it = ((Map) list.get(i)).entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry e = (Map.Entry) it.next();
				// Keys go through String.valueOf, so a null key becomes "null".
				sb.append(JSONUtils.quote(String.valueOf(e.getKey()))).append(":");
				// For example, {A=1, B=null} gives {"A":"1","B":null}. Each value's toString is
				// quoted, so numbers and booleans become strings.
				sb.append(e.getValue() == null ? "null" : JSONUtils.quote(e.getValue().toString()));
				if (it.hasNext())
					sb.append(",");
			}
			sb.append("}");
		}
		return sb.append("]").toString();
	}
}
