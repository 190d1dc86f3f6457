/*
 * Base dot marker with JSON type "solid-dot" and no extra fields.
 */
package com.galdario.ofcgwt.client.model.elements.dot;

public class SolidDot extends BaseDot {

	public SolidDot() {
		this(null);
	}

	public SolidDot(Number value) {
		super("solid-dot", value);
	}

}
