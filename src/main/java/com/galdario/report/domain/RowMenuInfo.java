/*
 * Holds the shape of a row tree: row and column counts, a cell width, and the row, column and leaf
 * lists, with plain accessors and no other logic.
 */
package com.galdario.report.domain;

import java.util.ArrayList;

public class RowMenuInfo {

	//行树的行数
	private int rowCount = 0;
	//行树的列数
	private int colCount = 0;
	//默认行宽
	private int cellWidth = 20;
	
	//行树的行集合
	private ArrayList rowList = new ArrayList();
	//行树的列集合
	private ArrayList colList = new ArrayList();
	//行树的叶子结构集合
	private ArrayList leafNodeList = new ArrayList();	
	
	public int getRowCount() {
		return rowCount;
	}
	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}
	public int getColCount() {
		return colCount;
	}
	public void setColCount(int colCount) {
		this.colCount = colCount;
	}
	public int getcellWidth() {
		return cellWidth;
	}
	public void setcellWidth(int cellWidth) {
		this.cellWidth = cellWidth;
	}
	/**
	 * Getters return the live lists, and setters store the caller's list without copying it.
	 */
	public ArrayList getLeafNodeList() {
		return leafNodeList;
	}
	public void setLeafNodeList(ArrayList leafNodeList) {
		this.leafNodeList = leafNodeList;
	}
	public ArrayList getRowList() {
		return rowList;
	}
	public void setRowList(ArrayList rowList) {
		this.rowList = rowList;
	}
	public ArrayList getColList() {
		return colList;
	}
	public void setColList(ArrayList colList) {
		this.colList = colList;
	}
	
	/**
	 * Both constructors set cellWidth, so the initializer of 20 is always replaced. The
	 * no-argument form uses 80.
	 */
	public RowMenuInfo(int cellWidth){
		this.cellWidth = cellWidth;
	}
	public RowMenuInfo(){
		this(80);
	}
	
	
}
