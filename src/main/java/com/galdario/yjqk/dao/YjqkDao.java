package com.galdario.yjqk.dao;

import com.spring.BaseDao;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Data of the one-step clearing of a unit's persons: the person tables (RS_A01 and its subsets,
 * whose SID is the person's ID), their row counts for a unit and their deletion.
 */
public class YjqkDao extends BaseDao {

	/** The valid person tables, each a map of CODE and NAME. */
	public List<Map<String, Object>> getTable() {
		// Only RS_A01 and its direct subsets (FCODE RS_A01) of type 1 that are valid, in ORDERID
		// order.
		return getJdbcTemplate().queryForList("select t.CODE CODE, t.NAME NAME from TARGET_MANAGE t"
				+ " where (t.CODE = 'RS_A01' or t.FCODE = 'RS_A01') and t.TYPE = 1 and t.ISVALI = 'true' order by t.ORDERID");
	}

	/** Number of rows of table tcode that belong to the persons of unit nid, as text. */
	public String getSumnum(String tcode, String nid) {
		// A unit with no rows gives "0".
		return String.valueOf(getJdbcTemplate().queryForInt("select count(*) from " + tcode + personWhere(tcode), nid));
	}

	/** Deletes the rows of table tbcode that belong to the persons of unit nid. */
	public int deleteRsdata(HttpServletRequest request, HttpServletResponse response, String tbcode, String nid) {
		// Subset rows are found through RS_A01, so they must be deleted while the unit's RS_A01
		// rows still exist.
		return getJdbcTemplate().update("delete from " + tbcode + personWhere(tbcode), nid);
	}

	private static String personWhere(String table) {
		// RS_A01 rows carry the unit in NID. Subset rows are matched by SID against the IDs of the
		// unit's RS_A01 rows. The table name is compared case-insensitively.
		return "RS_A01".equalsIgnoreCase(table) ? " where NID = ?" : " where SID in (select ID from RS_A01 where NID = ?)";
	}
}
