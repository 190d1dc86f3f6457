package com.lantaria.jfree;

import org.jfree.chart.urls.StandardPieURLGenerator;
import org.jfree.data.general.PieDataset;

/**
 * Pie section links of the statistics charts: the prefix is a URL template (e.g.
 * "javascript:Go2Urls('#name#');") whose #name# becomes the section's key.
 */
public class BkStandardPieURLGenerator extends StandardPieURLGenerator {

	private final String template;

	public BkStandardPieURLGenerator(String prefix, String categoryParamName, String indexParamName) {
		super(prefix, categoryParamName, indexParamName);
		// Kept for generateURL, which ignores the parameter names handed to super.
		this.template = prefix;
	}

	@Override
	public String generateURL(PieDataset dataset, Comparable key, int pieIndex) {
		// Every #name# in the template is replaced. pieIndex plays no part in the link.
		return template.replace("#name#", String.valueOf(key));
	}
}
