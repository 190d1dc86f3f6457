/*
 * Holds one table's ID, caption text and its row and column rule lists, whose entries are
 * RelateBean groups of formulas.
 */
package com.gartanor.hrims.j52.proofread.table;

import java.util.ArrayList;
import java.util.List;

public class ProofreadTable {
	private String tableID;
	private String tableText;
	public  String getTableID() {
		return tableID;
	}
	public void setTableID(String tableID) {
		this.tableID = tableID;
	}
	public  String getTableText() {
		return tableText;
	}
	public void setTableText(String tableText) {
		this.tableText = tableText;
	}
	/**
	 * Both lists start empty, so a table built without the setters has no rules and every check on
	 * it passes; the setters replace the list references.
	 */
	private List rowRelates=new ArrayList();//行校验公式列表
	private List colRelates=new ArrayList();//列校验公式列表
	public static void main ( String[] args )
	{
	}
	/**
	 * @return colRelates
	 */
	public List getColRelates() {
		return colRelates;
	}
	/**
	 * @param colRelates 要设置的 colRelates
	 */
	public void setColRelates(List colRelates) {
		this.colRelates =colRelates;
	}
	/**
	 * @return rowRelates
	 */
	public List getRowRelates() {
		return rowRelates;
	}
	/**
	 * @param rowRelates 要设置的 rowRelates
	 */
	public void setRowRelates(List rowRelates) {
		this.rowRelates = rowRelates;
	}
}
