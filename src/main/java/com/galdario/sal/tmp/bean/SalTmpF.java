/*
 * Serializable, Cloneable bean of nine strings and an int order, one item of SalTmp's tmpfs list.
 * It only has getters and setters, so formula and flag texts are stored as given and nothing here
 * checks or evaluates them. SalTmp never fills its tmpid, unlike the indexes addTmpIndex stamps.
 */
package com.galdario.sal.tmp.bean;

import java.io.Serializable;

public class SalTmpF  implements Serializable,Cloneable {
	private String tmpid;
	private String f_code;
	private String uuid;
	private String f_name;
	private String ext_type;
	private String std_code;
	private String f_formula;
	private String f_f_show;
	private String f_valid;
	/**
	 * Defaults to 0 until set; SalTmp does not sort tmpfs by it.
	 */
	private int f_sorder;
	
	public String getTmpid() {
		return tmpid;
	}
	public void setTmpid(String tmpid) {
		this.tmpid = tmpid;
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
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

}
