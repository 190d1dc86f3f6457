/*
 * Bean pairing a column name with a value and a flag marking the column as part of the key; the
 * flag stays false unless the three-argument constructor or setIsKey sets it.
 */
package com.lantaria.templateapi;

public class DBDataField {
	private String key;
	private Boolean isKey=false;
	private Object value;
	
	public DBDataField(){
		
	}
	public DBDataField(String key, Object value){
		this.key=key;
		this.value=value;
	}
	public DBDataField(String key, Object value, Boolean isKey){
		this.key=key;
		this.isKey=isKey;
		this.value=value;
	}
	public String getKey() {
		return key;
	}

	
	public void setKey(String key) {
		this.key = key;
	}
	public Boolean getIsKey() {
		return isKey;
	}
	public void setIsKey(Boolean isKey) {
		this.isKey = isKey;
	}
	public Object getValue() {
		return value;
	}
	public void setValue(Object value) {
		this.value = value;
	}
	
}
