package com.galdario.middle.model;

/**
 * A cell's calculation failed: keeps the cell's position (x, y).
 */
public class CellCalException extends Exception {
	private int x;
	private int y;

	public CellCalException(int x, int y, String s) {
		super(s);
		this.x = x;
		this.y = y;
	}

	public String toString() {
		// The position comes first with no separator, e.g. "(3,5)bad value".
		return "(" + x + "," + y + ")" + getLocalizedMessage();
	}
}
