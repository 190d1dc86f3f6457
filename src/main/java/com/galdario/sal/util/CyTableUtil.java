/*
 * Creates, alters and drops database tables named BK_SAL_CY_ plus an upper-cased name, with one
 * column per TableData row named CY_ plus that row's COL_NAME. alterOrCreateDataTable checks
 * whether the table exists. It then builds either one CREATE TABLE statement
 * (DealOracle/DealMysql) or a list of ALTER statements (DealAlterOracle/DealAlterMysql) for
 * whichever of Oracle or MySQL JGlobals reports, and runs them as a batch on one connection with
 * autocommit off. DropTable and DropCol run their DDL in one transaction together with the
 * matching TargetUtil cleanup. Column type text comes from getGenColumF*, which consult
 * CYTabModel.SYSINDEX first and NrpUtils column metadata otherwise.
 */
package com.galdario.sal.util;

import com.galdario.nrp.util.NrpUtils;
import com.galdario.sal.cy.bean.CYTabModel;
import com.galdario.target.export.Column;
import com.galdario.target.util.TargetException;
import com.galdario.util.AgentLogger;
import com.altedor.base.BaseBO;
import com.altedor.software.tool.JGlobals;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.TableData;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class CyTableUtil {
	/**
	 * Prefix added to every COL_NAME to form the physical column name; it is read at call time, so
	 * assigning it renames every column the methods look for.
	 */
	public static String TPRE = "CY_";
	/**
	 * Prefix added to every table name passed to DropTable, DropCol and alterOrCreateDataTable, so
	 * callers pass the bare name.
	 */
	public static String TBPRE = "BK_SAL_CY_";

	/**
	 * Returns true when the catalog query yields at least one row; the name is upper-cased and
	 * bound as the single parameter, e.g. "bk_sal_cy_x" is searched as "BK_SAL_CY_X".
	 */
	public static boolean isExist(String tablename) {
		String sql = "";
		if (JGlobals.getInstance().isOracle()) {
			sql = "select tname from tab where tname = ? ";
		}
		if (JGlobals.getInstance().isMysql()) {
			// The database name is concatenated into both the FROM clause and the tables_in_<db>
			// column that MySQL's SHOW TABLES output uses, so only the table name is a bind
			// parameter.
			String databasename = JGlobals.getInstance().getDatabasename();
			sql = "SHOW TABLES FROM " + databasename + " WHERE tables_in_"
					+ databasename + " = ?";
		}
		String[] tablenames = new String[] { tablename.toUpperCase() };
		Collection coll = BaseBO.getInstance().getDatabase().output(sql, tablenames);
		return !coll.isEmpty();
	}

	public static Set getColumnNames(String tablename) {
		return TableUtil.getColumnNames(tablename);
	}

	/**
	 * Returns true without touching the database when the prefixed table is absent; otherwise
	 * returns true only if both the DROP and TargetUtil.DropTable finish and the commit succeeds,
	 * and false after a rollback on any exception.
	 */
	public static boolean DropTable(String tablename) {
		String realtbname = TBPRE + tablename.toUpperCase();
		boolean tableExists = isExist(realtbname);
		if (tableExists) {
			String sql = "";
			if (JGlobals.getInstance().isOracle()) {
				sql = " DROP TABLE " + realtbname;
			} else
			if (JGlobals.getInstance().isMysql()) {
				sql = " DROP TABLE " + realtbname;
			}
			Statement stmt = null;
			Connection con = null;
			boolean result = false;
			try {
				con = BaseBO.getInstance().getDatabase().getConnection();
				// Autocommit is off so that TargetUtil.DropTable, which receives this same
				// connection, is committed together with the DROP.
				con.setAutoCommit(false);
				stmt = con.createStatement();
				stmt.execute(sql);
				com.galdario.sal.util.TargetUtil.DropTable(realtbname, con);
				con.commit();
				result = true;
			} catch (Exception e) {
				AgentLogger.error(e);
				e.printStackTrace();
				try {
					con.rollback();
				} catch (SQLException e1) {
					AgentLogger.error(e1);
					e1.printStackTrace();
				}
				result = false;
			} finally {
				try {
					if (stmt != null) {
						stmt.close();
					}
					if (con != null) {
						con.close();
					}
					con = null;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			return result;
		}
		return true;
	}

	/**
	 * Queues one DROP COLUMN for each row whose prefixed column is currently in the table; rows
	 * naming absent columns are skipped. The queued statements run as one batch, then
	 * TargetUtil.DropIndex gets the same rows and connection before a single commit.
	 */
	public static boolean DropCol(String tablename, TableData td) {
		String realtbname = TBPRE + tablename.toUpperCase();
		List<String> ddlList = new ArrayList<String>();
		Set cols = getColumnNames(realtbname);
		String colname = "";
		ArrayList<DBRow> rows = td.getRows();
		DBRow index = null;
		Iterator iterator = rows.iterator();
		while (iterator.hasNext()) {
			index = (DBRow) iterator.next();
			colname = TPRE + index.getStringValue("COL_NAME");
			// Checking the live column set first keeps a column that is already gone from failing
			// the whole batch.
			if (cols.contains(colname)) {
				StringBuffer lrsql = new StringBuffer();
				if (JGlobals.getInstance().isOracle()) {
					lrsql.append(" ALTER TABLE " + realtbname + " DROP COLUMN ");
					lrsql.append(colname);
					ddlList.add(lrsql.toString());
				} else
				if (JGlobals.getInstance().isMysql()) {
					lrsql.append(" ALTER TABLE " + realtbname + " DROP COLUMN ");
					lrsql.append(colname);
					ddlList.add(lrsql.toString());
				}
			}
		}
		Statement stmt = null;
		Connection con = null;
		boolean result = false;
		try {
			con = BaseBO.getInstance().getDatabase().getConnection();
			con.setAutoCommit(false);
			stmt = con.createStatement();
			for (Iterator ddlIterator = ddlList.iterator(); ddlIterator.hasNext();) {
				String _sql = (String) ddlIterator.next();
				if (StringUtils.isBlank(_sql)) {
					continue;
				}
				stmt.addBatch(_sql);
				System.out.println(_sql);
			}
			stmt.executeBatch();
			// DropIndex still runs when no column matched and the batch was empty.
			com.galdario.sal.util.TargetUtil.DropIndex(realtbname, td, con);
			con.commit();
			result = true;
		} catch (Exception e) {
			AgentLogger.error(e);
			e.printStackTrace();
			try {
				con.rollback();
			} catch (SQLException e1) {
				AgentLogger.error(e1);
				e1.printStackTrace();
			}
			result = false;
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
				if (con != null) {
					con.close();
				}
				con = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return result;
	 }

	 /**
	  * The name argument is used only by the index step after the DDL. The result starts as true
	  * and turns false only when the DDL batch or commit throws.
	  */
	 public static boolean alterOrCreateDataTable(String tablename,
			TableData td, String name) {
		String realtbname = TBPRE + tablename.toUpperCase();
		boolean tableExists = isExist(realtbname);
		StringBuffer sql_buf = new StringBuffer();
		List<String> ddlList = new ArrayList<String>();
		// Exactly one of sql_buf (new table) or ddlList (existing table) is filled, and the try
		// block below reads the same tableExists flag to choose which one to batch.
		if (!tableExists) {
			if (JGlobals.getInstance().isOracle()) {
				DealOracle(sql_buf, realtbname, td);
			} else if (JGlobals.getInstance().isMysql()) {
				DealMysql(sql_buf, realtbname, td);
			}
		} else {
			if (JGlobals.getInstance().isOracle()) {
				DealAlterOracle(realtbname, td, ddlList);
			} else if (JGlobals.getInstance().isMysql()) {
				DealAlterMysql(realtbname, td, ddlList);
			}
		}
		Statement stmt = null;
		Connection con = null;
		boolean result = true;
		try {
			con = BaseBO.getInstance().getDatabase().getConnection();
			con.setAutoCommit(false);
			stmt = con.createStatement();
			if (tableExists) {
				for (Iterator iterator = ddlList.iterator(); iterator
						.hasNext();) {
					String _sql = (String) iterator.next();
					if (StringUtils.isBlank(_sql)) {
						continue;
					}
					stmt.addBatch(_sql);
					System.out.println(_sql);
				}
			} else {
				// sql_buf stays empty when JGlobals reports neither Oracle nor MySQL, so nothing
				// is added to the batch in that case.
				if (!StringUtils.isBlank(sql_buf.toString())) {
					stmt.addBatch(sql_buf.toString());
				}
				System.out.println(sql_buf.toString());
			}
			stmt.executeBatch();

			con.commit();
		} catch (Exception e) {
			AgentLogger.error(e);
			e.printStackTrace();
			try {
				con.rollback();
			} catch (SQLException e1) {
				AgentLogger.error(e1);
				e1.printStackTrace();
			}
			result = false;
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
				if (con != null) {
					con.close();
				}
				con = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// Indexes are built only after the table DDL committed; a TargetException here is printed
		// but leaves the returned true unchanged.
		if (result) {
			try {
				TargetUtil.alterOrCreateDataIndex(realtbname, td, name);
			} catch (TargetException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Works in three passes over the rows: ADD for columns the table lacks, MODIFY for columns it
	 * has (removing each from cols), then DROP for whatever remains in cols and is not in
	 * DEFALUT_D. For example, a table with CY_A, CY_B and CY_MID, given rows A and C, yields ADD
	 * CY_C, MODIFY CY_A and DROP CY_B, while CY_MID is kept.
	 */
	public static void DealAlterOracle(String tablename, TableData td,
			List<String> ddlList) {
		Set cols = getColumnNames(tablename);
		String colname = "";
		ArrayList<DBRow> rows = td.getRows();
		for (DBRow index : rows) {
			colname = TPRE + index.getStringValue("COL_NAME");
			if (!cols.contains(colname)) {
				StringBuffer lrsql = new StringBuffer();
				lrsql.append(" ALTER TABLE " + tablename + " ADD (");
				lrsql.append(getGenColumFOracle(index));
				lrsql.append(")");
				ddlList.add(lrsql.toString());
				cols.remove(colname);
			}
		}
		// Removing each matched name here is what leaves only undefined columns for the drop pass
		// below.
		for (DBRow index : rows) {
			colname = TPRE + index.getStringValue("COL_NAME");
			if (cols.contains(colname)) {
				StringBuffer lrsql = new StringBuffer();
				lrsql.append(" ALTER TABLE " + tablename + " MODIFY (");
				lrsql.append(getGenColumFOracle(index));
				lrsql.append(")");
				ddlList.add(lrsql.toString());
				cols.remove(colname);
			}
		}

		// columns left over are no longer defined; drop them unless they are built-in
		for (Iterator colIterator = cols.iterator(); colIterator
				.hasNext();) {
			String col = (String) colIterator.next();
			if (!inDefalut(col)) {
				StringBuffer lrsql = new StringBuffer();
				lrsql.append(" ALTER TABLE " + tablename + " drop column ");
				lrsql.append(col);
				ddlList.add(lrsql.toString());
			}
		}
	}

	/**
	 * Column names the Oracle alter path never drops; they include the five primary key columns
	 * used by the CREATE builders and CALVARS.
	 */
	private static String[] DEFALUT_D = { "CY_A0101", "CY_S_UN_NAME", "CY_MID",
			"CY_S_YM", "CY_S_N", "CY_ID", "CY_OP_UN_ID", "CY_STATE", "CY_S_Y",
			"CY_S_M", "CY_NID", "CY_S_UM_NAME", "CY_S_A01Z0", "CY_CAT_CODE",
			"CALVARS" };

	/**
	 * Case-insensitive linear match against DEFALUT_D, so "cy_mid" is also protected.
	 */
	private static boolean inDefalut(String colname) {
		for (String s : DEFALUT_D) {
			if (s.equalsIgnoreCase(colname)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Emits the same ADD and MODIFY groups as the Oracle variant but never drops columns, with
	 * MySQL column definitions (getGenColumFMysql).
	 */
	public static void DealAlterMysql(String tablename, TableData td,
			List<String> ddlList) {
		String colname = "";
		Set cols = getColumnNames(tablename);
		ArrayList<DBRow> rows = td.getRows();
		for (DBRow index : rows) {
			colname = TPRE + index.getStringValue("COL_NAME");
			if (!cols.contains(colname)) {
				StringBuffer lrsql = new StringBuffer();
				// ADD uses the parenthesised column form; the MODIFY below is written without
				// parentheses.
				lrsql.append(" ALTER TABLE " + tablename + " ADD (");
				lrsql.append(getGenColumFMysql(index));
				lrsql.append(")");
				ddlList.add(lrsql.toString());
			}
		}

		for (DBRow index : rows) {
			colname = TPRE + index.getStringValue("COL_NAME");
			if (cols.contains(colname)) {
				StringBuffer lrsql = new StringBuffer();
				lrsql.append(" ALTER TABLE " + tablename + " MODIFY ");
				lrsql.append(getGenColumFMysql(index));
				ddlList.add(lrsql.toString());
			}
		}
	}

	/**
	 * Builds one CREATE TABLE from the rows whose prefixed column is not already in cols, then
	 * appends CALVARS TEXT, a composite primary key and the InnoDB/utf8 options. The rows must
	 * define S_YM, S_N, ID, OP_UN_ID and CAT_CODE, or the primary key names columns the statement
	 * never declares.
	 */
	public static void DealMysql(StringBuffer sql, String tablename,
			TableData td) {
		String colname = "";
		Set cols = getColumnNames(tablename);
		sql.append(" CREATE TABLE " + tablename + " (");

		int i = 0;
		ArrayList<DBRow> rows = td.getRows();
		for (DBRow index : rows) {

			colname = TPRE + index.getStringValue("COL_NAME");
			if (cols.contains(colname)) {
				continue;
			}
			// i counts the columns written so far, so the comma goes only before the second and
			// later ones; rows A and B give " CY_A ...,  CY_B ...".
			sql.append(i > 0 ? "," : "");
			sql.append(getGenColumFMysql(index));
			i++;
		}

		// With zero columns written, CALVARS becomes the first column with no leading comma.
		sql.append(i > 0 ? "," : "");
		sql.append("CALVARS TEXT");
		sql.append(",");
		sql.append("PRIMARY KEY (CY_S_YM,CY_S_N,CY_ID,CY_OP_UN_ID,CY_CAT_CODE)");
		sql.append(") ");
		sql.append("ENGINE=innodb DEFAULT CHARSET=utf8");
	}

	/**
	 * Same statement shape as DealMysql, but CALVARS is VARCHAR2(4000) and no table options follow
	 * the closing parenthesis.
	 */
	public static void DealOracle(StringBuffer sql, String tablename,
			TableData td) {
		String colname = "";

		Set cols = getColumnNames(tablename);
		sql.append(" CREATE TABLE " + tablename + " (");
		int i = 0;
		ArrayList<DBRow> rows = td.getRows();
		for (DBRow index : rows) {
			colname = TPRE + index.getStringValue("COL_NAME");
			if (cols.contains(colname)) {
				continue;
			}
			sql.append(i > 0 ? "," : "");
			sql.append(getGenColumFOracle(index));
			i++;
		}
		sql.append(i > 0 ? "," : "");
		sql.append("CALVARS   VARCHAR2(4000)");
		sql.append(",");
		sql.append("PRIMARY KEY (CY_S_YM,CY_S_N,CY_ID,CY_OP_UN_ID,CY_CAT_CODE)");
		sql.append(")");
	}

	/**
	 * The first SYSINDEX entry whose [4] equals FCODE and whose [5] equals CODE (both
	 * case-insensitive) decides the type: "string" gives VARCHAR([2]) and "int" gives
	 * DECIMAL([2],[3]). Any other [1] returns an empty buffer. Without a match, the NrpUtils
	 * column type is mapped to MySQL: DATE kept, TIMESTAMP to DATETIME, CLOB to LONGTEXT, NUMBER
	 * to DECIMAL, VARCHAR2 to VARCHAR.
	 */
	public static StringBuffer getGenColumFMysql(DBRow index) {
		String code = index.getStringValue("CODE");
		String fcode = index.getStringValue("FCODE");
		String colname = TPRE + index.getStringValue("COL_NAME");

		StringBuffer cs = new StringBuffer();

		for (String[] sysindex : CYTabModel.SYSINDEX) {
			if ((fcode.equalsIgnoreCase(sysindex[4]))
					&& (code.equalsIgnoreCase(sysindex[5]))) {

				if ("string".equalsIgnoreCase(sysindex[1])) {
					cs.append(" ");
					cs.append(colname);
					cs.append(" VARCHAR(");
					cs.append(sysindex[2]);
					cs.append(")");
				} else if ("int".equalsIgnoreCase(sysindex[1])) {
					cs.append(" ");
					cs.append(colname);
					cs.append(" DECIMAL(");
					cs.append(sysindex[2]);
					cs.append(",");
					cs.append(sysindex[3]);
					cs.append(")");
				}
				return cs;
			}

		}

		// The metadata key is CODE, an underscore, then FCODE; a type other than the five handled
		// leaves the buffer empty.
		String index_key = code + "_" + fcode;
		Column c = NrpUtils.getColumn(index_key);
		if ("DATE".equalsIgnoreCase(c.getType())) {
			cs.append(" ");
			cs.append(colname);
			cs.append(" ");
			cs.append(c.getType());
		} else if ("TIMESTAMP".equalsIgnoreCase(c.getType())) {
			cs.append(" ");
			cs.append(colname);
			cs.append(" ");
			cs.append("DATETIME");
		} else if ("CLOB".equalsIgnoreCase(c.getType())) {
			cs.append(" ");
			cs.append(colname);
			cs.append(" ");
			cs.append("LONGTEXT");
		} else if ("NUMBER".equalsIgnoreCase(c.getType())) {
			cs.append(" ");
			cs.append(colname);
			cs.append(" ");
			cs.append("DECIMAL");
			cs.append("(");
			cs.append(c.getTagprecision() + c.getTagscale());
			cs.append(",");
			cs.append(c.getTagscale());
			cs.append(")");
		} else if ("VARCHAR2".equalsIgnoreCase(c.getType())) {
			cs.append(" ");
			cs.append(colname);
			cs.append(" ");
			cs.append("VARCHAR");
			cs.append("(");
			cs.append(c.getTaglength());
			cs.append(")");
		}
		return cs;
	}

	/**
	 * Same SYSINDEX lookup as the MySQL variant, emitting VARCHAR2 or NUMBER. The fallback keeps
	 * the Oracle type names from the NrpUtils column.
	 */
	public static StringBuffer getGenColumFOracle(DBRow index) {
		String code = index.getStringValue("CODE");
		String fcode = index.getStringValue("FCODE");
		String colname = TPRE + index.getStringValue("COL_NAME");

		StringBuffer cs = new StringBuffer();
		for (String[] sysindex : CYTabModel.SYSINDEX) {
			if ((fcode.equalsIgnoreCase(sysindex[4]))
					&& (code.equalsIgnoreCase(sysindex[5]))) {
				if ("string".equalsIgnoreCase(sysindex[1])) {
					cs.append(" ");
					cs.append(colname);
					cs.append(" VARCHAR2(");
					cs.append(sysindex[2]);
					cs.append(")");
				} else if ("int".equalsIgnoreCase(sysindex[1])) {
					cs.append(" ");
					cs.append(colname);
					cs.append(" NUMBER(");
					cs.append(sysindex[2]);
					cs.append(",");
					cs.append(sysindex[3]);
					cs.append(")");
				}
				return cs;
			}
		
		}

		String index_key = code + "_" + fcode;
		Column c = NrpUtils.getColumn(index_key);
		if ("DATE".equalsIgnoreCase(c.getType())) {
			cs.append(" ");
			cs.append(colname);
			cs.append(" ");
			cs.append(c.getType());
		} else if ("TIMESTAMP".equalsIgnoreCase(c.getType())) {
			cs.append(" ");
			cs.append(colname);
			cs.append(" ");
			cs.append(c.getType());
			// TIMESTAMP(0) stores no fractional seconds.
			cs.append("(0)");
		} else if ("CLOB".equalsIgnoreCase(c.getType())) {
			cs.append(" ");
			cs.append(colname);
			cs.append(" ");
			cs.append("CLOB");
		} else if ("NUMBER".equalsIgnoreCase(c.getType())) {
			cs.append(" ");
			cs.append(colname);
			cs.append(" ");
			cs.append(c.getType());

			cs.append("(");
			cs.append(c.getTagprecision() + c.getTagscale());
			cs.append(",");
			cs.append(c.getTagscale());
			cs.append(")");
		} else if ("VARCHAR2".equalsIgnoreCase(c.getType())) {
			cs.append(" ");
			cs.append(colname);
			cs.append(" ");
			cs.append(c.getType());

			cs.append("(");
			cs.append(c.getTaglength());
			cs.append(")");
		}
		return cs;
	}
}
