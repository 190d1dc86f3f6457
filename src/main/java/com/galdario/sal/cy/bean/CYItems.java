/*
 * Holds one item of a category: its codes, name, type, import and accumulation formulas with their
 * display forms, a sum accumulation formula, a validity flag, sort order, owning category and
 * column name. The class only stores values; CY keeps lists of these sorted through
 * SortByItemOrder.
 */
package com.galdario.sal.cy.bean;

import java.io.Serializable;

public class CYItems implements Serializable,Cloneable{
	/**
	 * Codes whose names match cy_item_type; nothing in this class checks the field against them,
	 * and being non-final they can be reassigned at run time.
	 */
	public static String TYPE_SYS = "SYS";
	public static String TYPE_IMP = "IMP";
	public static String TYPE_INPUT = "INPUT";
	public static String TYPE_SUM = "SUM";
	
	/**
	 * Codes whose names match cy_acc_type, which the setter likewise accepts unchecked.
	 */
	public static String ACC_TYPE_M = "M";
	public static String ACC_TYPE_Q = "Q";
	public static String ACC_TYPE_Y = "Y";
	public static String ACC_TYPE_T = "T";
	public static String ACC_TYPE_QT = "QT";
	public static String ACC_TYPE_YT = "YT";
	public static String ACC_TYPE_N = "N";
	
	private String cy_item_code;
	private String cy_item_name;
	private String fcode;
	private String code;
	private String cy_item_type;
	private String cy_imp_formula;
	private String cy_imp_f_show;
	private String cy_acc_type;
	private String cy_acc_formula;
	private String cy_acc_f_show;
	private String sum_acc_formula;
	private String cy_valid;
	/**
	 * A primitive int, so an item never given an order holds 0.
	 */
	private int cy_sorder;
	private String cat_code;
	private String col_name;
	public String getCol_name() {
		return col_name;
	}
	public void setCol_name(String col_name) {
		this.col_name = col_name;
	}
	public String getCy_item_code() {
		return cy_item_code;
	}
	public void setCy_item_code(String cy_item_code) {
		this.cy_item_code = cy_item_code;
	}
	public String getCy_item_name() {
		return cy_item_name;
	}
	public void setCy_item_name(String cy_item_name) {
		this.cy_item_name = cy_item_name;
	}
	public String getCy_item_type() {
		return cy_item_type;
	}
	public void setCy_item_type(String cy_item_type) {
		this.cy_item_type = cy_item_type;
	}
	public String getCy_imp_formula() {
		return cy_imp_formula;
	}
	public void setCy_imp_formula(String cy_imp_formula) {
		this.cy_imp_formula = cy_imp_formula;
	}
	public String getCy_imp_f_show() {
		return cy_imp_f_show;
	}
	public void setCy_imp_f_show(String cy_imp_f_show) {
		this.cy_imp_f_show = cy_imp_f_show;
	}
	public String getCy_acc_type() {
		return cy_acc_type;
	}
	public void setCy_acc_type(String cy_acc_type) {
		this.cy_acc_type = cy_acc_type;
	}
	public String getCy_acc_formula() {
		return cy_acc_formula;
	}
	public void setCy_acc_formula(String cy_acc_formula) {
		this.cy_acc_formula = cy_acc_formula;
	}
	public String getCy_acc_f_show() {
		return cy_acc_f_show;
	}
	public void setCy_acc_f_show(String cy_acc_f_show) {
		this.cy_acc_f_show = cy_acc_f_show;
	}
	public String getCy_valid() {
		return cy_valid;
	}
	public void setCy_valid(String cy_valid) {
		this.cy_valid = cy_valid;
	}
	public int getCy_sorder() {
		return cy_sorder;
	}
	public void setCy_sorder(int cy_sorder) {
		this.cy_sorder = cy_sorder;
	}
	public String getCat_code() {
		return cat_code;
	}
	public void setCat_code(String cat_code) {
		this.cat_code = cat_code;
	}
	public String getFcode() {
		return fcode;
	}
	public void setFcode(String fcode) {
		this.fcode = fcode;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getSum_acc_formula() {
		return sum_acc_formula;
	}
	public void setSum_acc_formula(String sum_acc_formula) {
		this.sum_acc_formula = sum_acc_formula;
	}

}
