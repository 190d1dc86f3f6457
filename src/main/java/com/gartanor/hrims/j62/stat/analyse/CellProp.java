/*
 * Holds one computed cell: its unit, report and report table, its target row and column, and the
 * expression whose value fills it.
 */
package com.gartanor.hrims.j62.stat.analyse;

/**
 * 解析完毕后得到每个单位每个报表每张表每个cell的计算表达式
 *
 */
public class CellProp {
	private String unitID= null;
	private String rptID = null,rptTableID = null;
	/**
	 * Row and column are the target numbers, copied by ConfigMappingParse from the newNo of
	 * ConfigStructureRow and ConfigStructureCol.
	 */
	private int rowID ;
	private int colID ;
	/**
	 * Stays null for a type 0 column whose expression is non-empty but has no @. Otherwise it
	 * holds a parameter name, an F.b call or a formula.
	 */
	private String expression= null;
	public int getColID() {
		return colID;
	}
	public void setColID(int colID) {
		this.colID = colID;
	}
	public String getExpression() {
		return expression;
	}
	public void setExpression(String expression) {
		this.expression = expression;
	}
	public int getRowID() {
		return rowID;
	}
	public void setRowID(int rowID) {
		this.rowID = rowID;
	}
	public String getRptID() {
		return rptID;
	}
	public void setRptID(String rptID) {
		this.rptID = rptID;
	}
	public String getRptTableID() {
		return rptTableID;
	}
	public void setRptTableID(String rptTableID) {
		this.rptTableID = rptTableID;
	}
	/**
	 * unitID is left out of this text.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("rptiD=").append(rptID);
		sb.append(" tableID=").append(rptTableID);
		sb.append(" rowID=").append(rowID);
		sb.append(" colID=").append(colID);
		sb.append(" expression=").append(expression);
		return sb.toString();
	}
	public String getUnitID() {
		return unitID;
	}
	public void setUnitID(String unitID) {
		this.unitID = unitID;
	}
	
}
