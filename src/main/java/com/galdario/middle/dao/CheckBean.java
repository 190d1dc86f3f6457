/*
 * Holds one validation rule's settings as string properties, all starting empty, and renders
 * itself as JSON.
 */
package com.galdario.middle.dao;

import net.sf.json.JSONObject;

public class CheckBean {
	private String maintb="";
	private String filed="";
	private String fuc="";
	private String valid="";
	private String abouts="";
	private String tip="";
	private String tipct="";
	private String error="";
	private String errorct="";
	public String getMaintb() {
		return maintb;
	}
	public void setMaintb(String maintb) {
		this.maintb = maintb;
	}
	public String getFiled() {
		return filed;
	}
	public void setFiled(String filed) {
		this.filed = filed;
	}
	public String getFuc() {
		return fuc;
	}
	public void setFuc(String fuc) {
		this.fuc = fuc;
	}
	public String getValid() {
		return valid;
	}
	public void setValid(String valid) {
		this.valid = valid;
	}
	public String getAbouts() {
		return abouts;
	}
	/**
	 * Only abouts is normalized here; the other setters store whatever they get, null included.
	 */
	public void setAbouts(String abouts) {
		// Null becomes an empty string and other values are trimmed, so " a,b " is stored as
		// "a,b".
		if(abouts==null){
			this.abouts="";
			return;
		}
		this.abouts = abouts.trim();
	}
	public String getTip() {
		return tip;
	}
	public void setTip(String tip) {
		this.tip = tip;
	}
	public String getTipct() {
		return tipct;
	}
	public void setTipct(String tipct) {
		this.tipct = tipct;
	}
	public String getError() {
		return error;
	}
	public void setError(String error) {
		this.error = error;
	}
	public String getErrorct() {
		return errorct;
	}
	public void setErrorct(String errorct) {
		this.errorct = errorct;
	}
	
	public String toString(){
		// JSONObject.fromObject reads the getters, so the keys are property names such as maintb
		// and errorct.
		return JSONObject.fromObject(this).toString();
	}
}
