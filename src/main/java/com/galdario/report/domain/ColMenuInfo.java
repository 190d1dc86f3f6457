/*
 * Holds the shape of a column tree: row and column counts, a cell width, and the row, column and
 * leaf lists, all exposed through plain accessors.
 */
package com.galdario.report.domain;

import java.util.ArrayList;

public class ColMenuInfo {

	//列树的行数
	private int rowCount = 0;
	//列树的列数
	private int colCount = 0;
	//默认列宽
	private int cellWidth = 20;
	
	//列树的行集合
	private ArrayList rowList = new ArrayList();
	//列树的列集合
	private ArrayList colList = new ArrayList();
	//列树的叶子结构集合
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
	 * The list getters return the live ArrayList, so a caller that adds to it changes this
	 * object's state.
	 */
	public ArrayList getRowList() {
		return rowList;
	}
	public void setRowList(ArrayList rowList) {
		this.rowList = rowList;
	}
	public ArrayList getLeafNodeList() {
		return leafNodeList;
	}
	public void setLeafNodeList(ArrayList leafNodeList) {
		this.leafNodeList = leafNodeList;
	}
	public ArrayList getColList() {
		return colList;
	}
	public void setColList(ArrayList colList) {
		this.colList = colList;
	}
	
	/**
	 * Every constructor assigns cellWidth, so the field initializer of 20 never survives. The
	 * no-argument constructor delegates with 80.
	 */
	public ColMenuInfo(int cellWidth){
		this.cellWidth = cellWidth;
	}
	public ColMenuInfo(){
		this(80);
	}
	
	
}
