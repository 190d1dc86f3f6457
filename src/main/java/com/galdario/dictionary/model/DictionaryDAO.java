/*
 * Reads Dic_Manage rows into DicManage objects and runs direct SQL on dictionary data tables whose
 * names are passed in. Queries go through the shared BaseBO output call with bound values and
 * return DBRow collections, which toDicManages maps column by column. Table names are concatenated
 * into the SQL text, so callers must pass existing table codes. Writes and table changes go
 * through execute, which opens its own connection from BaseBO and closes it on each call.
 */
package com.galdario.dictionary.model;

import com.galdario.dictionary.pojo.DicManage;
import com.altedor.base.BaseBO;
import com.altedor.software.waf.database.DBRow;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * 字典表管理(Dic_Manage)及字典数据表的读写
 */
public class DictionaryDAO {

	/**
	 * These columns must match what toDicManages reads; a column added here is ignored until it is
	 * mapped there.
	 */
	private static final String DIC_COLS = "select tablecode,tablename,tabledesc,tabletype,isvali,fcode,fieldName,fieldId,fieldPid,root,isleaf,tableView,filter from Dic_Manage ";

	private BaseBO bo = new BaseBO();

	private List toDicManages(Collection coll) {
		List list = new ArrayList();
		// A null collection gives an empty list, so the list methods never return null.
		if (coll == null)
			return list;
		Iterator it = coll.iterator();
		while (it.hasNext()) {
			DBRow row = (DBRow) it.next();
			DicManage man = new DicManage(row.getStringValue("TABLECODE"));
			man.setTablename(row.getStringValue("TABLENAME"));
			man.setTabledesc(row.getStringValue("TABLEDESC"));
			String type = row.getStringValue("TABLETYPE");
			// An empty or missing TABLETYPE becomes null; any other non-numeric text throws
			// NumberFormatException.
			man.setTabletype(type == null || "".equals(type) ? null : Long.valueOf(type));
			man.setIsvali(row.getStringValue("ISVALI"));
			man.setFcode(row.getStringValue("FCODE"));
			man.setFieldName(row.getStringValue("FIELDNAME"));
			man.setFieldId(row.getStringValue("FIELDID"));
			man.setFieldPid(row.getStringValue("FIELDPID"));
			man.setRoot(row.getStringValue("ROOT"));
			man.setIsleaf(row.getStringValue("ISLEAF"));
			man.setTableView(row.getStringValue("TABLEVIEW"));
			man.setFilter(row.getStringValue("FILTER"));
			list.add(man);
		}
		return list;
	}

	/** 所有已启用的字典表(与字典加载的范围相同) */
	public List GetAllTable() {
		return toDicManages(bo.output(DIC_COLS + "where isleaf='true' and isvali='1' order by tablecode", new Object[] {}));
	}

	public DicManage GetTable(String tablecode) {
		List list = toDicManages(bo.output(DIC_COLS + "where tablecode=?", new Object[] { tablecode }));
		// Only the first row is used if several match, and no match returns null.
		return list.isEmpty() ? null : (DicManage) list.get(0);
	}

	public DicManage GetTableMsg(String tablecode) {
		return GetTable(tablecode);
	}

	/** 某一分组(SYSTEM / NORMAL)下的字典表 */
	public List getFromDic(String mainCode) {
		return toDicManages(bo.output(DIC_COLS + "where isleaf='true' and fcode=? order by tablecode", new Object[] { mainCode }));
	}

	/** 业务字典表按代码首字母分组 */
	public List getFromDicGroupbyPre() {
		List list = new ArrayList();
		// Returns the distinct first letters in sorted order, e.g. codes ABC, AXY and BQ give A
		// and B.
		Iterator it = bo.output("select distinct substr(tablecode,1,1) pre from Dic_Manage where isleaf='true' and fcode='NORMAL' order by pre", new Object[] {}).iterator();
		while (it.hasNext())
			list.add(((DBRow) it.next()).getStringValue("PRE"));
		return list;
	}

	public List getFromDicByPre(String mainCode, String pre) {
		// The prefix goes into a like pattern, so a pre containing % or _ widens the match, and a
		// null pre becomes "null%".
		return toDicManages(bo.output(DIC_COLS + "where isleaf='true' and fcode=? and tablecode like ? order by tablecode", new Object[] { mainCode, pre + "%" }));
	}

	public boolean DicIsExist(String table, String tablecode) {
		// True when the given table holds at least one row with that tablecode.
		return !bo.output("select tablecode from " + table + " where tablecode=?", new Object[] { tablecode }).isEmpty();
	}

	/** 字典是否被指标引用 */
	public boolean checkDicRelation(String tablecode) {
		return !bo.output("select code from targetment_manage where aboutcode=?", new Object[] { tablecode }).isEmpty();
	}

	/** code 的全部下级代码 */
	public List GetALLChlid(String tablecode, String code) {
		List list = new ArrayList();
		// Walks the tree depth first, adding each child before its own descendants in row order;
		// e.g. A with children B (which has child C) and D gives B, C, D.
		Iterator it = bo.output("select code from " + tablecode + " where fcode=?", new Object[] { code }).iterator();
		while (it.hasNext()) {
			String child = ((DBRow) it.next()).getStringValue("CODE");
			// Skips a row that names itself as its parent, which would otherwise recurse on itself
			// without end.
			if (child == null || child.equals(code))
				continue;
			list.add(child);
			list.addAll(GetALLChlid(tablecode, child));
		}
		return list;
	}

	public void RemoveDicChild(String tablecode, String code) throws SQLException {
		// Deletes only the row with that code; its children stay in place.
		execute("delete from " + tablecode + " where code=?", code);
	}

	/** 建立字典数据表：代码、名称、描述、父代码、生效标志、顺序 */
	public void CreateTable(String tablecode, String dbtype) throws SQLException {
		// CODE is the primary key, so the database rejects a second row with the same code.
		execute("create table " + tablecode + " (CODE varchar(50) not null primary key, NAME varchar(200), TDESC varchar(400),"
				+ " FCODE varchar(50), ISVALI int default 1, ORDERID int, ORDERTYPE varchar(50), IMPORTANCE varchar(50))", null);
	}

	public void RemovTable(String tablecode) throws SQLException {
		execute("drop table " + tablecode, null);
	}

	private void execute(String sql, String param) throws SQLException {
		Connection con = BaseBO.getDatabaseConn();
		try {
			// A null param runs sql as a plain Statement; otherwise param binds to the single ? as
			// a string.
			if (param == null) {
				Statement st = con.createStatement();
				st.executeUpdate(sql);
				st.close();
			} else {
				PreparedStatement ps = con.prepareStatement(sql);
				ps.setString(1, param);
				ps.executeUpdate();
				ps.close();
			}
		} finally {
			// Closed in finally, so the connection is released even when the statement throws.
			con.close();
		}
	}
}
