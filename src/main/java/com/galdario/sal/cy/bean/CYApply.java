/*
 * Carries the settings tied to one category and unit: a formula, SQL text, a setting store value
 * and nlsql, with plain getters and setters.
 */
package com.galdario.sal.cy.bean;

import java.io.Serializable;

/**
 * No setter validates or converts its input, so every field stays null until set.
 */
public class CYApply implements Serializable,Cloneable{
	private String cat_code;
	private String op_un_id;
	private String formula;
	private String sqltext; 
	private String setting_store;
	private String nlsql;
	public String getCat_code() {
		return cat_code;
	}
	public void setCat_code(String cat_code) {
		this.cat_code = cat_code;
	}
	public String getOp_un_id() {
		return op_un_id;
	}
	public void setOp_un_id(String op_un_id) {
		this.op_un_id = op_un_id;
	}
	public String getFormula() {
		return formula;
	}
	public void setFormula(String formula) {
		this.formula = formula;
	}
	public String getSqltext() {
		return sqltext;
	}
	public void setSqltext(String sqltext) {
		this.sqltext = sqltext;
	}
	public String getSetting_store() {
		return setting_store;
	}
	public void setSetting_store(String setting_store) {
		this.setting_store = setting_store;
	}
	public String getNlsql() {
		return nlsql;
	}
	public void setNlsql(String nlsql) {
		this.nlsql = nlsql;
	}

}
