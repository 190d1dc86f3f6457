package com.galdario.sal.std.bean;

import java.io.Serializable;

/**
 * Holds one cell of a stdBean grid: the number getStdVal returns, plus the pair of selection codes
 * for its row and column.
 */
public class stdVal implements Serializable, Cloneable {
	private String uuid;
	private String std_code;
	private String sel_h_code;
	private String sel_v_code;
	private double std_val;
	
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public String getStd_code() {
		return std_code;
	}
	public void setStd_code(String std_code) {
		this.std_code = std_code;
	}
	/**
	 * Null codes read back as "", so these two getters never return null.
	 */
	public String getSel_h_code() {
		return sel_h_code==null?"":sel_h_code;
	}
	public void setSel_h_code(String sel_h_code) {
		this.sel_h_code = sel_h_code;
	}
	public String getSel_v_code() {
		return sel_v_code==null?"":sel_v_code;
	}
	public void setSel_v_code(String sel_v_code) {
		this.sel_v_code = sel_v_code;
	}
	public double getStd_val() {
		return std_val;
	}
	public void setStd_val(double std_val) {
		this.std_val = std_val;
	}

}
