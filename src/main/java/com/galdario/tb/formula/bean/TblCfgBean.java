/*
 * Plain holder for one configuration row keyed by report id, table id and subtable id, carrying
 * the tjrows, tjcols, mtjrows and mtjcols strings. Nothing here parses or validates them: each
 * getter returns the stored value, or null if it was never set.
 */
package com.galdario.tb.formula.bean;

public class TblCfgBean {
	private String rptid;

	private String tableid;
	private String subtableid;

	public String getMtjrows() {
		return mtjrows;
	}

	public void setMtjrows(String mtjrows) {
		this.mtjrows = mtjrows;
	}

	public String getMtjcols() {
		return mtjcols;
	}

	public void setMtjcols(String mtjcols) {
		this.mtjcols = mtjcols;
	}

	/**
	 * Kept as opaque strings; any interpretation of their contents happens in the code that reads
	 * them.
	 */
	private String mtjrows;
	private String mtjcols;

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

	public String getSubtableid() {
		return subtableid;
	}

	public void setSubtableid(String subtableid) {
		this.subtableid = subtableid;
	}

	public String getTjrows() {
		return tjrows;
	}

	public void setTjrows(String tjrows) {
		this.tjrows = tjrows;
	}

	public String getTjcols() {
		return tjcols;
	}

	public void setTjcols(String tjcols) {
		this.tjcols = tjcols;
	}

	private String tjrows;
	private String tjcols;

}
