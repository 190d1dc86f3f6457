package com.lantaria.constant;

/** One item of a dictionary read from a code file: code, name, parent code, order. */
public class BusinessBean {
	private String code;
	private String name;
	private String fcode;
	/**
	 * Kept as text, so sorting on it compares characters: "10" comes before "9".
	 */
	private String orderid;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFcode() {
		return fcode;
	}

	public void setFcode(String fcode) {
		this.fcode = fcode;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

}
