/*
 * Plain holder for one inter-table logic relation: its ID, the relation script and the readable
 * explanation, each set and read through a getter and setter.
 */
package com.gartanor.hrims.j52.proofread.ex.tables;

/**
 * 表间逻辑关系
 */
public class TablesLogicRelationItem {
	private String ID;
	private String script;//原关系式
	private String scriptText;//解释语

	public String getID() {
		return ID;
	}

	public void setID(String id) {
		ID = id;
	}

	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}

	public String getScriptText() {
		return scriptText;
	}

	public void setScriptText(String scriptText) {
		this.scriptText = scriptText;
	}
}
