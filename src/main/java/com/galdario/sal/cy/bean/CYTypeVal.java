/*
 * Plain serializable bean for one option of a category: its codes, display name, numeric value and
 * status.
 */
package com.galdario.sal.cy.bean;

import java.io.Serializable;

/**
 * 工资特殊选项表
 */
public class CYTypeVal  implements Serializable,Cloneable{

	private String cy_code;
	private String cy_val_code;
	private String cy_val_name;
	/**
	 * The value CYType's comparator orders options by, ascending. An option holding 2.5 sorts
	 * after one holding 1.0.
	 */
	private double cy_val;
	private String status;


	public String getCy_code() {
		return cy_code;
	}

	public void setCy_code(String cy_code) {
		this.cy_code = cy_code;
	}

	public String getCy_val_code() {
		return cy_val_code;
	}

	public void setCy_val_code(String cy_val_code) {
		this.cy_val_code = cy_val_code;
	}

	public String getCy_val_name() {
		return cy_val_name;
	}

	public void setCy_val_name(String cy_val_name) {
		this.cy_val_name = cy_val_name;
	}

	public double getCy_val() {
		return cy_val;
	}

	public void setCy_val(double cy_val) {
		this.cy_val = cy_val;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
