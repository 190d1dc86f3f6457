/*
 * Holds the target report ID and table ID; the parser leaves either one null when the element or
 * the attribute is absent.
 */
package com.gartanor.hrims.j62.stat.analyse;

/**
 * 对应配置文件的<description rptID="..." tableID="..."/>标签：结果写入的报表和表
 */
public class ConfigDescription {
	private String rptID= null;
	private String tableID= null;
	public String getRptID() {
		return rptID;
	}
	public void setRptID(String rptID) {
		this.rptID = rptID;
	}
	public String getTableID() {
		return tableID;
	}
	public void setTableID(String tableID) {
		this.tableID = tableID;
	}
}
