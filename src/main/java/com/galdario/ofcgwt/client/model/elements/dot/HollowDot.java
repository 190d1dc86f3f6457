/*
 * Base dot marker with JSON type "hollow-dot" and no extra fields.
 */
package com.galdario.ofcgwt.client.model.elements.dot;

public class HollowDot extends BaseDot {

	public HollowDot() {
		this(null);
	}

	public HollowDot(Number value) {
		super("hollow-dot", value);
	}

}
