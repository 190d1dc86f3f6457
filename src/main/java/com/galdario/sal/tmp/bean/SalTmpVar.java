/*
 * Holds one template variable: its definition fields, a current value and a flag telling whether
 * that value was ever set. Each new instance gets a random var_code, and getCol_name derives a
 * ten-character column name from it.
 */
package com.galdario.sal.tmp.bean;

import com.galdario.dbutil.UUID;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

public class SalTmpVar implements Serializable,Cloneable{
	private String var_code;
	private String var_name;
	private String var_type;
	private int taglength;
	private int tagprecision;
	private String var_formula;
	private String var_f_show;
	private String isvalid;
	private int sorder;
	private String tmpid;
	private String col_name;
	
	public SalTmpVar(){
		this.var_code = UUID.randomUUID().toString();
	}
	
	/**
	 * Null, empty or whitespace-only values read as "0"; the stored field keeps what was set.
	 */
	private String var_value = "";
	public String getVar_value() {
		if(StringUtils.isBlank(var_value))
			return "0";
		else
			return var_value;
	}
	/**
	 * Marks the variable as set even when the new value is blank; only setBset clears the flag.
	 */
	public void setVar_value(String var_value) {
		this.bset = true;
		this.var_value = var_value;
	}

	private boolean bset =false;
	public boolean isBset() {
		return bset;
	}
	public void setBset(boolean bset) {
		this.bset = bset;
	}
	public void setCol_name(String col_name) {
		this.col_name = col_name;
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
	 * A null formula reads as an empty string.
	 */
	public String getVar_formula() {
		if(var_formula == null)
			return "";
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

	public String getTmpid() {
		return tmpid;
	}

	public void setTmpid(String tmpid) {
		this.tmpid = tmpid;
	}
	
	//列名由var_code去掉连字符后的前10位大写字符生成
	public String getCol_name() {
		// E.g. var_code "ab12-cd34-ef56" gives "AB12CD34EF"; a code with fewer than ten characters
		// left after removing hyphens throws StringIndexOutOfBoundsException.
		return this.var_code.toUpperCase().replaceAll("-", "").substring(0,10);
	}
}
