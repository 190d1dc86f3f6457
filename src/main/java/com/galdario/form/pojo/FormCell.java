/*
 * A plain bean for one cell of a form. It has three int fields, p, x and y, which stay 0 until
 * set, and string fields for the area id and area order, k, the form id, a column's name, type,
 * length and decision, and an index code. Every field has only a getter and a setter with no
 * checks, so null strings pass through unchanged.
 */
package com.galdario.form.pojo;

/**
 * A cell of a form template: its position (P sheet, X, Y), area, kind and the column it is stored in.
 */
public class FormCell {
	private int p;
	private int x;
	private int y;
	private String areaId;
	private String k;
	private String formId;
	private String areaCorder;
	private String columnName;
	/**
	 * Type, length and decision are held as plain strings; nothing here parses or validates them,
	 * so any numeric use must convert them.
	 */
	private String columnType;
	private String columnLength;
	private String columnDecision;
	private String indexCode;

	public int getP() {
		return p;
	}

	public void setP(int p) {
		this.p = p;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getK() {
		return k;
	}

	public void setK(String k) {
		this.k = k;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getAreaCorder() {
		return areaCorder;
	}

	public void setAreaCorder(String areaCorder) {
		this.areaCorder = areaCorder;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getColumnType() {
		return columnType;
	}

	public void setColumnType(String columnType) {
		this.columnType = columnType;
	}

	public String getColumnLength() {
		return columnLength;
	}

	public void setColumnLength(String columnLength) {
		this.columnLength = columnLength;
	}

	public String getColumnDecision() {
		return columnDecision;
	}

	public void setColumnDecision(String columnDecision) {
		this.columnDecision = columnDecision;
	}

	public String getIndexCode() {
		return indexCode;
	}

	public void setIndexCode(String indexCode) {
		this.indexCode = indexCode;
	}
}
