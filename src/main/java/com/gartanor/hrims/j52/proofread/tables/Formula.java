/*
 * Mutable holder for an audit formula's ID, name, script, error message and parameter list, filled
 * in through setters.
 */
package com.gartanor.hrims.j52.proofread.tables;

import java.util.ArrayList;

/**
 * 审核公式：脚本、出错提示和参数列表（每个参数为{类型, 名称}）
 */
public class Formula {
	private String ID;
	private String name;
	private String script;
	private String errMsg;
	/**
	 * Starts as an empty list, so getParameters returns null only after setParameters(null); the
	 * getter hands out the live list itself.
	 */
	private ArrayList parameters = new ArrayList();

	public String getID() {
		return ID;
	}

	public void setID(String id) {
		ID = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public ArrayList getParameters() {
		return parameters;
	}

	public void setParameters(ArrayList parameters) {
		this.parameters = parameters;
	}
}
