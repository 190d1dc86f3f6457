/*
 * Each save method has an existence check on the same key (CODE; CODE and FCODE; ID), and the save
 * methods insert without checking, so a caller that wants to skip duplicates must call the check
 * first. Each check counts matching rows and returns true when the count is above zero. Numeric
 * columns are passed through num, so blank text from a file is stored as NULL.
 */
package com.lantaria.impdatafile;

import com.spring.BaseDao;

/**
 * Writes the tables read from import files: creates the data table, and records it in
 * TARGET_MANAGE, its fields in TARGETMENT_MANAGE and the units in RS_UNMK.
 */
public class ImportDAO extends BaseDao {
	public boolean IsExitTable(String tablename) {
		// The match is on the schema of the current connection, and both sides are upper-cased, so
		// "t1" finds a table named "T1".
		return getJdbcTemplate().queryForInt(
				"select count(*) from information_schema.tables where table_schema=database() and upper(table_name)=upper(?)",
				tablename) > 0;
	}

	/** tbsql is the column list in brackets. */
	public void CreateTargetTable(String tablename, String tbsql) {
		// The name and tbsql are joined with no space, so tbsql must start with the bracket: "T1"
		// with "(A int)" runs "create table T1(A int)".
		getJdbcTemplate().execute("create table " + tablename + tbsql);
	}

	public boolean IsExitTargetMent(String code, String fcode) {
		return getJdbcTemplate().queryForInt("select count(*) from TARGETMENT_MANAGE where CODE=? and FCODE=?", code,
				fcode) > 0;
	}

	public void SaveTargetMentManage(String CODE, String FCODE, String NAME, String TYPE, String TDESC, String TAGLENGTH,
			String TAGPRECISION, String TAGSCALE, String ORDERID, String ISVALI, String FORMTYPE, String ABOUTCODE,
			String VTYPE, String FORMAT, String MINLENGTH, String MAXLENGTH, String ISEMPTY, String DEFAULTVALUE,
			String ISDISABLED, String ISREADONLY, String ISMULTIPLE, String GROUPID, String ISKEY, String ISORDER,
			String GRIDWIDTH) {
		// The 25 values bind in the order of the column list. The length, precision, scale, order
		// and width fields go through num.
		getJdbcTemplate().update("insert into TARGETMENT_MANAGE(CODE,FCODE,NAME,TYPE,TDESC,TAGLENGTH,TAGPRECISION,TAGSCALE,"
				+ "ORDERID,ISVALI,FORMTYPE,ABOUTCODE,VTYPE,FORMAT,MINLENGTH,MAXLENGTH,ISEMPTY,DEFAULTVALUE,ISDISABLED,"
				+ "ISREADONLY,ISMULTIPLE,GROUPID,ISKEY,ISORDER,GRIDWIDTH) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				CODE, FCODE, NAME, TYPE, TDESC, num(TAGLENGTH), num(TAGPRECISION), num(TAGSCALE), num(ORDERID), ISVALI,
				FORMTYPE, ABOUTCODE, VTYPE, FORMAT, num(MINLENGTH), num(MAXLENGTH), ISEMPTY, DEFAULTVALUE, ISDISABLED,
				ISREADONLY, ISMULTIPLE, GROUPID, ISKEY, ISORDER, num(GRIDWIDTH));
	}

	public boolean IsExitTarget(String code) {
		return getJdbcTemplate().queryForInt("select count(*) from TARGET_MANAGE where CODE=?", code) > 0;
	}

	public void SaveTargetManage(String CODE, String NAME, String TDESC, String TYPE, String ORDERID, String IMPORTANCE,
			String FCODE, String ISVALI, String COLSNUM, String ICONCLS) {
		// The COLSNUM argument is written to the column COLSUMN. TYPE, ORDERID, IMPORTANCE and
		// COLSNUM go through num.
		getJdbcTemplate().update("insert into TARGET_MANAGE(CODE,NAME,TDESC,TYPE,ORDERID,IMPORTANCE,FCODE,ISVALI,COLSUMN,ICONCLS)"
				+ " values(?,?,?,?,?,?,?,?,?,?)", CODE, NAME, TDESC, num(TYPE), num(ORDERID), num(IMPORTANCE), FCODE, ISVALI,
				num(COLSNUM), ICONCLS);
	}

	public boolean IsExitUnmkMent(String id) {
		return getJdbcTemplate().queryForInt("select count(*) from RS_UNMK where ID=?", id) > 0;
	}

	public void SaveUnmk(String ID, String SID, String NAME, String TYPE) {
		getJdbcTemplate().update("insert into RS_UNMK(ID,SID,NAME,TYPE) values(?,?,?,?)", ID, SID, NAME, TYPE);
	}

	/** The files give numbers as text, an empty one for none. */
	private static Object num(String s) {
		// " 12 " becomes "12", and "" or "  " becomes null. A non-blank value stays a string for
		// the database to convert.
		return s == null || s.trim().length() == 0 ? null : s.trim();
	}
}
