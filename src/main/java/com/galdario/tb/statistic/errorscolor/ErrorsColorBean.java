/*
 * Holds one error cell position parsed by ErrorsColorInit. It keeps the table id plus row and
 * column coordinates, all as the text parts split from a matched token rather than as numbers.
 */
package com.galdario.tb.statistic.errorscolor;

public class ErrorsColorBean {
	
	/**
	 * 表号
	 */
	private String tableID = null;
	/**
	 * 列的坐标
	 */
	private String errorcol = null;
	/**
	 * 行的坐标
	 */
	private String errorrow = null;
	
	public String getErrorcol() {
		return errorcol;
	}
	public void setErrorcol(String errorcol) {
		this.errorcol = errorcol;
	}
	public String getErrorrow() {
		return errorrow;
	}
	public void setErrorrow(String errorrow) {
		this.errorrow = errorrow;
	}
	public String getTableID() {
		return tableID;
	}
	public void setTableID(String tableID) {
		this.tableID = tableID;
	}

}
