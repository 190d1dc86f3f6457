/*
 * Mutable holder for a formula's name, note, description, execution timing and applicability
 * scope, with a plain getter and setter for each.
 */
package com.galdario.bsh;

public class FormulaBean {
	/**
	 * Field initializers run before this body even though they are declared below it, so the
	 * arguments, nulls included, always replace the empty-string defaults.
	 */
	public FormulaBean(String name,String note,String desc,String funcExcute,String explainPos){
		this.NAME = name;		
		this.NOTE = note;
		this.DESC = desc;
		this.funcExcute = funcExcute;
		this.explainPos = explainPos;
	}
	public String NAME="",NOTE="",DESC="";
	public String funcExcute = "";
	public String explainPos="";
	
	
	public String getNAME() {
		return NAME;
	}
	public void setNAME(String name) {
		NAME = name;
	}
	public String getNOTE() {
		return NOTE;
	}
	public void setNOTE(String note) {
		NOTE = note;
	}
	public String getDESC() {
		return DESC;
	}
	public void setDESC(String desc) {
		DESC = desc;
	}
	public String getFuncExcute() {
		return funcExcute;
	}
	public void setFuncExcute(String funcExcute) {
		this.funcExcute = funcExcute;
	}
	public String getExplainPos() {
		return explainPos;
	}
	public void setExplainPos(String explainPos) {
		this.explainPos = explainPos;
	}	
	
	
}
