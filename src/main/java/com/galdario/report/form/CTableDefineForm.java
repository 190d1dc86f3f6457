/*
 * Struts ActionForm that carries a single CTableInfo, which stays null until setInfo is called.
 */
package com.galdario.report.form;

import com.galdario.report.domain.CTableInfo;

import org.apache.struts.action.ActionForm;

public class CTableDefineForm extends ActionForm {

	private CTableInfo info = null;

	public CTableInfo getInfo() {
		return info;
	}

	public void setInfo(CTableInfo info) {
		this.info = info;
	}

}
