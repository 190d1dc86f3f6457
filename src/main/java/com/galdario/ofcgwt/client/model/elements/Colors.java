package com.galdario.ofcgwt.client.model.elements;

import java.util.Arrays;
import java.util.List;

/** The palette a chart's slices take when the caller gives none. */
public class Colors {
	/**
	 * A fixed-size list: set works, but add or remove throws.
	 */
	public static List<String> colours = Arrays.asList("#1F8FA1", "#848484", "#CACFBE", "#DEF799", "#FF33CC", "#FF9900",
			"#9933CC", "#44FF44", "#736AFF", "#BF3EFF");
}
