/*
 * Represents one field of a data row. It carries the row's value and an optional dictionary value,
 * and passes every structural property to an inner FieldStructure held in field rather than to the
 * fields it inherits. Every inherited getter and setter is overridden to delegate, so replacing
 * the inner object through setField changes what all structural getters report.
 */
package com.altedor.software.waf.database;

public class DataField extends FieldStructure{
	private Object value ;
	private boolean dicField;
	private String dicValue ;
	/**
	 * Target of all structural delegation; a null here makes every delegated getter and setter
	 * throw NullPointerException.
	 */
	private FieldStructure field ;

	public FieldStructure getField() {
		return this.field;
	}

	public DataField(String tableID,String fieldID,String type,boolean saveRequired,boolean isPk,Object value){
		// Passes a null dictionary value, so the field starts as a non-dictionary field.
		this(tableID, fieldID, type, saveRequired, isPk, value,null);
	}
	public DataField(String tableID,String fieldID,String type,boolean saveRequired,boolean isPk,Object value,String dicValue){
		// The inner structure gets the saveRequired value the caller passes.
		field = new FieldStructure(tableID,fieldID,type,saveRequired,isPk);
		this.value = value ;
		this.dicValue = dicValue;
		// Derived once here; setDicField and setDicValue later change the two independently, so
		// they can disagree.
		this.dicField = dicValue!=null;
	}
	/**
	 * The value and dictionary value stay null, and the inner structure starts with empty strings,
	 * false flags and length 0.
	 */
	public DataField() {
		field = new FieldStructure();
	}
	public boolean isDicField() {
		return dicField;
	}
	public String getDicValue() {
		return dicValue;
	}
	public Object getValue() {
		return value;
	}
	public void setDicField(boolean dicField) {
		this.dicField = dicField;
	}
	public void setDicValue(String dicValue) {
		this.dicValue = dicValue;
	}
	public void setValue(Object value) {
		this.value = value;
	}
	public String getDecimalDigits() {
		return field.getDecimalDigits();
	}
	public String getDefaultValue() {
		return field.getDefaultValue();
	}
	public String getDescription() {
		return field.getDescription();
	}
	public String getDicID() {
		return field.getDicID();
	}
	public String getFieldID() {
		return field.getFieldID();
	}
	public String getFormula() {
		return field.getFormula();
	}
	public int getLength() {
		return field.getLength();
	}
	public String getName() {
		return field.getName();
	}

	public String getTableID() {
		return field.getTableID();
	}
	public String getType() {
		return field.getType();
	}
	public boolean isFlag() {
		return field.isFlag();
	}
	public boolean isPrimaryKey() {
		return field.isPrimaryKey();
	}
	public boolean isSaveRequired() {
		return field.isSaveRequired();
	}
	public boolean isShowable() {
		return field.isShowable();
	}
	public boolean isUseable() {
		return field.isUseable();
	}
	public void setDecimalDigits(String decimalDigits) {
		field.setDecimalDigits(decimalDigits);
	}
	public void setDefaultValue(String defaultValue) {
		field.setDefaultValue(defaultValue);
	}
	public void setDescription(String description) {
		field.setDescription(description);
	}
	public void setDicID(String dicID) {
		field.setDicID(dicID);
	}
	public void setFieldID(String fieldID) {
		field.setFieldID(fieldID);
	}
	public void setFlag(boolean flag) {
		field.setFlag(flag);
	}
	public void setFormula(String formula) {
		field.setFormula(formula);
	}
	public void setLength(int length) {
		field.setLength(length);
	}
	public void setName(String name) {
		field.setName(name);
	}
	public void setPrimaryKey(boolean primaryKey) {
		field.setPrimaryKey(primaryKey);
	}
	public void setSaveRequired(boolean saveRequired) {
		field.setSaveRequired(saveRequired);
	}
	public void setShowable(boolean showable) {
		field.setShowable(showable);
	}
	public void setTableID(String tableID) {
		field.setTableID(tableID);
	}
	public void setType(String type) {
		field.setType(type);
	}
	public void setUseable(boolean useable) {
		field.setUseable(useable);
	}
	/**
	 * Replaces the delegate as given; the value and dictionary state are kept.
	 */
	public void setField(FieldStructure field) {
		this.field = field;
	}
}
