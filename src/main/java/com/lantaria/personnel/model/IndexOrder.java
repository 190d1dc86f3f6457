/*
 * Holds one ordering record as a plain bean: four string codes and an integer sorder, each read
 * and written through its own getter and setter with no checks or conversion.
 */
package com.lantaria.personnel.model;

public class IndexOrder  {
	private String fcode;
	private String code;
	private String da;
	private String ucode;
	/**
	 * A primitive int, so it reads 0 until setSorder is called, unlike the string fields, which
	 * stay null.
	 */
	private int sorder;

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

	public String getDa() {
		return da;
	}

	public void setDa(String da) {
		this.da = da;
	}

	public int getSorder() {
		return sorder;
	}

	public void setSorder(int sorder) {
		this.sorder = sorder;
	}

	public String getUcode() {
		return ucode;
	}

	public void setUcode(String ucode) {
		this.ucode = ucode;
	}

}
