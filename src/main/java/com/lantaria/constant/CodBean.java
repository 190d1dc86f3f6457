/*
 * Plain mutable holder for a table's code, name, type, file path, its data as a raw List and a raw
 * Map; each getter and setter only stores or returns the reference it is given, with no checks.
 */
package com.lantaria.constant;

import java.util.List;
import java.util.Map;

public class CodBean {
	private String tablecode;
	private String tablename;
	private String tabletype;
	private String filepath;
	/**
	 * Raw type: any element type is accepted, so callers must cast when reading.
	 */
	private List tabledata;
	private Map dataMap;	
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
	public List getTabledata() {
		return tabledata;
	}
	public void setTabledata(List tabledata) {
		this.tabledata = tabledata;
	}
	public String getTabletype() {
		return tabletype;
	}
	public void setTabletype(String tabletype) {
		this.tabletype = tabletype;
	}
	public String getFilepath() {
		return filepath;
	}
	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}
	public Map getDataMap() {
		return dataMap;
	}
	public void setDataMap(Map dataMap) {
		this.dataMap = dataMap;
	}
	
	

}
