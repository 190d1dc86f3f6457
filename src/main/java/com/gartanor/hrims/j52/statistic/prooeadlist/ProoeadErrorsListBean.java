/*
 * Carries one unit's proofreading errors for a table: unit name and id, the table id, and separate
 * lists of column and row error entries. It only stores what callers set and does no checking;
 * every field starts as null.
 */
package com.gartanor.hrims.j52.statistic.prooeadlist;

import java.util.List;

public class ProoeadErrorsListBean {
	private String unitName = null;
	private String unitId   = null;
	private List colProoead = null;
	private List rowProoead = null;
	private String tableId  = null;
	public ProoeadErrorsListBean() {
	}
	public List getColProoead() {
		return colProoead;
	}
	public void setColProoead(List colProoead) {
		this.colProoead = colProoead;
	}
	public List getRowProoead() {
		return rowProoead;
	}
	public void setRowProoead(List rowProoead) {
		this.rowProoead = rowProoead;
	}
	public String getTableId() {
		return tableId;
	}
	public void setTableId(String tableId) {
		this.tableId = tableId;
	}
	public String getUnitId() {
		return unitId;
	}
	public void setUnitId(String unitId) {
		this.unitId = unitId;
	}
	public String getUnitName() {
		return unitName;
	}
	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

}
