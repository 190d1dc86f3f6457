/*
 * Holds one Excel cell's column index, its content as a plain Object (text, a number, a boolean or
 * null per the class comment) and the POI cell type kept as a String; callers check or cast the
 * content themselves.
 */
package com.galdario.exceltodb.model;

import java.io.Serializable;

/**
 * 项目名称：excelToDb
 * 类名称：BkExcelDataCell
 * 类描述：	Excel 单元格：列号、内容(文本、数值、布尔或空)及 POI 单元格类型
 */
public class BkExcelDataCell implements Serializable {
	/*列号*/
	private int cellColumn;
	/*内容*/
	private Object context;
	/*单元格类型*/
	private String type;

	public int getCellColumn() {
		return cellColumn;
	}
	public void setCellColumn(int cellColumn) {
		this.cellColumn = cellColumn;
	}
	public Object getContext() {
		return context;
	}
	public void setContext(Object context) {
		this.context = context;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
}
