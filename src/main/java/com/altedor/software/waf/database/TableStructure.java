/*
 * Serializable description of one table: its ID, name, flags, business type and an ordered list of
 * FieldStructure entries.
 */
package com.altedor.software.waf.database;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class TableStructure implements Serializable{
	private String tableID ;
	private String tableName ;
	private boolean flag ;
	private String businessType;
	private boolean useable;
	/**
	 * Starts empty; getFields returns this list itself, so additions callers make through it are
	 * seen by getField.
	 */
	private ArrayList fields = new ArrayList();
	
	public TableStructure(){
	} 
	public TableStructure(String tableID){
		this();
		setTableID(tableID);
	}
	public String getBusinessType() {
		return businessType;
	}
	public boolean isFlag() {
		return flag;
	}
	public String getTableID() {
		return tableID;
	}
	public String getTableName() {
		return tableName;
	}
	public boolean isUseable() {
		return useable;
	}
	public void setBusinessType(String businessType) {
		this.businessType = businessType;
	}
	public void setFlag(boolean flag) {
		this.flag = flag;
	}
	public void setTableID(String tableID) {
		this.tableID = tableID;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	public void setUseable(boolean useable) {
		this.useable = useable;
	}
	public ArrayList getFields() {
		return fields;
	}
	public void setFields(ArrayList fields) {
		this.fields = fields;
	}
	/**
	 * Linear search by field ID that returns the first match, or null when none matches. With
	 * fields "A" and "B", getField("B") returns the second and getField("C") returns null. A
	 * stored field with a null ID throws NullPointerException, and an entry that is not a
	 * FieldStructure throws ClassCastException.
	 */
	public FieldStructure getField(String name){
		FieldStructure field = null ;
		FieldStructure tmpField ;
		for(Iterator iterator = fields.iterator(); iterator.hasNext(); ){
			tmpField = (FieldStructure)iterator.next();
			if(tmpField.getFieldID().equals(name)){
				field = tmpField ;
				break;
			}
		}
		return field ;
	}
	public void addField(FieldStructure field){
		fields.add(field);
	}
}
