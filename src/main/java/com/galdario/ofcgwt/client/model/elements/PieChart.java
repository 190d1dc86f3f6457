/*
 * Builds the JSON for a pie chart element. It starts from the base element JSON typed "pie" and
 * adds the slices and display options. Slices go into the inherited value list, and each slice
 * writes its own value, label and text. The animation is a small JsonModel subclass, either fade
 * or bounce, and is wrapped in a one-item array. Callers set whichever fields they need and then
 * call buildJSON, which reads all of them in one pass; nothing is computed when a setter runs.
 */
package com.galdario.ofcgwt.client.model.elements;

import java.util.List;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import com.galdario.ofcgwt.client.model.JsonModel;

/** A pie of slices (value, label on the slice, key text) with its colours, geometry and animation. */
public class PieChart extends Element {
	/**
	 * One slice: the number that sizes it, the label on the slice and the key text, all given at
	 * construction and unchangeable afterwards.
	 */
	public static class Slice extends JsonModel {
		private Number value;
		private String label;
		private String text;

		public Slice(Number value, String label, String text) {
			this.value = value;
			this.label = label;
			this.text = text;
		}

		public JSON buildJSON() {
			JSONObject json = new JSONObject();
			put(json, "value", value);
			put(json, "label", label);
			put(json, "text", text);
			return json;
		}
	}

	/**
	 * Common parent of the two animations, so one field can hold either kind; it adds nothing of
	 * its own.
	 */
	public abstract static class PieAnimation extends JsonModel {
	}

	public static class PieFadeAnimation extends PieAnimation {
		public JSON buildJSON() {
			JSONObject json = new JSONObject();
			json.put("type", "fade");
			return json;
		}
	}

	/**
	 * A bounce animation; its distance is passed through to the JSON as given and may be null.
	 */
	public static class PieBounceAnimation extends PieAnimation {
		private Integer distance;

		public PieBounceAnimation(Integer distance) {
			this.distance = distance;
		}

		public JSON buildJSON() {
			JSONObject json = new JSONObject();
			json.put("type", "bounce");
			put(json, "distance", distance);
			return json;
		}
	}

	private PieAnimation animation;
	private List<String> colours;
	private Boolean animateOnShow;
	private Integer startAngle;
	private Integer radius;
	private String labelColour;
	private Boolean gradientFill;
	private Boolean noLabels;
	private Integer border;

	public PieChart() {
		super("pie");
	}

	public void setAnimation(PieAnimation animation) {
		this.animation = animation;
	}

	public void setColours(List<String> colours) {
		this.colours = colours;
	}

	/**
	 * Appends the slices in the order given to the inherited value list, after any slices already
	 * there; calling it with no slices adds nothing.
	 */
	public void addSlices(Slice... slices) {
		for (Slice s : slices)
			values.add(s);
	}

	public void setAnimateOnShow(boolean animateOnShow) {
		this.animateOnShow = animateOnShow;
	}

	/**
	 * Writes the same field as setAnimateOnShow, so whichever of the two is called last decides.
	 */
	public void setOn_show(boolean onShow) {
		this.animateOnShow = onShow;
	}

	public void setStartAngle(Integer startAngle) {
		this.startAngle = startAngle;
	}

	public void setRadius(Integer radius) {
		this.radius = radius;
	}

	public void setLabelColour(String labelColour) {
		this.labelColour = labelColour;
	}

	public void setGradientFill(Boolean gradientFill) {
		this.gradientFill = gradientFill;
	}

	public void setNoLabels(Boolean noLabels) {
		this.noLabels = noLabels;
	}

	public void setBorder(Integer border) {
		this.border = border;
	}

	public JSON buildJSON() {
		JSONObject json = (JSONObject) super.buildJSON();
		// animated when it shows: the animation chosen (fade unless bounce was asked for)
		if (animation != null && Boolean.TRUE.equals(animateOnShow)) {
			JSONArray a = new JSONArray();
			a.add(animation.buildJSON());
			json.put("animate", a);
		}
		// With no colour list set, no "colours" key is written; otherwise json-lib turns the list
		// into a JSON array in the list's order.
		if (colours != null)
			json.put("colours", JSONArray.fromObject(colours));
		put(json, "start-angle", startAngle);
		put(json, "radius", radius);
		put(json, "label-colour", labelColour);
		put(json, "gradient-fill", gradientFill);
		put(json, "no-labels", noLabels);
		put(json, "border", border);
		return json;
	}
}
