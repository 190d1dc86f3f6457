/*
 * Data holder with getters and setters for a report ID, unit ID, name, year as text and a relation
 * list. It has no logic, and every field stays null until its setter is called.
 */
package com.gartanor.hrims.j52.znshfile.create;

import java.util.List;

/**
 * 单位与表间的关系类
 */
public class ZnshUnitsBean {
	private String rptID = null;
	private String unitID = null;
	private String name = null;
	private String year = null;
	/**
	 * This is a raw List, so the class itself places no constraint on the element type.
	 */
	private List znshUnitRelationList = null;
	public String getRptID() {
		return rptID;
	}
	public void setRptID(String rptID) {
		this.rptID = rptID;
	}
	public String getUnitID() {
		return unitID;
	}
	public void setUnitID(String unitID) {
		this.unitID = unitID;
	}
	public String getYear() {
		return year;
	}
	public void setYear(String year) {
		this.year = year;
	}
	public List getZnshUnitRelationList() {
		return znshUnitRelationList;
	}
	public void setZnshUnitRelationList(List znshUnitRelationList) {
		this.znshUnitRelationList = znshUnitRelationList;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	

}
