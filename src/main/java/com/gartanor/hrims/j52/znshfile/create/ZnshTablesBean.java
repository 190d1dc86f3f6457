/*
 * Holds the result of one table's cross-table check: the table ID, the year as text, and the list
 * of failure messages that ZnshDRckUtil fills in.
 */
package com.gartanor.hrims.j52.znshfile.create;

import java.util.List;

/**
 * 表与表之间的关系类
 */
public class ZnshTablesBean {
	private String tableID = null;
	private String year = null;
	private List znshTableRelationsList = null;
	public String getTableID() {
		return tableID;
	}
	public void setTableID(String tableID) {
		this.tableID = tableID;
	}
	public String getYear() {
		return year;
	}
	public void setYear(String year) {
		this.year = year;
	}
	public List getZnshTableRelationsList() {
		return znshTableRelationsList;
	}
	public void setZnshTableRelationsList(List znshTableRelationsList) {
		this.znshTableRelationsList = znshTableRelationsList;
	}

}
