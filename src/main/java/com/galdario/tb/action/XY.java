package com.galdario.tb.action;

/**
 * Position of a report cell in the sheet: column x and row y, both counted from 1.
 */
public class XY {

	/**
	 * Nothing here checks the 1-based rule, so callers must keep it.
	 */
	public int x;
	public int y;

	public XY(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
