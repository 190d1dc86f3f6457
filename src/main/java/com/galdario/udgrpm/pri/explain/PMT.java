/*
 * Loads one permission-type record, pairing a pmtcode with its pmtregres, from bk_up_p_m_t through
 * a shared BaseBO.
 */
package com.galdario.udgrpm.pri.explain;

import com.altedor.base.BaseBO;
import com.altedor.software.waf.database.DBRow;

import java.util.Collection;
import java.util.Iterator;

public class PMT {

	private static BaseBO bo = new BaseBO();

	public String pmtcode = null;
	public String pmtregres = null;

	public PMT() {

	}

	/**
	 * Works as a lookup on any instance: the receiver's own fields are ignored and a new PMT is
	 * built from the matching row.
	 */
	public PMT getPMT(String pmtcode) {
		Collection coll = bo.output(
				"select * from bk_up_p_m_t t where t.pmtcode=?",
				new String[] { pmtcode });
		// Returns null when no row matches and also when more than one does, so only a unique code
		// yields a bean.
		if (coll == null || coll.size() == 0 || coll.size() > 1) {
			return null;
		}
		Iterator it = coll.iterator();
		PMT pmt = null;
		while (it.hasNext()) {
			DBRow row = (DBRow) it.next();
			pmt = loadPMTBeanByRow(row);
		}
		return pmt;
	}

	private PMT loadPMTBeanByRow(DBRow row) {
		PMT pmt = new PMT();
		pmt.setPmtcode((String) row.getField("PMTCODE").getValue());
		pmt.setPmtregres((String) row.getField("PMTREGRES").getValue());
		return pmt;
	}

	public String getPmtcode() {
		return pmtcode;
	}

	public void setPmtcode(String pmtcode) {
		this.pmtcode = pmtcode;
	}

	public String getPmtregres() {
		return pmtregres;
	}

	public void setPmtregres(String pmtregres) {
		this.pmtregres = pmtregres;
	}

}
