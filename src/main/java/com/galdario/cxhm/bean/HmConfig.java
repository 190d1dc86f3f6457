/*
 * Holds one configuration record: its identifiers, name, main and unit codes, type, time format,
 * category value and two lists of HmOrder and HmCol entries. It has only a no-argument constructor
 * and plain accessors, with no validation or defaults, so every field is null until a setter runs.
 * No method here reads or combines the fields.
 */
package com.galdario.cxhm.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class HmConfig implements Serializable, Cloneable {
	private String hmselid;

	private String cxname;
	private String maincode;
	private String nmtype;
	private String unitcode;

	
	private String timeformat;
	private String fl;
	
	/**
	 * Both lists stay null until set. The getters return the stored list itself, so a caller that
	 * changes it changes this configuration.
	 */
	private ArrayList<HmOrder> subOrders;
	private ArrayList<HmCol> subCols;
	
	public HmConfig(){
	}

	public String getHmselid() {
		return hmselid;
	}

	public void setHmselid(String hmselid) {
		this.hmselid = hmselid;
	}

	public String getCxname() {
		return cxname;
	}

	public void setCxname(String cxname) {
		this.cxname = cxname;
	}

	public String getMaincode() {
		return maincode;
	}

	public void setMaincode(String maincode) {
		this.maincode = maincode;
	}
	

	public String getUnitcode() {
		return unitcode;
	}

	public void setUnitcode(String unitcode) {
		this.unitcode = unitcode;
	}

	public ArrayList<HmOrder> getSubOrders() {
		return subOrders;
	}

	public void setSubOrders(ArrayList<HmOrder> subOrders) {
		this.subOrders = subOrders;
	}

	public ArrayList<HmCol> getSubCols() {
		return subCols;
	}

	public void setSubCols(ArrayList<HmCol> subCols) {
		this.subCols = subCols;
	}

	public String getNmtype() {
		return nmtype;
	}

	public void setNmtype(String nmtype) {
		this.nmtype = nmtype;
	}

	public String getTimeformat() {
		return timeformat;
	}

	public void setTimeformat(String timeformat) {
		this.timeformat = timeformat;
	}

	public String getFl() {
		return fl;
	}

	public void setFl(String fl) {
		this.fl = fl;
	}
	



}
