/*
 * Describes one row of a structure: its source data table and unit, its source and target row
 * numbers, and the standard row ID and row used by type 1 columns. ConfigMappingParse pairs each
 * row with each column.
 */
package com.gartanor.hrims.j62.stat.analyse;

/**
 * 需要解析的行信息对应的bean
 */
public class ConfigStructureRow {
	public int getNewNo() {
		return newNo;
	}
	public void setNewNo(int newNo) {
		this.newNo = newNo;
	}
	public int getOldNo() {
		return oldNo;
	}
	public void setOldNo(int oldNo) {
		this.oldNo = oldNo;
	}
	/**
	 * stdID and stdR become the first two arguments of the F.b call built for type 1 columns.
	 */
	public String getStdID() {
		return stdID;
	}
	public void setStdID(String stdID) {
		this.stdID = stdID;
	}
	public String getStdR() {
		return stdR;
	}
	public void setStdR(String stdR) {
		this.stdR = stdR;
	}
	/**
	 * tableID and unitID form the first and last parts of type 0 parameter names. A null unitID
	 * leaves type 2 formulas unchanged.
	 */
	public String getTableID() {
		return tableID;
	}
	public void setTableID(String tableID) {
		this.tableID = tableID;
	}
	public String getUnitID() {
		return unitID;
	}
	public void setUnitID(String unitID) {
		this.unitID = unitID;
	}
	private String tableID= null;
	private String unitID= null;
	private int oldNo= 0,newNo= 0;
	private String stdID= null;
	private String stdR= null;
	public String toString() {
		StringBuffer sb= new StringBuffer();
		sb.append("tableID=").append(tableID);
		sb.append(" unitID=").append(unitID);
		sb.append(" oldNo=").append(oldNo);
		sb.append(" newNo").append(newNo);
		sb.append(" stdID=").append(stdID);
		sb.append(" stdR=").append(stdR);
		return sb.toString();
	}
}
