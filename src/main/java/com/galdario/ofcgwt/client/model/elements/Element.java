/*
 * Base of chart elements: it holds common element settings and a list of values. buildJSON writes
 * the settings that are set plus the values array, and subclasses extend that JSON object with
 * their own keys.
 */
package com.galdario.ofcgwt.client.model.elements;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import com.galdario.ofcgwt.client.model.JsonModel;

/** An element of the chart (its type, values, key text, tooltip, colour, on-show effect and click handler). */
public abstract class Element extends JsonModel {
	private String type;
	private String text;
	private String tooltip;
	private String colour;
	private Number alpha;
	private JSONObject onShowType;
	private String onClick;
	private String onClickText;
	/**
	 * Raw list that may mix plain values and JsonModel objects; it is protected so subclasses can
	 * fill it directly.
	 */
	protected List values = new ArrayList();

	protected Element(String type) {
		this.type = type;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}

	public void setColour(String colour) {
		this.colour = colour;
	}

	public void setAlpha(Number alpha) {
		this.alpha = alpha;
	}

	public void setOnShowType(JSONObject onShowType) {
		this.onShowType = onShowType;
	}

	public void setOnClick(String onClick) {
		this.onClick = onClick;
	}

	public void setOnClickText(String onClickText) {
		this.onClickText = onClickText;
	}

	public void addValues(Collection values) {
		// Appends the items themselves, so later changes to JsonModel items appear when the JSON
		// is built.
		this.values.addAll(values);
	}

	public void setValues(Collection values) {
		// Copies into a new list; a null collection throws NullPointerException.
		this.values = new ArrayList(values);
	}

	public JSON buildJSON() {
		JSONObject json = new JSONObject();
		put(json, "type", type);
		put(json, "text", text);
		put(json, "tip", tooltip);
		put(json, "colour", colour);
		put(json, "alpha", alpha);
		// onShowType is already a JSONObject and is written as given.
		put(json, "on-show", onShowType);
		put(json, "on-click", onClick);
		put(json, "on-click-text", onClickText);
		JSONArray v = new JSONArray();
		for (Object o : values)
			v.add(o instanceof JsonModel ? ((JsonModel) o).buildJSON() : o);
		// The values key is always written, as an empty array when nothing was added.
		json.put("values", v);
		return json;
	}
}
