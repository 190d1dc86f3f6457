/*
 * Builds the JSON for a scatter element. The style given to the constructor chooses the element
 * type, and buildJSON adds the dot style to the base element JSON.
 */
package com.galdario.ofcgwt.client.model.elements;

import java.util.Collection;

import net.sf.json.JSON;
import net.sf.json.JSONObject;

import com.galdario.ofcgwt.client.model.elements.dot.BaseDot;

/** Points at (x, y), alone or joined by a line. */
public class ScatterChart extends Element {
	/**
	 * Each style carries the type text the chart reads: POINT gives "scatter" and LINE gives
	 * "scatter_line".
	 */
	public enum ScatterStyle {
		POINT("scatter"), LINE("scatter_line");

		private final String type;

		ScatterStyle(String type) {
			this.type = type;
		}
	}

	private BaseDot dotStyle;

	public ScatterChart(ScatterStyle style) {
		super(style.type);
	}

	/**
	 * Hands the raw collection to the inherited addValues unchanged, so the points are whatever
	 * objects the caller put in it.
	 */
	public void addPoints(Collection points) {
		addValues(points);
	}

	public void setDotStyle(BaseDot dotStyle) {
		this.dotStyle = dotStyle;
	}

	public JSON buildJSON() {
		JSONObject json = (JSONObject) super.buildJSON();
		put(json, "dot-style", dotStyle);
		return json;
	}
}
