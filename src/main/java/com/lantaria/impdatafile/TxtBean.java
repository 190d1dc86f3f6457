package com.lantaria.impdatafile;

import java.util.List;

/** One table read from a text import file: its code, name, parent table and field lines. */
public class TxtBean {
	private String tablecode;
	private String tablename;
	/**
	 * The parent table's code, stored as given. Nothing here checks that the parent table exists.
	 */
	private String ftablecode;
	/**
	 * A raw list of the field lines, whose element type is set by whoever fills it.
	 */
	private List tabledata;

	public String getTablecode() {
		return tablecode;
	}

	public void setTablecode(String tablecode) {
		this.tablecode = tablecode;
	}

	public String getTablename() {
		return tablename;
	}

	public void setTablename(String tablename) {
		this.tablename = tablename;
	}

	public String getFtablecode() {
		return ftablecode;
	}

	public void setFtablecode(String ftablecode) {
		this.ftablecode = ftablecode;
	}

	public List getTabledata() {
		return tabledata;
	}

	public void setTabledata(List tabledata) {
		this.tabledata = tabledata;
	}

}
