/*
 * Serializable bean that carries one dictionary definition. It holds table-level data: code, name,
 * description, a numeric type and the string flags isvali and isleaf. It also holds fieldName,
 * fieldId and fieldPid together with root, tableView and filter. It has only constructors and
 * plain accessors, with no checks on any value.
 */
package com.galdario.dictionary.pojo;

import java.io.Serializable;

public class DicManage implements Serializable {

	// Fields

	private String tablecode;
	private String tablename;
	private String tabledesc;
	/**
	 * Boxed Long, so the type can be null when it is left unset.
	 */
	private Long tabletype;
	private String isvali;
	private String fcode;
	private String fieldName;
	private String fieldId;
	private String fieldPid;
	private String root;
	/**
	 * Stored as a String rather than a boolean, like isvali.
	 */
	private String isleaf;

	public String getRoot() {
		return root;
	}

	public void setRoot(String root) {
		this.root = root;
	}

	public String getFieldId() {
		return fieldId;
	}

	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
	}

	public String getFieldPid() {
		return fieldPid;
	}

	public void setFieldPid(String fieldPid) {
		this.fieldPid = fieldPid;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	private String tableView;
	private String filter;

	// Constructors

	/** default constructor */
	public DicManage() {
	}

	/** minimal constructor */
	public DicManage(String tablecode) {
		// Every field except tablecode stays null.
		this.tablecode = tablecode;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getTableView() {
		return tableView;
	}

	public void setTableView(String tableView) {
		this.tableView = tableView;
	}

	/** full constructor */
	public DicManage(String tablecode, String tablename, String tabledesc,
			Long tabletype, String isvali, String fcode) {
		// Sets only the six table-level fields; fieldName, fieldId, fieldPid, root, tableView,
		// filter and isleaf stay null.
		this.tablecode = tablecode;
		this.tablename = tablename;
		this.tabledesc = tabledesc;
		this.tabletype = tabletype;
		this.isvali = isvali;
		this.fcode = fcode;
	}

	// Property accessors

	public String getTablecode() {
		return this.tablecode;
	}

	public void setTablecode(String tablecode) {
		this.tablecode = tablecode;
	}

	public String getTablename() {
		return this.tablename;
	}

	public void setTablename(String tablename) {
		this.tablename = tablename;
	}

	public String getTabledesc() {
		return this.tabledesc;
	}

	public void setTabledesc(String tabledesc) {
		this.tabledesc = tabledesc;
	}

	public Long getTabletype() {
		return this.tabletype;
	}

	public void setTabletype(Long tabletype) {
		this.tabletype = tabletype;
	}

	public String getIsvali() {
		return this.isvali;
	}

	public void setIsvali(String isvali) {
		this.isvali = isvali;
	}

	public String getFcode() {
		return this.fcode;
	}

	public void setFcode(String fcode) {
		this.fcode = fcode;
	}

	public String getIsleaf() {
		return isleaf;
	}

	public void setIsleaf(String isleaf) {
		this.isleaf = isleaf;
	}
}
