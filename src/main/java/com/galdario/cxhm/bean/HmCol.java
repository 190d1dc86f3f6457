package com.galdario.cxhm.bean;

import com.lantaria.person.bean.IndexCol;

/**
 * A column of a saved combined-query layout (a row of BK_CX_HM_COLS): the person
 * export's IndexCol, kept under the layout's id hmselid.
 */
public class HmCol extends IndexCol {

	/**
	 * Ties the column to its layout; the column's own values come from IndexCol.
	 */
	private String hmselid;

	public String getHmselid() {
		return hmselid;
	}

	public void setHmselid(String hmselid) {
		this.hmselid = hmselid;
	}
}
