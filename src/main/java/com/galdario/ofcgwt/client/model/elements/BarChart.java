package com.galdario.ofcgwt.client.model.elements;

import net.sf.json.JSON;
import net.sf.json.JSONObject;

/** Bars of one kind (the style is the chart's bar type, e.g. bar_glass, bar_3d). */
public class BarChart extends Element {
	private Number barwidth;

	public BarChart(String style) {
		super(style);
	}

	public void setBarwidth(Number barwidth) {
		this.barwidth = barwidth;
	}

	public JSON buildJSON() {
		// The cast holds because Element.buildJSON always returns a JSONObject; barwidth is added
		// only when set.
		JSONObject json = (JSONObject) super.buildJSON();
		put(json, "barwidth", barwidth);
		return json;
	}
}
