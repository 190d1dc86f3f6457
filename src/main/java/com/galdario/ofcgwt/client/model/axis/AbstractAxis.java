/*
 * Shared base for chart axes: it holds the common axis settings and a Labels object. Subclasses
 * call axisJSON and then add their own keys. Unset settings are left out of the JSON, and the
 * labels object is written only when it holds at least one label.
 */
package com.galdario.ofcgwt.client.model.axis;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import com.galdario.ofcgwt.client.model.JsonModel;

/** What the chart's axes share: colours, stroke, range and steps, 3D depth and their labels. */
public abstract class AbstractAxis extends JsonModel {
	/** The labels of an axis and how they are written. */
	public static class Labels extends JsonModel {
		/**
		 * Raw list, so labels may be strings or any other objects that JSONArray accepts; the
		 * outer class reads and reassigns this private field directly.
		 */
		private List labels = new ArrayList();
		private String colour;
		private Integer size;
		private String rotateAngle;

		public void setColour(String colour) {
			this.colour = colour;
		}

		public void setSize(Integer size) {
			this.size = size;
		}

		public void setRotateAngle(String rotateAngle) {
			this.rotateAngle = rotateAngle;
		}

		public net.sf.json.JSON buildJSON() {
			JSONObject json = new JSONObject();
			// Labels always writes this array even when it is empty; axisJSON avoids that by
			// skipping the whole object when there are no labels.
			json.put("labels", JSONArray.fromObject(labels));
			put(json, "colour", colour);
			put(json, "size", size);
			put(json, "rotate", rotateAngle);
			return json;
		}
	}

	private String colour;
	private String gridColour;
	private Integer stroke;
	private Integer zDepth3D;
	private Number steps;
	private Boolean offset;
	private Number min;
	private Number max;
	/**
	 * A single instance is created per axis, and getLabels returns that same object, so callers
	 * style the labels through it.
	 */
	protected Labels labels = new Labels();

	public void setColour(String colour) {
		this.colour = colour;
	}

	public void setGridColour(String gridColour) {
		this.gridColour = gridColour;
	}

	public void setStroke(Integer stroke) {
		this.stroke = stroke;
	}

	public void setZDepth3D(Integer zDepth3D) {
		this.zDepth3D = zDepth3D;
	}

	public void setSteps(Number steps) {
		this.steps = steps;
	}

	public void setOffset(Boolean offset) {
		this.offset = offset;
	}

	public void setMin(Number min) {
		this.min = min;
	}

	public void setMax(Number max) {
		this.max = max;
	}

	public Labels getLabels() {
		return labels;
	}

	public void addLabels(Collection labels) {
		// Appends to any labels already present.
		this.labels.labels.addAll(labels);
	}

	public void setLabels(Collection labels) {
		// Copies the collection, so later changes to the caller's collection do not show; a null
		// argument throws NullPointerException.
		this.labels.labels = new ArrayList(labels);
	}

	protected JSONObject axisJSON() {
		JSONObject json = new JSONObject();
		put(json, "colour", colour);
		put(json, "grid-colour", gridColour);
		put(json, "stroke", stroke);
		// The depth is written under the key 3d.
		put(json, "3d", zDepth3D);
		put(json, "steps", steps);
		put(json, "offset", offset);
		put(json, "min", min);
		put(json, "max", max);
		// With no labels, the colour, size and rotate values of Labels are also left out, even if
		// they were set.
		if (!labels.labels.isEmpty())
			put(json, "labels", labels);
		return json;
	}
}
