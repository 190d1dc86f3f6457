package com.galdario.ofcgwt.client.model.axis;

import net.sf.json.JSON;
import net.sf.json.JSONObject;

/** The horizontal axis; its ticks have a height. */
public class XAxis extends AbstractAxis {
	private Integer tickHeight;

	public void setTickHeight(Integer tickHeight) {
		this.tickHeight = tickHeight;
	}

	/**
	 * The shared axis keys first, then tick-height when set.
	 */
	public JSON buildJSON() {
		JSONObject json = axisJSON();
		put(json, "tick-height", tickHeight);
		return json;
	}
}
