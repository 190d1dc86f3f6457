package com.galdario.jy.datacheck;

/**
 * Check of the data to report (数据上报校验): CheckBO's rules over the persons of unit nid (and
 * of its sub-units, whose ids start with nid, when bsub), kept under the check type TB "1".
 */
public class SBCheckBo extends CheckBO {

	@Override
	protected String checkType() {
		return "1";
	}

	@Override
	protected String personSql() {
		// Quotes are doubled because nid is pasted into the SQL. With bsub, "01" matches every
		// unit id that starts with "01".
		String nid = getNid() == null ? "" : getNid().replace("'", "''");
		return "select ID from RS_A01 where NID " + (isBsub() ? "like '" + nid + "%'" : "= '" + nid + "'");
	}
}
