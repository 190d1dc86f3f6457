/*
 * Carries one field's table name, code, type, length and decision as strings. The values are
 * filled through setters and read back through getters, with no conversion or checks.
 */
package com.galdario.batch.bean;

/**
 * A field of a table as TARGETMENT_MANAGE describes it (BatchDao.queryFieldList).
 */
public class TableFieldBean {
	private String tableName;
	private String fieldCode;
	private String fieldType;
	/**
	 * Kept as text, so a caller that needs a number must parse it and handle null or non-numeric
	 * values.
	 */
	private String fieldLength;
	private String fieldDecision;

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getFieldCode() {
		return fieldCode;
	}

	public void setFieldCode(String fieldCode) {
		this.fieldCode = fieldCode;
	}

	public String getFieldType() {
		return fieldType;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	public String getFieldLength() {
		return fieldLength;
	}

	public void setFieldLength(String fieldLength) {
		this.fieldLength = fieldLength;
	}

	public String getFieldDecision() {
		return fieldDecision;
	}

	public void setFieldDecision(String fieldDecision) {
		this.fieldDecision = fieldDecision;
	}
}
