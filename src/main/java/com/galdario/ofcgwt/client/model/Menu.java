/*
 * Builds the JSON for a chart's right-click menu. The menu holds its colours and an ordered list
 * of nodes, and buildJSON writes each node's own JSON into the values array in insertion order.
 */
package com.galdario.ofcgwt.client.model;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/** The chart's right-click menu: its colours and its items, each calling a javascript function. */
public class Menu extends JsonModel {
	public static class MenuNode extends JsonModel {
		private String type;
		private String text;
		private String function;

		public MenuNode(String type, String text, String function) {
			this.type = type;
			this.text = text;
			this.function = function;
		}

		public JSON buildJSON() {
			JSONObject json = new JSONObject();
			// A null or empty type falls back to text, so the type key is always present.
			put(json, "type", type == null || type.length() == 0 ? "text" : type);
			put(json, "text", text);
			put(json, "javascript-function", function);
			return json;
		}
	}

	private String colour;
	private String outlineColour;
	private List<MenuNode> values = new ArrayList<MenuNode>();

	public void setColour(String colour) {
		this.colour = colour;
	}

	public void setOutlineColour(String outlineColour) {
		this.outlineColour = outlineColour;
	}

	public void addValues(MenuNode... nodes) {
		// Nodes are appended in call order, and no method removes or replaces them.
		for (MenuNode n : nodes)
			values.add(n);
	}

	public JSON buildJSON() {
		JSONObject json = new JSONObject();
		put(json, "colour", colour);
		put(json, "outline_colour", outlineColour);
		JSONArray v = new JSONArray();
		for (MenuNode n : values)
			v.add(n.buildJSON());
		// values is written even when empty, whereas unset colour keys are skipped.
		json.put("values", v);
		return json;
	}
}
