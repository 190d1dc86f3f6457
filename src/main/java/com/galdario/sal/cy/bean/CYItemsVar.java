/*
 * Holds one variable of a category: its code, name, type, length and precision, formula, display
 * form, validity and order, and a value that records whether it was ever set. The getters for the
 * formula and the value substitute defaults for missing text.
 */
package com.galdario.sal.cy.bean;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

public class CYItemsVar implements Serializable,Cloneable{
	private String cat_code;
	private String var_code;
	private String var_name;
	private String var_type;
	private int taglength;
	private int tagprecision;
	private String var_formula;
	private String var_f_show;
	private String isvalid;
	private int sorder;
	private String var_value="";
	/**
	 * bset turns true on any setVar_value call, even with blank text, so it tells an explicitly
	 * set blank value apart from one never set; setBset can clear it.
	 */
	private boolean bset  = false;
	public boolean isBset() {
		return bset;
	}
	public void setBset(boolean bset) {
		this.bset = bset;
	}
	public String getCat_code() {
		return cat_code;
	}
	public void setCat_code(String cat_code) {
		this.cat_code = cat_code;
	}
	public String getVar_code() {
		return var_code;
	}
	public void setVar_code(String var_code) {
		this.var_code = var_code;
	}
	public String getVar_name() {
		return var_name;
	}
	public void setVar_name(String var_name) {
		this.var_name = var_name;
	}
	public String getVar_type() {
		return var_type;
	}
	public void setVar_type(String var_type) {
		this.var_type = var_type;
	}
	public int getTaglength() {
		return taglength;
	}
	public void setTaglength(int taglength) {
		this.taglength = taglength;
	}
	public int getTagprecision() {
		return tagprecision;
	}
	public void setTagprecision(int tagprecision) {
		this.tagprecision = tagprecision;
	}
	/**
	 * A null formula reads as empty text, so callers need no null check.
	 */
	public String getVar_formula() {
		if(this.var_formula==null){
			return "";
		}

		return var_formula;
	}
	public void setVar_formula(String var_formula) {
		this.var_formula = var_formula;
	}
	public String getVar_f_show() {
		return var_f_show;
	}
	public void setVar_f_show(String var_f_show) {
		this.var_f_show = var_f_show;
	}
	public String getIsvalid() {
		return isvalid;
	}
	public void setIsvalid(String isvalid) {
		this.isvalid = isvalid;
	}
	public int getSorder() {
		return sorder;
	}
	public void setSorder(int sorder) {
		this.sorder = sorder;
	}
	/**
	 * Blank text, including the initial "", reads as "0", so an unset variable behaves as zero.
	 */
	public String getVar_value() {
		if(StringUtils.isBlank(var_value)){
			return "0";
		}
		return var_value;
	}
	public void setVar_value(String var_value) {
		this.bset = true;
		this.var_value = var_value;
	}

}
