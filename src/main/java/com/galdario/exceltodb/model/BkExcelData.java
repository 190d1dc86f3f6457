/*
 * Holds one row read from an Excel sheet: its row number, a status string from checking, and a raw
 * untyped List whose elements the class comment names as BkExcelDataCell, so callers must cast
 * each element.
 */
package com.galdario.exceltodb.model;

import java.io.Serializable;
import java.util.List;

/**
 * 项目名称：excelToDb
 * 类名称：BkExcelData
 * 类描述：	Excel 数据行：行号、检查状态及其各单元格(BkExcelDataCell)
 */
public class BkExcelData implements Serializable {
	/*行号*/
	private int rowNum;
	/*检查状态*/
	private String status;
	/*单元格*/
	private List colNumList;

	public int getRowNum() {
		return rowNum;
	}
	public void setRowNum(int rowNum) {
		this.rowNum = rowNum;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public List getColNumList() {
		return colNumList;
	}
	public void setColNumList(List colNumList) {
		this.colNumList = colNumList;
	}
}
