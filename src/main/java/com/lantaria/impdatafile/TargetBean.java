/*
 * The bean is a plain mutable holder that is filled through its setters. Its first ten fields
 * match, one for one, the arguments of ImportDAO.SaveTargetManage. Numeric values such as the
 * order, importance and column count are kept as text, so a blank value reaches num unchanged and
 * is stored as NULL.
 */
package com.lantaria.impdatafile;

import java.util.List;

/** One target table read from an import file: its TARGET_MANAGE values and its field lines. */
public class TargetBean {
	private String code;
	private String name;
	private String tdesc;
	private String type;
	private String orderid;
	private String importance;
	private String fcode;
	private String isvali;
	private String colsnum;
	private String iconcls;
	/**
	 * The list is raw, so this class does not fix the type of a field line. The getter returns the
	 * stored reference, so changes made through it show in this bean.
	 */
	private List tabledata;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTdesc() {
		return tdesc;
	}

	public void setTdesc(String tdesc) {
		this.tdesc = tdesc;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getImportance() {
		return importance;
	}

	public void setImportance(String importance) {
		this.importance = importance;
	}

	public String getFcode() {
		return fcode;
	}

	public void setFcode(String fcode) {
		this.fcode = fcode;
	}

	public String getIsvali() {
		return isvali;
	}

	public void setIsvali(String isvali) {
		this.isvali = isvali;
	}

	public String getColsnum() {
		return colsnum;
	}

	public void setColsnum(String colsnum) {
		this.colsnum = colsnum;
	}

	public String getIconcls() {
		return iconcls;
	}

	public void setIconcls(String iconcls) {
		this.iconcls = iconcls;
	}

	public List getTabledata() {
		return tabledata;
	}

	public void setTabledata(List tabledata) {
		this.tabledata = tabledata;
	}

}
