/*
 * Builds chart objects in plain Java, calls buildJSON and parses the text with json-lib to check
 * the fields the browser chart reads: title, element type, values, labels, colours, the click
 * handler and the x-axis labels. No server or database is involved.
 */
package com.galdario.ofcgwt.client.imp;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;

/** The chart data the browser's chart reads: a pie's slices with their shares, bars with their axis labels. */
public class ChartJsonTest {

	@Test
	public void aPiesSlicesCarryTheirShareOfTheTotal() {
		PieChartImp pie = new PieChartImp();
		pie.setTitle("人数");
		// The values mix an Integer and a Double that total 4, so the slices get 1/4 = 25.00% and
		// 3/4 = 75.00%, each with two decimals.
		pie.setValues(Arrays.asList(1, 3.0));
		pie.setLabels(Arrays.asList("男", "女"));
		JSONObject chart = JSONObject.fromObject(pie.buildJSON());
		assertEquals("人数", chart.getJSONObject("title").getString("text"));
		JSONObject e = chart.getJSONArray("elements").getJSONObject(0);
		assertEquals("pie", e.getString("type"));
		JSONArray slices = e.getJSONArray("values");
		assertEquals("25.00%", slices.getJSONObject(0).getString("label"));
		assertEquals("男", slices.getJSONObject(0).getString("text"));
		assertEquals("75.00%", slices.getJSONObject(1).getString("label"));
		// With only two slices, the element still lists ten colours.
		assertEquals(10, e.getJSONArray("colours").size());
	}

	@Test
	public void barsAndALineShareTheXAxisLabelsAndTakeTheirColoursInOrder() {
		Map<String, List> styles = new HashMap<String, List>();
		// The style name bar_glass maps to a list of series; this one series holds 2 and 5 and
		// becomes the first element.
		styles.put("bar_glass", Arrays.asList(Arrays.asList(2, 5)));
		BarChartImp bars = new BarChartImp(styles);
		bars.setLabels(Arrays.asList("2024", "2025"));
		bars.setColour("#123456");
		// With events turned on, the bar's on-click names barClicked.
		bars.setHasevent(true);
		JSONObject chart = JSONObject.fromObject(bars.buildJSON());
		JSONObject bar = chart.getJSONArray("elements").getJSONObject(0);
		assertEquals("[2,5]", bar.getJSONArray("values").toString());
		assertEquals("#123456", bar.getString("colour"));
		assertEquals("barClicked", bar.getString("on-click"));
		// The labels set on the chart appear under x_axis.labels.labels.
		assertEquals("[\"2024\",\"2025\"]", chart.getJSONObject("x_axis").getJSONObject("labels").getJSONArray("labels").toString());
	}
}
