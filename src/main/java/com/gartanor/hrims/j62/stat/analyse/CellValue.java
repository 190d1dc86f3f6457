/*
 * Holder for one computed cell: row and col start at 0 and value at null until their setters are
 * called.
 */
package com.gartanor.hrims.j62.stat.analyse;

/**
 * 一个cell的计算结果：行号、列号和值
 */
public class CellValue {
	private int row;
	private int col;
	private String value= null;
	public int getRow() {
		return row;
	}
	public void setRow(int row) {
		this.row = row;
	}
	public int getCol() {
		return col;
	}
	public void setCol(int col) {
		this.col = col;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
