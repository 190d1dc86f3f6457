/*
 * The two-part key of an indicator detail row, made of code and fcode; its accessors are plain.
 */
package com.galdario.target.pojo;

import java.io.Serializable;

/**
 * 指标细分的主键：指标编号(code) + 所属指标集(fcode)
 */
public class TargetmentManageId implements Serializable {

	private String code;

	private String fcode;

	/**
	 * Leaves both parts null until they are set.
	 */
	public TargetmentManageId() {
	}

	public TargetmentManageId(String code, String fcode) {
		this.code = code;
		this.fcode = fcode;
	}

	public String getCode() {
		return this.code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getFcode() {
		return this.fcode;
	}

	public void setFcode(String fcode) {
		this.fcode = fcode;
	}
}
