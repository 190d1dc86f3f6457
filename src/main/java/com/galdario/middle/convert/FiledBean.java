/*
 * Describes one column mapping: the target column, its source column or columns, an optional
 * converter class name, an nm value, and whether the column takes part in matching existing rows.
 */
package com.galdario.middle.convert;

public class FiledBean {

	private String filed="";
	private String src="";
	private String cls="";
	private String nm="";
	private boolean compare=false;
	public boolean isCompare() {
		return compare;
	}
	public void setCompare(boolean compare) {
		this.compare = compare;
	}
	public String getFiled() {
		return filed;
	}
	public void setFiled(String filed) {
		this.filed = filed;
	}
	public String getSrc() {
		return src;
	}
	public void setSrc(String src) {
		this.src = src;
	}
	public String getCls() {
		return cls;
	}
	public void setCls(String cls) {
		this.cls = cls;
	}
	public String getNm() {
		return nm;
	}
	public void setNm(String nm) {
		this.nm = nm;
	}
}
