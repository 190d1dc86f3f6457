/*
 * A plain bean for one check record. Every field is private, with a getter and a setter and no
 * logic, so any value, null included, is stored exactly as given. Only checkTime holds a date; the
 * codes, flags and ids are all kept as text.
 */
package com.galdario.script.bean;

import java.util.Date;

/**
 * One check of one data row against one formula (a row of SYS_CHECK_STATUS); checkStatus "1" passed, "0" failed.
 */
public class CheckStatusBean {

	private String id;
	private String tableCode;
	private String tableName;
	private String fieldName;
	private String dataId;
	private String addvcd;
	private String checkType;
	/**
	 * A java.util.Date, so a java.sql.Timestamp read from JDBC can be set here without conversion.
	 */
	private Date checkTime;
	private String checkSpecial;
	/**
	 * Text, not boolean: compare it with "1" or "0" as strings. Other values, and null, are
	 * accepted without any check.
	 */
	private String checkStatus;
	private String checkFault;
	private String checkResult;
	private String formulaId;
	/**
	 * dataFid and dataAddvcd are separate fields from dataId and addvcd; nothing in this class
	 * keeps them in step.
	 */
	private String dataFid;
	private String dataAddvcd;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTableCode() {
		return tableCode;
	}

	public void setTableCode(String tableCode) {
		this.tableCode = tableCode;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public String getAddvcd() {
		return addvcd;
	}

	public void setAddvcd(String addvcd) {
		this.addvcd = addvcd;
	}

	public String getCheckType() {
		return checkType;
	}

	public void setCheckType(String checkType) {
		this.checkType = checkType;
	}

	public Date getCheckTime() {
		return checkTime;
	}

	public void setCheckTime(Date checkTime) {
		this.checkTime = checkTime;
	}

	public String getCheckSpecial() {
		return checkSpecial;
	}

	public void setCheckSpecial(String checkSpecial) {
		this.checkSpecial = checkSpecial;
	}

	public String getCheckStatus() {
		return checkStatus;
	}

	public void setCheckStatus(String checkStatus) {
		this.checkStatus = checkStatus;
	}

	public String getCheckFault() {
		return checkFault;
	}

	public void setCheckFault(String checkFault) {
		this.checkFault = checkFault;
	}

	public String getCheckResult() {
		return checkResult;
	}

	public void setCheckResult(String checkResult) {
		this.checkResult = checkResult;
	}

	public String getFormulaId() {
		return formulaId;
	}

	public void setFormulaId(String formulaId) {
		this.formulaId = formulaId;
	}

	public String getDataFid() {
		return dataFid;
	}

	public void setDataFid(String dataFid) {
		this.dataFid = dataFid;
	}

	public String getDataAddvcd() {
		return dataAddvcd;
	}

	public void setDataAddvcd(String dataAddvcd) {
		this.dataAddvcd = dataAddvcd;
	}

}
