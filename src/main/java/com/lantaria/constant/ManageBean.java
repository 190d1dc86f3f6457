/*
 * Plain holder for one DIC_MANAGE row, filled through setters; only tablecode has a getter, so the
 * other six values cannot be read back through this class.
 */
package com.lantaria.constant;

/** One DIC_MANAGE row: a dictionary and its parent dictionary. */
public class ManageBean {
	private String tablecode;
	private String tablename;
	private String tabletype;
	private String isvali;
	private String isleaf;
	private String ftablecode;
	private String fcode;

	public String getTablecode() {
		return tablecode;
	}

	public void setTablecode(String tablecode) {
		this.tablecode = tablecode;
	}

	public void setTablename(String tablename) {
		this.tablename = tablename;
	}

	public void setTabletype(String tabletype) {
		this.tabletype = tabletype;
	}

	public void setIsvali(String isvali) {
		this.isvali = isvali;
	}

	public void setIsleaf(String isleaf) {
		this.isleaf = isleaf;
	}

	public void setFtablecode(String ftablecode) {
		this.ftablecode = ftablecode;
	}

	public void setFcode(String fcode) {
		this.fcode = fcode;
	}

}
