package com.galdario.ofcgwt.client.model.axis;

import net.sf.json.JSON;
import net.sf.json.JSONObject;

/** The vertical axis; its ticks have a length. */
public class YAxis extends AbstractAxis {
	private Integer tickLength;

	public void setTickLength(Integer tickLength) {
		this.tickLength = tickLength;
	}

	/**
	 * The shared axis keys first, then tick-length when set.
	 */
	public JSON buildJSON() {
		JSONObject json = axisJSON();
		put(json, "tick-length", tickLength);
		return json;
	}
}
