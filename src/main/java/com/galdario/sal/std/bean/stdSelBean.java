/*
 * Holds one selected code on one axis of a stdBean table. stdBean's add methods set sorder to its
 * list index and key their position maps by sel_hv_code.
 */
package com.galdario.sal.std.bean;

import java.io.Serializable;

public class stdSelBean implements Serializable, Cloneable {
	private String std_code;
	private String sel_hv_code;
	private String status;
	private int sorder;

	public String getStd_code() {
		return std_code;
	}
	public void setStd_code(String std_code) {
		this.std_code = std_code;
	}
	public String getSel_hv_code() {
		return sel_hv_code;
	}
	public void setSel_hv_code(String sel_hv_code) {
		this.sel_hv_code = sel_hv_code;
	}
	public String getStatus() {
		return status;
	}


	public void setStatus(String status) {
		this.status = status;
	}


	public int getSorder() {
		return sorder;
	}


	public void setSorder(int sorder) {
		this.sorder = sorder;
	}

}
