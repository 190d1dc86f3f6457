/*
 * Checked exception holding a cell position; for x 3, y 5 and message bad, toString gives
 * (3,5)bad.
 */
package com.galdario.nrp.cal;

/**
 * 单元格计算异常: 记下出错单元格的位置(x,y)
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
		return "(" + x + "," + y + ")" + getLocalizedMessage();
	}
}
