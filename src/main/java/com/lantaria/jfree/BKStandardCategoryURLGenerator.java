package com.lantaria.jfree;

import org.jfree.chart.urls.StandardCategoryURLGenerator;
import org.jfree.data.category.CategoryDataset;

/**
 * Bar links of the statistics charts: the prefix is a URL template (e.g.
 * "javascript:Go2Urls('#name#');") whose #name# becomes the bar's series key (the charts put each
 * value in a series of its own).
 */
public class BKStandardCategoryURLGenerator extends StandardCategoryURLGenerator {

	private final String template;

	public BKStandardCategoryURLGenerator(String prefix, String seriesParameterName, String categoryParameterName) {
		super(prefix, seriesParameterName, categoryParameterName);
		// Kept apart because generateURL uses only this template and ignores the parameter names
		// given to super.
		this.template = prefix;
	}

	@Override
	public String generateURL(CategoryDataset dataset, int series, int category) {
		// Only the series key is used and the category is ignored, so two bars of one series would
		// get the same link.
		return template.replace("#name#", String.valueOf(dataset.getRowKey(series)));
	}
}
