package com.galdario.ofcgwt.client.model;

import net.sf.json.JSON;
import net.sf.json.JSONObject;

/** A text of the chart (title, axis legends) with its CSS style. */
public class Text extends JsonModel {
	private String text;
	private String style;

	public Text(String text, String style) {
		this.text = text;
		this.style = style;
	}

	/**
	 * A null text or style leaves its key out, so both null give an empty object.
	 */
	public JSON buildJSON() {
		JSONObject json = new JSONObject();
		put(json, "text", text);
		put(json, "style", style);
		return json;
	}
}
