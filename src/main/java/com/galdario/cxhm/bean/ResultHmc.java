/*
 * Plain holder that pairs a CxhmSerie and an HmConfig with codes, a position and an array of
 * result ids. It has no logic of its own, and the getters hand back the stored references,
 * including the idResult array.
 */
package com.galdario.cxhm.bean;

public class ResultHmc {
//定义基本属性
	private String maincode;
	private int pos;
	private CxhmSerie cs;
	private String[] idResult;
	private HmConfig hc;
	private String unitcode;
	
	
	public String getUnitcode() {
		return unitcode;
	}
	public void setUnitcode(String unitcode) {
		this.unitcode = unitcode;
	}
	public HmConfig getHc() {
		return hc;
	}
	public void setHc(HmConfig hc) {
		this.hc = hc;
	}
	public String getMaincode() {
		return maincode;
	}
	public void setMaincode(String maincode) {
		this.maincode = maincode;
	}
	public int getPos() {
		return pos;
	}
	public void setPos(int pos) {
		this.pos = pos;
	}
	public CxhmSerie getCs() {
		return cs;
	}
	public void setCs(CxhmSerie cs) {
		this.cs = cs;
	}
	public String[] getIdResult() {
		return idResult;
	}
	public void setIdResult(String[] idResult) {
		this.idResult = idResult;
	}
	
	
	
}
