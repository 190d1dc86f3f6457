/*
 * Plain marker: a base dot whose JSON type is "dot", nothing more.
 */
package com.galdario.ofcgwt.client.model.elements.dot;

public class Dot extends BaseDot {

	public Dot() {
		this(null);
	}

	public Dot(Number value) {
		super("dot", value);
	}

}
