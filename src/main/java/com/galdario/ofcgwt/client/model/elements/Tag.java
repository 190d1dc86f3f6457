/*
 * Builds a tags element, a set of texts placed on the chart. The Tag holds the settings shared by
 * every text: id, alignment, rotation, padding, font and colour. Each text is a Tagv added into
 * the inherited value list, and each one carries its own position and overrides. Calling buildJSON
 * on the Tag writes the shared settings beside the Tagv entries.
 */
package com.galdario.ofcgwt.client.model.elements;

import net.sf.json.JSON;
import net.sf.json.JSONObject;

import com.galdario.ofcgwt.client.model.JsonModel;

/** Texts placed on the chart (e.g. a bar's value above it): the common font and placement, then one Tagv a text. */
public class Tag extends Element {
	/** One placed text: where (x, y or angle and radius), how it is turned and aligned. */
	public static class Tagv extends JsonModel {
		private String text;
		/**
		 * Placement can be given either as x and y or as radius and angle; the fields are
		 * independent and nothing here checks which pair is set.
		 */
		private Number x;
		private Number y;
		private Float radius;
		private Float angle;
		/**
		 * The per-text rotation, written beside the Tag-wide rotate set on the element.
		 */
		private Float rotate;
		private String alignY;
		/**
		 * Kept as text here, while the Tag-wide font size is an Integer; both are written under
		 * the key "font-size".
		 */
		private String fontSize;

		/**
		 * Leaves the text null; it can't be set later because Tagv has no text setter.
		 */
		public Tagv() {
		}

		public Tagv(String text) {
			this.text = text;
		}

		public void setX(Number x) {
			this.x = x;
		}

		public void setY(Number y) {
			this.y = y;
		}

		public void setRadius(Float radius) {
			this.radius = radius;
		}

		public void setAngle(Float angle) {
			this.angle = angle;
		}

		public void setRotate(Float rotate) {
			this.rotate = rotate;
		}

		public void setAlignY(String alignY) {
			this.alignY = alignY;
		}

		public void setFontSize(String fontSize) {
			this.fontSize = fontSize;
		}

		/**
		 * Writes the fields under hyphenated keys, so that alignY becomes "align-y" and fontSize
		 * becomes "font-size".
		 */
		public JSON buildJSON() {
			JSONObject json = new JSONObject();
			put(json, "text", text);
			put(json, "x", x);
			put(json, "y", y);
			put(json, "radius", radius);
			put(json, "angle", angle);
			put(json, "rotate", rotate);
			put(json, "align-y", alignY);
			put(json, "font-size", fontSize);
			return json;
		}
	}

	private String id;
	private String alignx;
	private String aligny;
	private Float rotate;
	private Integer padx;
	private Integer pady;
	private String font;
	private Integer fontSize;
	/**
	 * A single colour string, unlike the pie chart's list of colours.
	 */
	private String colours;

	public Tag() {
		super("tags");
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setAlignx(String alignx) {
		this.alignx = alignx;
	}

	public void setAligny(String aligny) {
		this.aligny = aligny;
	}

	public void setRotate(Float rotate) {
		this.rotate = rotate;
	}

	public void setPadx(Integer padx) {
		this.padx = padx;
	}

	public void setPady(Integer pady) {
		this.pady = pady;
	}

	public void setFont(String font) {
		this.font = font;
	}

	public void setFontSize(Integer fontSize) {
		this.fontSize = fontSize;
	}

	public void setColours(String colours) {
		this.colours = colours;
	}

	/**
	 * Appends one text after those already added; Tagv objects keep their insertion order in the
	 * output.
	 */
	public void addTagv(Tagv tagv) {
		values.add(tagv);
	}

	public JSON buildJSON() {
		JSONObject json = (JSONObject) super.buildJSON();
		put(json, "id", id);
		// The lowercase field names map to hyphenated keys here, for example alignx becomes
		// "align-x" and padx becomes "pad-x".
		put(json, "align-x", alignx);
		put(json, "align-y", aligny);
		put(json, "rotate", rotate);
		put(json, "pad-x", padx);
		put(json, "pad-y", pady);
		put(json, "font", font);
		put(json, "font-size", fontSize);
		put(json, "colours", colours);
		return json;
	}
}
