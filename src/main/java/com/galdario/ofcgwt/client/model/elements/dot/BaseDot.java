package com.galdario.ofcgwt.client.model.elements.dot;

import net.sf.json.JSON;
import net.sf.json.JSONObject;

import com.galdario.ofcgwt.client.model.JsonModel;

/** The dot drawn at a line's values (or a single dotted value): its type, value and whether it is hollow. */
public abstract class BaseDot extends JsonModel {
	private String type;
	private Number value;
	private Boolean hollow;

	/**
	 * A null value leaves "value" out; "hollow" is written only when set.
	 */
	protected BaseDot(String type, Number value) {
		this.type = type;
		this.value = value;
	}

	/**
	 * Replaces the type the subclass gave.
	 */
	public void setType(String type) {
		this.type = type;
	}

	public void setHollow(Boolean hollow) {
		this.hollow = hollow;
	}

	public JSON buildJSON() {
		JSONObject json = new JSONObject();
		put(json, "type", type);
		put(json, "value", value);
		put(json, "hollow", hollow);
		return json;
	}
}
