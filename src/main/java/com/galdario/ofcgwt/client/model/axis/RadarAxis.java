package com.galdario.ofcgwt.client.model.axis;

import java.util.Collection;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/** The axis of a radar chart: its rings' labels and the labels at the ends of its spokes. */
public class RadarAxis extends AbstractAxis {
	/**
	 * Kept as given, not copied: changes to the collection before building still show.
	 */
	private Collection spokeLabels;

	public void setSpokeLabels(Collection spokeLabels) {
		this.spokeLabels = spokeLabels;
	}

	public JSON buildJSON() {
		JSONObject json = axisJSON();
		// Written only when set; an empty collection gives an empty labels array.
		if (spokeLabels != null) {
			JSONObject s = new JSONObject();
			s.put("labels", JSONArray.fromObject(spokeLabels));
			json.put("spoke-labels", s);
		}
		return json;
	}
}
