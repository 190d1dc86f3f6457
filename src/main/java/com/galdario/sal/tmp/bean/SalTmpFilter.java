/*
 * Serializable bean of five strings held as SalTmp's single tmpfilter; formula and SQL texts are
 * stored as given, without parsing or checks, and SalTmp never sets its tmpid.
 */
package com.galdario.sal.tmp.bean;

import java.io.Serializable;

public class SalTmpFilter  implements Serializable,Cloneable {
	private String tmpid;
	private String formula;
	private String sqltext;
	private String setting_store;
	private String nlsql;
	
	
	public String getTmpid() {
		return tmpid;
	}
	public void setTmpid(String tmpid) {
		this.tmpid = tmpid;
	}
	public String getFormula() {
		return formula;
	}
	public void setFormula(String formula) {
		this.formula = formula;
	}
	public String getSqltext() {
		return sqltext;
	}
	public void setSqltext(String sqltext) {
		this.sqltext = sqltext;
	}
	public String getSetting_store() {
		return setting_store;
	}
	public void setSetting_store(String setting_store) {
		this.setting_store = setting_store;
	}
	public String getNlsql() {
		return nlsql;
	}
	public void setNlsql(String nlsql) {
		this.nlsql = nlsql;
	}

}
