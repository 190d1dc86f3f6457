/*
 * Writes a chart legend as JSON. Position and visibility come from the constructor, while
 * background colour and padding appear only after they are set.
 */
package com.galdario.ofcgwt.client.model;

import net.sf.json.JSON;
import net.sf.json.JSONObject;

/** The chart's legend: where it stands, whether it shows, its background and padding. */
public class Legend extends JsonModel {
	public enum Position {
		TOP, RIGHT
	}

	private Position position;
	/**
	 * Boxed so that put can skip it, but the constructor and setter always assign a value, so it
	 * is always written.
	 */
	private Boolean visible;
	private String bgColour;
	private Integer padding;

	public Legend(Position position, boolean visible) {
		this.position = position;
		this.visible = visible;
	}

	public void setBgColour(String bgColour) {
		this.bgColour = bgColour;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setPadding(Integer padding) {
		this.padding = padding;
	}

	public JSON buildJSON() {
		JSONObject json = new JSONObject();
		// The enum name is lower-cased, so TOP is written as top; a null position is left out.
		put(json, "position", position == null ? null : position.name().toLowerCase());
		put(json, "visible", visible);
		put(json, "bg_colour", bgColour);
		put(json, "padding", padding);
		return json;
	}
}
