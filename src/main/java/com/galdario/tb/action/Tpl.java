/*
 * Pairs a database row with a two-dimensional XY array. Both are set in the constructor and read
 * or replaced through getters and setters.
 */
package com.galdario.tb.action;

import com.altedor.software.waf.database.DBRow;

public class Tpl {

	private DBRow r_row;
	private XY[][] posxy;

	public Tpl(DBRow _r_row, XY[][] _posxy) {
		posxy = _posxy;
		r_row = _r_row;
	}

	public DBRow getR_row() {
		return r_row;
	}

	public void setR_row(DBRow rRow) {
		r_row = rRow;
	}

	public XY[][] getPosxy() {
		return posxy;
	}

	public void setPosxy(XY[][] posxy) {
		this.posxy = posxy;
	}
}
