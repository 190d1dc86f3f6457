package com.galdario.ofcgwt.client.model.elements;

import net.sf.json.JSON;
import net.sf.json.JSONObject;

import com.galdario.ofcgwt.client.model.JsonModel;
import com.galdario.ofcgwt.client.model.elements.dot.BaseDot;

/** A line through its values, drawn with a dot style, dashed or not, open or closed (loop, for radar charts). */
public class LineChart extends Element {
	/** A dashed line: so many pixels on, so many off. */
	public static class LineStyle extends JsonModel {
		/**
		 * Always writes the dash style with both on and off, even when they are 0.
		 */
		private int on;
		private int off;

		public LineStyle(int on, int off) {
			this.on = on;
			this.off = off;
		}

		public JSON buildJSON() {
			JSONObject json = new JSONObject();
			json.put("style", "dash");
			json.put("on", on);
			json.put("off", off);
			return json;
		}
	}

	private BaseDot dotStyle;
	private LineStyle lineStyle;
	private Integer width;
	/**
	 * Null until setLoop is called, so "loop" is only written once it is set.
	 */
	private Boolean loop;

	public LineChart() {
		super("line");
	}

	public void setDotStyle(BaseDot dotStyle) {
		this.dotStyle = dotStyle;
	}

	public void setLineStyle(LineStyle lineStyle) {
		this.lineStyle = lineStyle;
	}

	public void setWidth(Integer width) {
		this.width = width;
	}

	public void setLoop(boolean loop) {
		this.loop = loop;
	}

	/**
	 * These keys go after the Element keys, each left out when null.
	 */
	public JSON buildJSON() {
		JSONObject json = (JSONObject) super.buildJSON();
		put(json, "dot-style", dotStyle);
		put(json, "line-style", lineStyle);
		put(json, "width", width);
		put(json, "loop", loop);
		return json;
	}
}
