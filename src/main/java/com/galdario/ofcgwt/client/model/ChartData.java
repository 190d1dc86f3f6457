package com.galdario.ofcgwt.client.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import com.galdario.ofcgwt.client.model.axis.RadarAxis;
import com.galdario.ofcgwt.client.model.axis.XAxis;
import com.galdario.ofcgwt.client.model.axis.YAxis;

/**
 * The whole chart as the browser's Open Flash Chart reads it: title, background, legends, axes, menu and the
 * elements (bars, lines, pies, tags) in the order they were added.
 */
public class ChartData extends JsonModel {
	private Text title;
	private String backgroundColour;
	private Legend legend;
	private Menu menus;
	private Text xLegend;
	private Text yLegend;
	private XAxis xAxis;
	private YAxis yAxis;
	private RadarAxis radarAxis;
	/**
	 * Elements are written in the order they were added, so later ones follow earlier ones in the
	 * chart's elements array.
	 */
	private List<JsonModel> elements = new ArrayList<JsonModel>();

	public void setTitle(Text title) {
		this.title = title;
	}

	public void setBackgroundColour(String backgroundColour) {
		this.backgroundColour = backgroundColour;
	}

	public void setLegend(Legend legend) {
		this.legend = legend;
	}

	public void setMenus(Menu menus) {
		this.menus = menus;
	}

	public void setXLegend(Text xLegend) {
		this.xLegend = xLegend;
	}

	public void setYLegend(Text yLegend) {
		this.yLegend = yLegend;
	}

	public void setXAxis(XAxis xAxis) {
		this.xAxis = xAxis;
	}

	public void setYAxis(YAxis yAxis) {
		this.yAxis = yAxis;
	}

	public void setRadarAxis(RadarAxis radarAxis) {
		this.radarAxis = radarAxis;
	}

	/** Adds the elements after those already added (the same objects: later changes to them show). */
	public void addElements(Collection elements) {
		this.elements.addAll(elements);
	}

	public void addElements(JsonModel... elements) {
		for (JsonModel e : elements)
			this.elements.add(e);
	}

	/**
	 * Keys whose value is null are left out, but "elements" is always written; with none added it
	 * is an empty array.
	 */
	public JSON buildJSON() {
		JSONObject json = new JSONObject();
		put(json, "title", title);
		put(json, "bg_colour", backgroundColour);
		put(json, "legend", legend);
		put(json, "menu", menus);
		put(json, "x_legend", xLegend);
		put(json, "y_legend", yLegend);
		put(json, "x_axis", xAxis);
		put(json, "y_axis", yAxis);
		put(json, "radar_axis", radarAxis);
		JSONArray e = new JSONArray();
		// Each element is built now, so changes made to it after it was added still show.
		for (JsonModel m : elements)
			e.add(m.buildJSON());
		json.put("elements", e);
		return json;
	}
}
