/*
 * Holds one data-access condition, a main code paired with its SQL text, which Role.getDataPri
 * fills from BK_UP_R_COND.
 */
package com.galdario.udgrpm.pri.explain;

import java.io.Serializable;

public class DataPri implements Serializable {

	public String maincode = null;
	public String nlsql = null;

	public DataPri() {
	}

	public String getMaincode() {
		return maincode;
	}

	public void setMaincode(String maincode) {
		this.maincode = maincode;
	}

	public String getNlsql() {
		return nlsql;
	}

	public void setNlsql(String nlsql) {
		this.nlsql = nlsql;
	}
}
