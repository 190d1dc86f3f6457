/*
 * Groups a report id and table id with the list of configuration entries for that table, with no
 * logic of its own.
 */
package com.galdario.tb.formula.bean;

public class TblBean {
	private String rptid;
	private String tableid;

	public String getRptid() {
		return rptid;
	}

	public void setRptid(String rptid) {
		this.rptid = rptid;
	}

	public String getTableid() {
		return tableid;
	}

	public void setTableid(String tableid) {
		this.tableid = tableid;
	}

	public java.util.ArrayList<TblCfgBean> getCfgs() {
		return cfgs;
	}

	public void setCfgs(java.util.ArrayList<TblCfgBean> cfgs) {
		this.cfgs = cfgs;
	}

	/**
	 * Package-private, so classes in this package may read or assign the list directly without
	 * going through getCfgs or setCfgs.
	 */
	java.util.ArrayList<TblCfgBean> cfgs;
}
