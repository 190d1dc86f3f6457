/*
 * Plain data holder for one table check rule: it carries a formula with its type, scope, severity
 * and fault code for a table field, and has no logic beyond getters and setters, so every field
 * stays null until set.
 */
package com.galdario.script.bean;

import com.spring.BaseBean;

import java.io.Serializable;

/**
 * <p>Title:表检校配置实体类 </p>
 */ 
public class CheckConfigBean implements BaseBean,Serializable{
	/**
	 * Keep this value unchanged while the field set stays compatible, so that instances serialized
	 * earlier can still be read back.
	 */
	private static final long serialVersionUID = 3369173908142136589L;
	/**
	 * Holds the rule's identifier as a string; nothing here generates or checks it.
	 */
	private String id;
	/**
	 * Table the rule belongs to, stored as given with no format check.
	 */
	private String tableCode;
	/**
	 * Kept separately from tableField, and neither setter keeps the two in step.
	 */
	private String fieldName;
	private String tableField;		//字段名称
	private String addvcd;				//行政版本号
	private String formulaContent;		//公式内容
	private String formulaDesc;			//公式说明
	private String formulaType;			//公式类型	ZD：字段执行   BE：表成立   BF：表不执行
	private String formulaRange;		//公式适用范围	1： 适用所有  2： 适用县级  3： 适用集中供水  4： 适用分散供水
	private String formulaLevel;		//公式级别	0： 错误   1： 警告   2： 可疑
	private String formulaSpecial;		//是否特征值	0：不是	1：是特征值
	private String formulaFault;		//检校后故障代码
	private String formulaMode;			//是否条件公式	0：否	1：是
	
	/**
	 * Leaves every field null, so callers fill the bean through its setters.
	 */
	public CheckConfigBean(){
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFormulaFault() {
		return formulaFault;
	}

	/**
	 * The parameter name differs, but the value lands in formulaFault and getFormulaFault returns
	 * it.
	 */
	public void setFormulaFault(String formulaError) {
		this.formulaFault = formulaError;
	}

	public String getFormulaMode() {
		return formulaMode;
	}

	public void setFormulaMode(String formulaMode) {
		this.formulaMode = formulaMode;
	}

	public String getTableCode() {
		return tableCode;
	}

	public void setTableCode(String tableCode) {
		this.tableCode = tableCode;
	}

	public String getAddvcd() {
		return addvcd;
	}

	public void setAddvcd(String addvcd) {
		this.addvcd = addvcd;
	}

	public String getFormulaContent() {
		return formulaContent;
	}

	public void setFormulaContent(String formulaContent) {
		this.formulaContent = formulaContent;
	}

	public String getFormulaDesc() {
		return formulaDesc;
	}

	public void setFormulaDesc(String formulaDesc) {
		this.formulaDesc = formulaDesc;
	}

	public String getFormulaType() {
		return formulaType;
	}

	public void setFormulaType(String formulaType) {
		this.formulaType = formulaType;
	}

	public String getFormulaRange() {
		return formulaRange;
	}

	public void setFormulaRange(String formulaRange) {
		this.formulaRange = formulaRange;
	}
	
	public String getFormulaLevel() {
		return formulaLevel;
	}

	public void setFormulaLevel(String formulaLevel) {
		this.formulaLevel = formulaLevel;
	}
	
	public String getFormulaSpecial() {
		return formulaSpecial;
	}

	public void setFormulaSpecial(String formulaSpecial) {
		this.formulaSpecial = formulaSpecial;
	}

	public void setTableField(String tableField) {
		this.tableField = tableField;
	}

	public String getTableField() {
		return tableField;
	}

}
