/*
 * Runs JDBC queries for work-progress records through the template supplied by BaseDao. Person
 * lookups return the first row's value, or "" when there is no row, the column is NULL or the
 * query fails. A user is assigned a table (setTable), and staff are linked per step (setRelation).
 * Dated rows are then checked (queryWp), created (saveWp), flagged as submitted (submitTable),
 * scored and given a coefficient; scoring only touches rows whose state columns are already '1'.
 * Report methods return id/name lists and certificate file paths. Table names, column names and
 * score expressions are spliced into the SQL text, while values are bound as parameters.
 */
package com.lantaria.workprogress.dao;

import com.spring.BaseDao;
import com.spring.ConfigManager;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.dao.DataAccessException;

public class WorkProgressDao extends BaseDao {
	/**
	 * Takes the data source named "RSdataSource" from ConfigManager.
	 */
	public WorkProgressDao() {
		super(ConfigManager.getInstance().getDataSource("RSdataSource"));
	}

	public WorkProgressDao(DataSource ds) {
		super(ds);
	}

	/**
	 * Returns NAME from the first matching RS_UNMK row. No row, a NULL value or a
	 * DataAccessException (whose trace is printed) all give "".
	 */
	public String getPartName(String partId) {
		String sql = "select name from RS_UNMK where id = ?";
		Object partName = "";
		try {
			List list = getJdbcTemplate().queryForList(sql, new Object[] { partId });
			Iterator it = list.iterator();
			if (it.hasNext()) {
				Map m = (Map) it.next();
				partName = m.get("NAME");
			}
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
		return null != partName ? partName.toString() : "";
	}

	/**
	 * Uses the same first-row, empty-string fallback as getPartName, applied to MID in RS_A01.
	 */
	public String getPartId(String ucode) {
		String sql = "SELECT MID FROM RS_A01 WHERE ID = ?";
		Object mid = "";
		try {
			List list = getJdbcTemplate().queryForList(sql, new Object[] { ucode });
			Iterator it = list.iterator();
			if (it.hasNext()) {
				Map m = (Map) it.next();
				mid = m.get("MID");
			}
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
		return null != mid ? mid.toString() : "";
	}

	/**
	 * Returns column A0188 with the same fallback rules.
	 */
	public String getPostName(String ucode) {
		String sql = "SELECT A0188 FROM RS_A01 WHERE ID = ?";
		Object a0188 = "";
		try {
			List list = getJdbcTemplate().queryForList(sql, new Object[] { ucode });
			Iterator it = list.iterator();
			if (it.hasNext()) {
				Map m = (Map) it.next();
				a0188 = m.get("A0188");
			}
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
		return null != a0188 ? a0188.toString() : "";
	}

	/**
	 * Counts the relation rows in which this user is the target (TSTAFFID). Unlike the lookups
	 * above, a DataAccessException is not caught here.
	 */
	public int getNext(String ucode) {
		String sql = " SELECT COUNT(*) FROM BK_WP_RELATION WHERE TSTAFFID = ? ";
		return getJdbcTemplate().queryForInt(sql, new Object[] { ucode });
	}

	/**
	 * Returns the first assigned TABLEID, or "" when there is none or it is NULL. Query errors
	 * propagate to the caller.
	 */
	public String getTable(String ucode) {
		String sql = " SELECT TABLEID FROM BK_WP_USERTABLE WHERE USERID = ? ";
		List list = getJdbcTemplate().queryForList(sql, new Object[] { ucode });
		Iterator it = list.iterator();
		if (it.hasNext()) {
			Map m = (Map) it.next();
			Object o = m.get("TABLEID");
			return null != o ? o.toString() : "";
		} else {
			return "";
		}
	}

	/**
	 * table must be a table name, because it goes into the SQL text. Each returned row is a map
	 * keyed by column name.
	 */
	public List getData(String table, String wpdate, String ucode) {
		String sql = new StringBuilder("SELECT * FROM ").append(table).append(
				" WHERE WP_DATE = ? AND USER_ID = ? ").toString();
		return getJdbcTemplate().queryForList(sql,
				new Object[] { wpdate, ucode });
	}

	/**
	 * Inserts a row with only these five columns; other columns take their database defaults.
	 * Nothing here checks for an existing row, so callers use queryWp first.
	 */
	public void saveWp(String table, String wpdate, String partId,
			String partName, String userId, String userName) {
		String sql = new StringBuilder("insert into ").append(table).append(
				" (WP_DATE, PART_ID, PART_NAME, USER_ID, USER_NAME) values")
				.append(" (?, ?, ?, ?, ?)").toString();
		getJdbcTemplate().update(
				sql,
				new Object[] { wpdate, partId, partName, userId, userName });
	}

	/**
	 * Returns the number of rows for this date and user. Zero means saveWp has not yet created the
	 * row.
	 */
	public int queryWp(String table, String wpdate, String wpucode) {
		String sql = new StringBuilder(" SELECT COUNT(*) FROM ").append(table)
				.append(" WHERE WP_DATE = ? AND USER_ID = ? ").toString();
		return getJdbcTemplate().queryForInt(sql,
				new Object[] { wpdate, wpucode });
	}

	/**
	 * Every step across all tables, ordered by table and then by ORDID. The overload below limits
	 * the result to one table.
	 */
	public List getStep() {
		String sql = "SELECT * FROM BK_WP_STEP ORDER BY TABLEID, ORDID";
		return getJdbcTemplate().queryForList(sql);
	}

	public List getStep(String tableID) {
		String sql = "SELECT * FROM BK_WP_STEP WHERE TABLEID = ? ORDER BY ORDID";
		return getJdbcTemplate().queryForList(sql, new Object[] { tableID });
	}

	/**
	 * Acts as an upsert keyed by (FSTAFFID, STEPID, TABLEID): it counts matching rows, then
	 * updates TSTAFFID on all of them, or inserts one row when the count is zero. Returns true
	 * when both statements succeed. On a DataAccessException it prints the trace and returns
	 * false.
	 */
	public boolean setRelation(String FSTAFFID, String TSTAFFID, String STEPID,
			String TABLEID) {
		String countSql = "select count(*) from BK_WP_RELATION where FSTAFFID = ? and STEPID = ? and TABLEID = ? ";
		try {
			if (getJdbcTemplate().queryForInt(countSql,
					new Object[] { FSTAFFID, STEPID, TABLEID }) >= 1) {
				String updateSql = "update BK_WP_RELATION set TSTAFFID = ? where FSTAFFID = ? and STEPID = ? and TABLEID = ?";
				getJdbcTemplate().update(
						updateSql,
						new Object[] { TSTAFFID, FSTAFFID, STEPID, TABLEID });
			} else {
				String insertSql = " insert into BK_WP_RELATION (FSTAFFID, TSTAFFID, STEPID, TABLEID) values ("
						+ " ?, ?, ?, ? )";
				getJdbcTemplate().update(
						insertSql,
						new Object[] { FSTAFFID, TSTAFFID, STEPID, TABLEID });
			}
			return true;
		} catch (DataAccessException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Keeps one table assignment per USERID, using the same count-then-update-or-insert steps as
	 * setRelation.
	 */
	public boolean setTable(String USERID, String TABLEID) {
		String countSql = "select count(*) from BK_WP_USERTABLE where USERID = ?";
		try {
			if (getJdbcTemplate().queryForInt(countSql, new Object[] { USERID }) >= 1) {
				String updateSql = "update BK_WP_USERTABLE set TABLEID = ? where USERID = ?";
				getJdbcTemplate().update(updateSql,
						new Object[] { TABLEID, USERID });
			} else {
				String insertSql = " insert into BK_WP_USERTABLE (USERID, TABLEID) values ("
						+ " ?, ? )";
				getJdbcTemplate().update(insertSql,
						new Object[] { USERID, TABLEID });
			}
			
			// Removes this user's outgoing relations that belong to any other table. For example,
			// moving a user from T1 to T2 deletes their T1 step links and keeps their T2 links.
			// This prevents step links from being left behind under the old table.
			String del = "DELETE FROM BK_WP_RELATION WHERE FSTAFFID = ? AND TABLEID <> ?";
			getJdbcTemplate().update(del, new Object[] {USERID, TABLEID });
			
			return true;
		} catch (DataAccessException e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * 报工单提交。
	 * 
	 * @param table
	 * @param USER_ID
	 * @param WP_DATE
	 * @param colName
	 * @return
	 */
	public boolean submitTable(String table, String USER_ID, String WP_DATE,
			String colName) {
		// colName is spliced into the SQL, so it must be a column name; that column is set to '1'
		// for the date and user. The updated row count is ignored, so true is returned even when
		// no row matched. A DataAccessException gives false.
		String sql = new StringBuilder("UPDATE ").append(table).append(" SET ")
				.append(colName).append(" = '1' WHERE WP_DATE = ? AND USER_ID = ?")
				.toString();
		try {
			jdbcTemplate.update(sql, new Object[] { WP_DATE, USER_ID });
			return true;
		} catch (DataAccessException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * mgr 计算总分。
	 * 
	 * @param score
	 * @param vs
	 */
	public void updateScoreMgr(String score, Object[] vs) {
		// score is inserted as SQL text, so it may be an expression over columns. vs must hold
		// WP_DATE then USER_ID, in that order. The row changes only when both MGR_STATE and
		// LEAD_STATE are '1'; otherwise nothing is updated and no error is raised.
		StringBuffer sb = new StringBuffer();
		sb.append(" update BK_WP_MGR set MGR_SCROE = ").append(score).append(
				" where WP_DATE = ? AND USER_ID = ? and ")
				.append("MGR_STATE = '1' and LEAD_STATE = '1' ");
		jdbcTemplate.update(sb.toString(), vs);
	}

	public void updateScoreStaff(String score, Object[] vs) {
		StringBuffer sb = new StringBuffer();
		// Works like updateScoreStaff's manager counterpart, but three state columns must all be
		// '1' before the staff total is written.
		sb.append(" update BK_WP_STAFF set STAFF_SCROE = ").append(score)
				.append(" where WP_DATE = ? AND USER_ID = ? and ").append(
						"CHECKING_IN_MGR_STATE = '1' and STAFF_STATE = '1' and MGR_STATE = '1' ");
		jdbcTemplate.update(sb.toString(), vs);
	}
	
	/**
	 * The score is inlined as an integer. BETWEEN includes both ends, so 85 matches a band from 80
	 * to 89, and so do 80 and 89. No matching band gives an empty list; overlapping bands give
	 * several rows.
	 */
	public List getAc(int score) {
		String sql = new StringBuilder("SELECT ASSESSMENTCOEFFICIENT AC FROM BK_WP_AC WHERE ").append(score)
				.append(" between  MINSCORE and MAXSCORE").toString();
		return jdbcTemplate.queryForList(sql);
	}
	
	/**
	 * Uses the same three-state condition as updateScoreStaff, so the coefficient is only set on
	 * rows that could have been scored. Errors are printed and swallowed.
	 */
	public void updateAcStaff(String ac, String WPDATE, String STAFFID) {
		String sql = "UPDATE BK_WP_STAFF SET STAFF_ASSESSMENT_COEFFICIENT = ? " +
				"WHERE WP_DATE = ? AND USER_ID = ? and CHECKING_IN_MGR_STATE = '1' and STAFF_STATE = '1' and MGR_STATE = '1' ";
		try {
			jdbcTemplate.update(sql, new Object[] {ac, WPDATE, STAFFID});
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the manager two-state condition, matching updateScoreMgr.
	 */
	public void updateAcMgr(String ac, String WPDATE, String STAFFID) {
		String sql = "UPDATE BK_WP_MGR SET MGR_ASSESSMENT_COEFFICIENT = ? " +
				"WHERE WP_DATE = ? AND USER_ID = ? and MGR_STATE = '1' and LEAD_STATE = '1' ";
		try {
			jdbcTemplate.update(sql, new Object[] {ac, WPDATE, STAFFID});
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * score and table are spliced into the SQL, and vs must be {WP_DATE, USER_ID}. queryForInt
	 * expects exactly one row with one value; Spring throws when there are zero rows or more than
	 * one.
	 */
	public int getScore(String score, String table, Object[] vs) {
		String sql = new StringBuilder(" SELECT ").append(score).append(" FROM ")
				.append(table).append(" WHERE WP_DATE = ? AND USER_ID = ? ").toString();
		return jdbcTemplate.queryForInt(sql, vs);
	}

	/**
	 * 获取企业报表数据源
	 * 
	 * @return id, name
	 */
	public List gwbaobiao() {
		// Each row is a map with id and name.
		return getJdbcTemplate().queryForList(
				"select id, name from gdwt_unmk");
	}

	public List gwbaobiaoForMonth() {
		return getJdbcTemplate().queryForList(
				"select id, name from gdwt_unmktwo");
	}

	public List gwBaoBiaoForContract() {
		return getJdbcTemplate().queryForList(
				"select id,name from gdwt_contract_show");
	}

	public List gwBaoBiaoForGuarantee() {
		// Returns only the row with that one fixed id.
		return getJdbcTemplate().queryForList(
				"select id,name from gdwt_guarantee_show where id='105001001'");
	}

	/**
	 * Returns the id and GS002 columns of every company row.
	 */
	public List gwCompanyLeftShow() {
		return getJdbcTemplate().queryForList(
				"select id, GS002 from gdwt_company_gs");
	}

	public List gwContractSumShow() {
		return getJdbcTemplate().queryForList(
				"select id,name from gdwt_guarantee_show where id='1000521001'");
	}

	/**
	 * Appends every SID found, with no separator, and uses the result as one ID. One row gives
	 * that SID, zero rows give "", and rows "A" and "B" give "AB". A null SID throws
	 * NullPointerException.
	 */
	public List gwGetCompanyName(String sid) {
		List SidList = getJdbcTemplate().queryForList(
				"select SID from gdwt_ztb_temptree where ID=?",
				new Object[] { sid });
		Iterator it = SidList.iterator();
		StringBuffer arrList = new StringBuffer();
		while (it.hasNext()) {
			Map m = (Map) it.next();
			String thisSid = m.get("SID").toString();
			arrList.append(thisSid);
		}
		String tsid = arrList.toString();
		return getJdbcTemplate().queryForList(
				"select GS002 from gdwt_company_gs where ID=?", new Object[] { tsid });
	}
	
	/**
	 * Joins the matching gdwt_yyzz IDs the same way as gwGetCompanyName, then looks up file paths
	 * owned by that value with ORDERID '1'. Each paired method below ending in F uses the same
	 * steps with ORDERID '2'.
	 */
	public List gwGetYyzzZPhoto(String sid) {
		List idList = getJdbcTemplate().queryForList(
				"select ID from gdwt_yyzz where SID=?",
				new Object[] { sid });
		Iterator it = idList.iterator();
		StringBuffer arrList = new StringBuffer();
		while (it.hasNext()) {
			Map m = (Map) it.next();
			String thisId = m.get("ID").toString();
			arrList.append(thisId);
		}
		String pid = arrList.toString();
		return getJdbcTemplate().queryForList(
				"select FILEPATH from bk_certificate_file where COWNED=? and ORDERID = '1'",
				new Object[] { pid });
	}

	/**
	 * Same steps as gwGetYyzzZPhoto, but with ORDERID '2'.
	 */
	public List gwGetYyzzFPhoto(String sid) {
		List idList = getJdbcTemplate().queryForList(
				"select ID from gdwt_yyzz where SID=?",
				new Object[] { sid });
		Iterator it = idList.iterator();
		StringBuffer arrList = new StringBuffer();
		while (it.hasNext()) {
			Map m = (Map) it.next();
			String thisId = m.get("ID").toString();
			arrList.append(thisId);
		}
		String pid = arrList.toString();
		return getJdbcTemplate().queryForList(
				"select FILEPATH from bk_certificate_file where COWNED=? and ORDERID = '2'",
				new Object[] { pid });
	}

	/**
	 * Same two-query steps, with IDs taken from GDWT_ZZJGDM.
	 */
	public List gwGetZzjgdmzPhoto(String sid) {
		List idList = getJdbcTemplate().queryForList(
				"select ID from GDWT_ZZJGDM where SID=?",
				new Object[] { sid });
		Iterator it = idList.iterator();
		StringBuffer arrList = new StringBuffer();
		while (it.hasNext()) {
			Map m = (Map) it.next();
			String thisId = m.get("ID").toString();
			arrList.append(thisId);
		}
		String pid = arrList.toString();
		return getJdbcTemplate().queryForList(
				"select FILEPATH from bk_certificate_file where COWNED=? and ORDERID = '1'",
				new Object[] { pid });
	}

	public List gwGetZzjgdmzFPhoto(String sid) {
		List idList = getJdbcTemplate().queryForList(
				"select ID from GDWT_ZZJGDM where SID=?",
				new Object[] { sid });
		Iterator it = idList.iterator();
		StringBuffer arrList = new StringBuffer();
		while (it.hasNext()) {
			Map m = (Map) it.next();
			String thisId = m.get("ID").toString();
			arrList.append(thisId);
		}
		String pid = arrList.toString();
		return getJdbcTemplate().queryForList(
				"select FILEPATH from bk_certificate_file where COWNED=? and ORDERID = '2'",
				new Object[] { pid });
	}

	/**
	 * Same steps, with IDs taken from GDWT_SWDJZ.
	 */
	public List gwGetSwdjzPhoto(String sid) {
		List idList = getJdbcTemplate().queryForList(
				"select ID from GDWT_SWDJZ where SID=?",
				new Object[] { sid });
		Iterator it = idList.iterator();
		StringBuffer arrList = new StringBuffer();
		while (it.hasNext()) {
			Map m = (Map) it.next();
			String thisId = m.get("ID").toString();
			arrList.append(thisId);
		}
		String pid = arrList.toString();
		return getJdbcTemplate().queryForList(
				"select FILEPATH from bk_certificate_file where COWNED=? and ORDERID = '1'",
				new Object[] { pid });
	}

	public List gwGetSwdjzFPhoto(String sid) {
		List idList = getJdbcTemplate().queryForList(
				"select ID from GDWT_SWDJZ where SID=?",
				new Object[] { sid });
		Iterator it = idList.iterator();
		StringBuffer arrList = new StringBuffer();
		while (it.hasNext()) {
			Map m = (Map) it.next();
			String thisId = m.get("ID").toString();
			arrList.append(thisId);
		}
		String pid = arrList.toString();
		return getJdbcTemplate().queryForList(
				"select FILEPATH from bk_certificate_file where COWNED=? and ORDERID = '2'",
				new Object[] { pid });
	}

	/**
	 * Same steps, with IDs taken from GDWT_SHBXDJZ.
	 */
	public List gwShbxdjzPhoto(String sid) {
		List idList = getJdbcTemplate().queryForList(
				"select ID from GDWT_SHBXDJZ where SID=?",
				new Object[] { sid });
		Iterator it = idList.iterator();
		StringBuffer arrList = new StringBuffer();
		while (it.hasNext()) {
			Map m = (Map) it.next();
			String thisId = m.get("ID").toString();
			arrList.append(thisId);
		}
		String pid = arrList.toString();
		return getJdbcTemplate().queryForList(
				"select FILEPATH from bk_certificate_file where COWNED=? and ORDERID = '1'",
				new Object[] { pid });
	}

	public List gwShbxdjzFPhoto(String sid) {
		List idList = getJdbcTemplate().queryForList(
				"select ID from GDWT_SHBXDJZ where SID=?",
				new Object[] { sid });
		Iterator it = idList.iterator();
		StringBuffer arrList = new StringBuffer();
		while (it.hasNext()) {
			Map m = (Map) it.next();
			String thisId = m.get("ID").toString();
			arrList.append(thisId);
		}
		String pid = arrList.toString();
		return getJdbcTemplate().queryForList(
				"select FILEPATH from bk_certificate_file where COWNED=? and ORDERID = '2'",
				new Object[] { pid });
	}

	/**
	 * Same steps, with IDs taken from GDWT_TJDJZ.
	 */
	public List gwTjdjzPhoto(String sid) {
		List idList = getJdbcTemplate().queryForList(
				"select ID from GDWT_TJDJZ where SID=?",
				new Object[] { sid });
		Iterator it = idList.iterator();
		StringBuffer arrList = new StringBuffer();
		while (it.hasNext()) {
			Map m = (Map) it.next();
			String thisId = m.get("ID").toString();
			arrList.append(thisId);
		}
		String pid = arrList.toString();
		return getJdbcTemplate().queryForList(
				"select FILEPATH from bk_certificate_file where COWNED=? and ORDERID = '1'",
				new Object[] { pid });
	}

	public List gwTjdjzFPhoto(String sid) {
		List idList = getJdbcTemplate().queryForList(
				"select ID from GDWT_TJDJZ where SID=?",
				new Object[] { sid });
		Iterator it = idList.iterator();
		StringBuffer arrList = new StringBuffer();
		while (it.hasNext()) {
			Map m = (Map) it.next();
			String thisId = m.get("ID").toString();
			arrList.append(thisId);
		}
		String pid = arrList.toString();
		return getJdbcTemplate().queryForList(
				"select FILEPATH from bk_certificate_file where COWNED=? and ORDERID = '2'",
				new Object[] { pid });
	}

	/**
	 * Skips the ID lookup: COWNED is used directly, with ORDERID '1'. gwGetZZFPath does the same
	 * with ORDERID '2'.
	 */
	public List gwGetZZZPath(String COWNED) {
		return getJdbcTemplate().queryForList(
				"select FILEPATH from bk_certificate_file where COWNED=? and ORDERID = '1'",
				new Object[] { COWNED });
	}

	public List gwGetZZFPath(String COWNED) {
		return getJdbcTemplate().queryForList(
				"select FILEPATH from bk_certificate_file where COWNED=? and ORDERID = '2'",
				new Object[] { COWNED });
	}
}
