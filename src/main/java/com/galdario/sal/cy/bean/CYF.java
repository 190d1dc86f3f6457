/*
 * Describes one field of a category item, together with a standard that is loaded on demand.
 * getStd loads that standard through stdDAO only when ext_type is STAND and std_code is non-empty,
 * and caches it in std.
 */
package com.galdario.sal.cy.bean;

import com.galdario.sal.std.bean.stdBean;
import com.galdario.sal.std.model.stdDAO;

import java.io.Serializable;

public class CYF implements Serializable,Cloneable{
	private String cat_code;
	private String cy_item_code;
	private String f_code;
	private String f_name;
	private String ext_type;
	private String std_code;
	private String f_formula;
	private String f_f_show;
	private String f_valid;
	private int f_sorder;
	/**
	 * Public static but not final, so reassigning STAND changes the test in getStd.
	 */
	public static String STAND = "STAND";
	public static String FORMULA = "FORMULA";
	private stdBean std;
	/**
	 * A cached std is returned before any check, so changing ext_type or std_code afterwards keeps
	 * the old standard. A failed load is printed and swallowed, leaving std null, so the next call
	 * tries again; other ext_type values, including FORMULA, return null.
	 */
	public stdBean getStd() {
		if(this.std!=null){
			return this.std;
		}
		if(this.ext_type==null){
		    return null;
		}
		
		if(this.std_code==null){
			return null;
		}
		if(STAND.equals(this.ext_type)&& !"".equals(this.std_code)){
			stdDAO dao = new stdDAO();
			try {
				this.std = dao.LoadStdConfig(this.std_code);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return this.std;
		}else{  
			return null;
		}
	}

	public String getCat_code() {
		return cat_code;
	}
	public void setCat_code(String cat_code) {
		this.cat_code = cat_code;
	}
	public String getCy_item_code() {
		return cy_item_code;
	}
	public void setCy_item_code(String cy_item_code) {
		this.cy_item_code = cy_item_code;
	}
	public String getF_code() {
		return f_code;
	}
	public void setF_code(String f_code) {
		this.f_code = f_code;
	}
	public String getF_name() {
		return f_name;
	}
	public void setF_name(String f_name) {
		this.f_name = f_name;
	}
	public String getExt_type() {
		return ext_type;
	}
	public void setExt_type(String ext_type) {
		this.ext_type = ext_type;
	}
	public String getStd_code() {
		return std_code;
	}
	public void setStd_code(String std_code) {
		this.std_code = std_code;
	}
	public String getF_formula() {
		return f_formula;
	}
	public void setF_formula(String f_formula) {
		this.f_formula = f_formula;
	}
	public String getF_f_show() {
		return f_f_show;
	}
	public void setF_f_show(String f_f_show) {
		this.f_f_show = f_f_show;
	}
	public String getF_valid() {
		return f_valid;
	}
	public void setF_valid(String f_valid) {
		this.f_valid = f_valid;
	}
	public int getF_sorder() {
		return f_sorder;
	}
	public void setF_sorder(int f_sorder) {
		this.f_sorder = f_sorder;
	}
	
 
}
