/*
 * Serializable metadata for one table column: identity, name, type, length, formatting, dictionary
 * link, formula, display flags, default value, and the save-required and primary-key markers.
 * String properties start as empty strings, booleans as false and length as 0. A structure built
 * with the no-argument constructor and filled only by setters, as the XML loader does, returns
 * null for a string only if a caller passed null.
 */
package com.altedor.software.waf.database;

import java.io.Serializable;

public class FieldStructure implements Serializable{
	/**
	 * The empty-string defaults let callers use getter results without null checks, until a
	 * constructor or setter stores null.
	 */
	private String tableID="";
	private String fieldID = "";
	private String name="";
	private String type="";
	private int length ;
	private String description="";
	private String decimalDigits="";
	private String dicID="";
	private String formula="";
	private boolean flag;
	private boolean showable;
	private boolean useable;
	private String defaultValue="";
	private boolean saveRequired;
	private boolean primaryKey;
	/**
	 * Sets type, the save-required marker and the key marker; every other property keeps its
	 * default.
	 */
	public FieldStructure(String tableID,String fieldID,String type,boolean saveRequired,boolean isPk){
		this.tableID=tableID;
		this.fieldID=fieldID;
		this.type=type;
		this.saveRequired=saveRequired;
		this.primaryKey=isPk;
	}
	/**
	 * Sets the dictionary ID instead of a type, leaving type empty and saveRequired false.
	 */
	public FieldStructure(String tableID,String fieldID,String dicStr,boolean isPk){
		this.tableID=tableID;
		this.fieldID=fieldID;
		this.dicID = dicStr;
		this.primaryKey=isPk;
	}
	public String getDecimalDigits() {
		return decimalDigits;
	}
	public String getDefaultValue() {
		return defaultValue;
	}
	public String getDescription() {
		return description;
	}
	public String getDicID() {
		return dicID;
	}
	public String getFieldID() {
		return fieldID;
	}
	public boolean isFlag() {
		return flag;
	}
	public String getFormula() {
		return formula;
	}
	public int getLength() {
		return length;
	}
	public String getName() {
		return name;
	}
	public boolean isPrimaryKey() {
		return primaryKey;
	}
	public boolean isSaveRequired() {
		return saveRequired;
	}
	public boolean isShowable() {
		return showable;
	}
	public String getTableID() {
		return tableID;
	}
	public String getType() {
		return type;
	}
	public boolean isUseable() {
		return useable;
	}
	public void setDecimalDigits(String decimalDigits) {
		this.decimalDigits = decimalDigits;
	}
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setDicID(String dicID) {
		this.dicID = dicID;
	}
	public void setFieldID(String fieldID) {
		this.fieldID = fieldID;
	}
	public void setFlag(boolean flag) {
		this.flag = flag;
	}
	public void setFormula(String formula) {
		this.formula = formula;
	}
	public void setLength(int length) {
		this.length = length;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPrimaryKey(boolean primaryKey) {
		this.primaryKey = primaryKey;
	}
	public void setSaveRequired(boolean saveRequired) {
		this.saveRequired = saveRequired;
	}
	public void setShowable(boolean showable) {
		this.showable = showable;
	}
	public void setTableID(String tableID) {
		this.tableID = tableID;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setUseable(boolean useable) {
		this.useable = useable;
	}
	/**
	 * Leaves every property at its default; DataField and XMLTableManage call it and then fill
	 * properties in through setters.
	 */
	public FieldStructure() {
	}
}
