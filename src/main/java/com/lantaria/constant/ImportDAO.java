/*
 * Data access for importing dictionaries through BaseDao's JdbcTemplate. Existence checks let a
 * caller choose between inserting and updating a DIC_MANAGE row or a code-table item, looked up by
 * TABLECODE or CODE. Creating a code table is handed to DictionaryDAO.
 */
package com.lantaria.constant;

import java.sql.SQLException;

import com.galdario.dictionary.model.DictionaryDAO;
import com.spring.BaseDao;

/**
 * Writes the dictionaries read from code files: their DIC_MANAGE rows and their code tables
 * (CODE, NAME, TDESC, FCODE, ISVALI, ORDERID, ORDERTYPE, IMPORTANCE).
 */
public class ImportDAO extends BaseDao {
	/** DIC_MANAGE's columns in table order, as ExportDAO.getManL reads them (select *). */
	private static final String MANAGE_COLS = "TABLECODE,TABLENAME,TABLEDESC,TABLETYPE,ISVALI,FCODE,FIELDNAME,FIELDID,FIELDPID,ROOT,ISLEAF,TABLEVIEW,FILTER,MORDER,FTABLECODE";

	public boolean IsExitTable(String tablename) {
		// Searches information_schema within the current database and compares names without
		// regard to case.
		return getJdbcTemplate().queryForInt(
				"select count(*) from information_schema.tables where table_schema=database() and upper(table_name)=upper(?)",
				tablename) > 0;
	}

	public void CreateTable(String tablecode, String dbtype) throws SQLException {
		new DictionaryDAO().CreateTable(tablecode, dbtype);
	}

	public boolean IsExitDic(String tablecode) {
		return getJdbcTemplate().queryForInt("select count(*) from DIC_MANAGE where TABLECODE=?", tablecode) > 0;
	}

	public void SaveDicManage(String tablecode, String tablename, String tabledesc, Long tabletype, String isvali,
			String fcode, int morder, String isleaf, String ftablecode) {
		getJdbcTemplate().update(
				"insert into DIC_MANAGE(TABLECODE,TABLENAME,TABLEDESC,TABLETYPE,ISVALI,FCODE,MORDER,ISLEAF,FTABLECODE) values(?,?,?,?,?,?,?,?,?)",
				tablecode, tablename, tabledesc, tabletype, isvali, fcode, morder, isleaf, ftablecode);
	}

	/** A DIC_MANAGE row as exported: its 15 values in table order. */
	public void SaveDicManage(Object... row) {
		// row must hold exactly 15 values in MANAGE_COLS order, one for each placeholder.
		getJdbcTemplate().update("insert into DIC_MANAGE(" + MANAGE_COLS + ") values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", row);
	}

	public void updateDicManage(Object... row) {
		// Moves the key to the end: a row {code, name, ...} becomes {name, ..., code}, matching
		// the SET list built without TABLECODE followed by WHERE TABLECODE=?.
		Object[] args = new Object[row.length];
		System.arraycopy(row, 1, args, 0, row.length - 1);
		args[row.length - 1] = row[0];
		// replace turns TABLENAME,TABLEDESC,... into TABLENAME=?,TABLEDESC=?,..., and the appended
		// =? covers the last column, FTABLECODE.
		getJdbcTemplate().update("update DIC_MANAGE set " + MANAGE_COLS.substring("TABLECODE,".length()).replace(",", "=?,")
				+ "=? where TABLECODE=?", args);
	}

	public void updateDicFtablecode(String tablecode, String ftablecode) {
		getJdbcTemplate().update("update DIC_MANAGE set FTABLECODE=? where TABLECODE=?", ftablecode, tablecode);
	}

	public boolean IsExitOption(String tablecode, String code) {
		return getJdbcTemplate().queryForInt("select count(*) from " + tablecode + " where CODE=?", code) > 0;
	}

	public void SaveDicData(String tablecode, Object code, Object name, Object tdesc, Object fcode, Object valid,
			Object orderid, Object ordertype, Object importance) {
		// Inserts one item into the code table named by tablecode, with the eight columns in fixed
		// order; UpdateDicData writes the same columns, keyed by CODE.
		getJdbcTemplate().update("insert into " + tablecode
				+ "(CODE,NAME,TDESC,FCODE,ISVALI,ORDERID,ORDERTYPE,IMPORTANCE) values(?,?,?,?,?,?,?,?)", code, name, tdesc,
				fcode, valid, orderid, ordertype, importance);
	}

	public void UpdateDicData(String tablecode, Object code, Object name, Object tdesc, Object fcode, Object valid,
			Object orderid, Object ordertype, Object importance) {
		getJdbcTemplate().update("update " + tablecode
				+ " set NAME=?,TDESC=?,FCODE=?,ISVALI=?,ORDERID=?,ORDERTYPE=?,IMPORTANCE=? where CODE=?", name, tdesc, fcode,
				valid, orderid, ordertype, importance, code);
	}
}
