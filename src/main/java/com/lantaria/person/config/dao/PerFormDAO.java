/*
 * Reads report-form configuration and creates, alters or drops the database tables that hold form
 * data. Two list methods return each config row as a two-element Object array of id and name.
 * createOrAlterFormTable reads a BK_TB_CONFIG row for a table id. It then builds Oracle or MySQL
 * DDL, chosen through JGlobals, and writes one bk_tb_config_cell row for each x/y config pair.
 * Each query opens its own connection from getDatabase and closes it in a finally block, and the
 * existence checks all go through hasRows. Most failures are printed and turned into a false or
 * null return instead of being thrown.
 */
package com.lantaria.person.config.dao;

import com.galdario.util.AgentLogger;
import com.altedor.software.tool.JGlobals;
import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataBaseFactory;
import com.altedor.software.waf.database.DataField;
import com.altedor.software.waf.database.TableData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PerFormDAO {

	/**
	 * Returns every bk_show_template row as {tcode, tname}. An empty table gives an empty list,
	 * but a SQLException gives null.
	 */
	public List getFormDataUtil(){
		PreparedStatement st = null;
		ResultSet rs = null;
		List list =new ArrayList();
		Connection con = getDatabase().getConnection();
		try {
			String sql = "select t.tcode,t.tname from bk_show_template t ";
			st = con.prepareStatement(sql);
			rs = st.executeQuery();
			while (rs.next()) {
				String id=rs.getString(1);
				String name=rs.getString(2);
				Object[] o={id,name};
				list.add(o);
			}
			// The finally block still runs after this return, so the statement, result set and
			// connection are closed before the caller gets the list.
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (st != null) {
					st.close();
				}
				if (rs != null) {
					rs.close();
				}
				if (con != null) {
					con.close();
				}
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Works like getFormDataUtil but only for config rows of one report id, so the caller gets
	 * {TABLEID, TABLENAME} arrays in TABLEID order.
	 */
	public List getTbSubDataUtil(String rptid){
		PreparedStatement st = null;
		ResultSet rs = null;
		List list =new ArrayList();
		Connection con = getDatabase().getConnection();
		try {
			String sql = new StringBuilder(
					"select t.TABLEID,t.TABLENAME from BK_TB_CONFIG t ")
			.append(" where t.RPTID=?")
			.append(" order by t.TABLEID")
			.toString(); 
			st = con.prepareStatement(sql);
			st.setString(1, rptid);
			rs = st.executeQuery();
			while (rs.next()) {
				String id=rs.getString(1);
				String name=rs.getString(2);
				Object[] o={id,name};
				list.add(o);
			}
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (st != null) {
					st.close();
				}
				if (rs != null) {
					rs.close();
				}
				if (con != null) {
					con.close();
				}
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Returns false if the DDL fails or if anything throws, including the IllegalStateException
	 * from alterOrCreateCellTable.
	 */
	public boolean createOrAlterFormTable(String tableid){
		StringBuffer sb = new StringBuffer();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection con = getDatabase().getConnection();
		boolean result = true;
		try {
			sb.append(" SELECT  K_X,RPTID,XCONFIG,YCONFIG FROM BK_TB_CONFIG t");
			sb.append(" WHERE t.TABLEID = ?");
			stmt = con.prepareStatement(sb.toString());
			stmt.setString(1, tableid);
			rs = stmt.executeQuery();
			// If no config row matches, i stays 0 and the strings stay empty, so the J-column
			// loops add nothing. If several rows match, the last one read wins.
			int i=0;
			String rptid="";
			String xconfig="";
			String yconfig="";
			while(rs.next()){
				i=rs.getInt("K_X");
				rptid=rs.getString("RPTID");
				xconfig=rs.getString("XCONFIG");
				yconfig=rs.getString("YCONFIG");
			}	
			// The cell config is still written when the DDL fails; the result only records the
			// failure.
			if(!alterOrCreateDataTable(i,tableid)){
				result = false;
			}
			alterOrCreateCellTable(tableid,rptid,xconfig,yconfig);
		} catch (Exception e) {
			AgentLogger.error(e);
			e.printStackTrace();
			result = false;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
				if (con != null) {
					con.close();
				}
				con = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Returns false without running any DDL when isExist finds no match.
	 */
	public boolean deleteFormTable(String tableid){
		boolean exists = isExist(tableid);
		if(!exists) return false;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection con = getDatabase().getConnection();
		boolean result = true;
		try {
			StringBuffer sql = new StringBuffer();
			// A table name can't be bound as a statement parameter, so tableid goes into the SQL
			// text exactly as given.
			sql.append(new StringBuilder(" DROP TABLE ").append(tableid).append(" ").toString());
			stmt = con.prepareStatement(sql.toString());
			stmt.execute();
		} catch (Exception e) {
			AgentLogger.error(e);
			e.printStackTrace();
			result = false;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
				if (con != null) {
					con.close();
				}
				con = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;

	}

	/**
	 * Builds a single DDL statement. The columns are the fixed ROWSID, UNITID and DATADATE plus
	 * J1..Ji, where i is the K_X count. For example, a new Oracle table with i=2 gives "CREATE
	 * TABLE T ( ROWSID VARCHAR2(20), UNITID VARCHAR2(20), DATADATE DATE, J1 VARCHAR2(50), J2
	 * VARCHAR2(50))". The last J column closes the parenthesis.
	 */
	public boolean alterOrCreateDataTable(int i,String tableid){
		boolean exists = isExist(tableid);
		StringBuffer sql = new StringBuffer();
		if(!exists)
		{
			if(JGlobals.getInstance().isOracle()){
				sql.append(new StringBuilder(" CREATE TABLE ").append(tableid).append(" (").toString());
				sql.append(" ROWSID   VARCHAR2(20), ");
				sql.append(" UNITID   VARCHAR2(20), ");
				sql.append(" DATADATE DATE, ");
				for(int j=1;j<=i;j++){
					if(i==j)
					{
						sql.append(new StringBuilder(" J").append(j).append("   VARCHAR2(50)) ").toString());;
					}
					else
					{
						sql.append(new StringBuilder(" J").append(j).append("   VARCHAR2(50), ").toString());
					}
				}
			}
			if(JGlobals.getInstance().isMysql()){
				sql.append(new StringBuilder(" CREATE TABLE ").append(tableid).append(" (").toString());
				sql.append(" ROWSID   VARCHAR(20), ");
				sql.append(" UNITID   VARCHAR(20), ");
				sql.append(" DATADATE DATETIME, ");
				for(int j=1;j<=i;j++){
					if(i==j)
					{
						sql.append(new StringBuilder(" J").append(j).append("   VARCHAR(50)) ").toString());;
					}
					else
					{
						sql.append(new StringBuilder(" J").append(j).append("   VARCHAR(50), ").toString());
					}
				}
			}
		}else
		{
			if(JGlobals.getInstance().isOracle())
			{
				sql.append(new StringBuilder(" ALTER TABLE ").append(tableid).append(" MODIFY (").toString());
				sql.append(" ROWSID   VARCHAR2(20), ");
				sql.append(" UNITID   VARCHAR2(20), ");
				sql.append(" DATADATE DATE");
				StringBuffer added = new StringBuffer();
				// Existing J columns go into the MODIFY list and missing ones into a separate ADD
				// clause. With i=3 where only J1 and J2 exist, the text ends "... DATADATE DATE,
				// J1 VARCHAR2(50), J2 VARCHAR2(50))  ADD ( J3 VARCHAR2(50)) ".
				for(int j=1;j<=i;j++){
					String col = new StringBuilder(" J").append(j).append("   VARCHAR2(50)").toString();
					// user_tab_columns keeps unquoted names in upper case, so the table name is
					// upper-cased before the lookup.
					if(hasRows("select column_name from user_tab_columns where table_name=? and column_name=?", new String[]{tableid.toUpperCase(), "J"+j}))
					{
						sql.append(",").append(col);
					}
					else
					{
						// A comma is added only between added columns, so the ADD list never
						// starts with one.
						added.append(added.length()==0 ? "" : ",").append(col);
					}
				}
				sql.append(") ");
				if(added.length()>0)
				{
					sql.append(" ADD (").append(added.toString()).append(") ");
				}
			}
			if(JGlobals.getInstance().isMysql())
			{
				sql.append(new StringBuilder(" ALTER TABLE ").append(tableid).toString());
				sql.append(" MODIFY ROWSID   VARCHAR(20), ");
				sql.append(" MODIFY UNITID   VARCHAR(20), ");
				sql.append(" MODIFY DATADATE DATETIME");
				// Each column gets its own comma-separated clause. Columns found in
				// information_schema for the configured schema are MODIFY'd and the rest are
				// ADDed, so with J1 present and i=2 the text ends ", MODIFY J1   VARCHAR(50), ADD
				// J2   VARCHAR(50)". Columns numbered above i are left as they are.
				for(int j=1;j<=i;j++){
					String op = hasRows("select column_name from information_schema.columns where table_schema=? and table_name=? and column_name=?", new String[]{JGlobals.getInstance().getDatabasename(), tableid, "J"+j}) ? ", MODIFY J" : ", ADD J";
					sql.append(new StringBuilder(op).append(j).append("   VARCHAR(50)").toString());
				}
			}
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// Each hasRows check above has already opened and closed its own connection before this
		// one is opened.
		Connection con = getDatabase().getConnection();
		boolean result = true;
		try {
			stmt = con.prepareStatement(sql.toString());
			stmt.execute();
		} catch (Exception e) {
			AgentLogger.error(e);
			e.printStackTrace();
			result = false;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
				if (con != null) {
					con.close();
				}
				con = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	* Configs are lists of "id,name" entries separated by ';'; one cell is stored per row/column pair.
	*/
	public void alterOrCreateCellTable(String tableid,String rptid,String xconfig,String yconfig){
		// Every y entry is paired with every x entry. For example, yconfig "c1,Amount;c2,Rate"
		// with xconfig "r1,Cash" writes cells (r1,c1) and (r1,c2). Each pair is attempted even
		// after one fails, and only then is the exception thrown.
		String[] xs = xconfig.split(";");
		String[] ys = yconfig.split(";");
		boolean ok = true;
		for(int y=0;y<ys.length;y++){
			String[] yobj = ys[y].split(",");
			for(int x=0;x<xs.length;x++){
				String[] xobj = xs[x].split(",");
				if(!addOrUpdateCell(tableid,rptid,xobj,yobj)){
					ok = false;
				}
			}
		}
		// The exception is unchecked, so the catch(Exception) in createOrAlterFormTable turns it
		// into a false result.
		if(!ok){
			throw new IllegalStateException("cell config not saved: " + tableid);
		}
	}

	/**
	 * Looks up the cell with isExistCell and then updates or inserts it. Both paths set TYPE to
	 * "decimal" and set the other descriptive columns to null, so an update clears them. The
	 * insert is positional and relies on the table's column order: tableid, rptid, rowsid, colid,
	 * rowname, colname, then the rest.
	 */
	public boolean addOrUpdateCell(String tableid,String rptid,String[] xobj,String[] yobj){
		// Index 0 is the id and index 1 is the name. An entry with no comma throws
		// ArrayIndexOutOfBoundsException here, outside the try, so it propagates instead of
		// returning false.
		String rowid =new StringBuilder(xobj[0]).toString();
		String rowname=new StringBuilder(xobj[1]).toString();
		String colid=new StringBuilder(yobj[0]).toString();
		String colname=new StringBuilder(yobj[1]).toString();
		boolean result = true;
		boolean exists=isExistCell(tableid,rptid,rowid,colid);
		PreparedStatement ps = null;
		ResultSet rs = null;
		Connection con = getDatabase().getConnection();
		try {
			String sql="";
			if(exists){
				sql = "update bk_tb_config_cell "+
						" set rowname=?,colname=?,DESCRIPTION=?,TYPE=?,FLAG=?,MODEL=?,CLASSNAME=?,CLASSTEXT=? "+
						" where tableid=? and rptid=? and rowsid=? and colid=?";
				ps = con.prepareStatement(sql);
				ps.setString(1,rowname.toString());
				ps.setString(2,colname.toString());
				ps.setString(3,null);
				ps.setString(4,"decimal");
				ps.setString(5,null);
				ps.setString(6,null);
				ps.setString(7,null);
				ps.setString(8,null);
				ps.setString(9,tableid);
				ps.setString(10,rptid);
				ps.setString(11,rowid.toString());
				ps.setString(12,colid.toString());
				ps.executeUpdate();
			}else
			{
				sql = "insert into bk_tb_config_cell values(?,?,?,?,?,?,?,?,?,?,?,?)";
				ps = con.prepareStatement(sql);
				ps.setString(1,tableid);
				ps.setString(2,rptid);
				ps.setString(3,rowid.toString());
				ps.setString(4,colid.toString());
				ps.setString(5,rowname.toString());
				ps.setString(6,colname.toString());
				ps.setString(7,null);
				ps.setString(8,"decimal");
				ps.setString(9,null);
				ps.setString(10,null);
				ps.setString(11,null);
				ps.setString(12,null);
				ps.execute();
			}
		} catch (Exception e) {
			AgentLogger.error(e);
			e.printStackTrace();
			result = false;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (ps != null) {
					ps.close();
				}
				if (con != null) {
					con.close();
				}
				con = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/***
	* 判断数据库中是否存在该表
	* @param tablename
	* @return
	*/
	public boolean isExist(String tablename) {
		String sql = "";
		String param = tablename;
		// Both queries use LIKE, so "_" and "%" in the name act as wildcards. Oracle searches the
		// TAB view for the upper-cased name, and MySQL lists tables in the configured schema.
		if(JGlobals.getInstance().isOracle())
		{
			sql = "select tname from tab where tname LIKE ?";
			param = tablename.toUpperCase();
		}
		if(JGlobals.getInstance().isMysql())
		{
			String databasename = JGlobals.getInstance().getDatabasename();
			// SHOW TABLES FROM takes no bound parameter for the schema, so its name is placed in
			// the text and only the pattern is bound.
			sql = new StringBuilder("SHOW TABLES FROM ")
					.append(databasename+" ")
					.append("LIKE ?")
					.toString();
			param = tablename;
		}

		return hasRows(sql, new String[]{param});
	}

	/**
	 * Binds params in order as strings starting at index 1 and returns true if the query yields at
	 * least one row. A SQLException returns false, so a failed check looks the same as "not
	 * found".
	 */
	private boolean hasRows(String sql, String[] params) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		Connection con = getDatabase().getConnection();
		try {
			ps = con.prepareStatement(sql);
			for (int k = 0; k < params.length; k++) {
				ps.setString(k + 1, params[k]);
			}
			rs = ps.executeQuery();
			// rs.next() is evaluated before the finally block closes the result set.
			return rs.next();
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (ps != null) {
					ps.close();
				}
				if (con != null) {
					con.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	* 判断该单元格配置是否已存在
	* @param tableid
	* @param rptid
	* @param rowid
	* @param colid
	* @return
	*/
	public boolean isExistCell(String tableid,String rptid,String rowid,String colid) {
		// A cell is identified by (tableid, rptid, rowsid, colid), the same four columns the
		// update in addOrUpdateCell matches on.
		StringBuffer sql = new StringBuffer();
		sql.append("select * from bk_tb_config_cell t ");
		sql.append("where t.tableid=? ");
		sql.append("and t.rptid=? ");
		sql.append("and t.rowsid=? ");
		sql.append("and t.colid=? ");
		return hasRows(sql.toString(), new String[]{tableid, rptid, rowid, colid});
	}

	/**
	 * Builds a one-row TableData whose only field is idName=idValue, marked as the primary key,
	 * and returns whatever DataBaseFactory.delete reports.
	 */
	public boolean deleteData(String tableName, String idName, String idValue) {
		TableData td = new TableData(tableName);
		DBRow row = new DBRow();
		DataField df = new DataField();
		df.setFieldID(idName);
		df.setValue(idValue);
		df.setPrimaryKey(true);
		row.add(df);
		td.addRow(row);
		return getDatabase().delete(td);
	}

	/**
	 * Uses admin authorization. If an UnauthorizedException occurs it returns null, and callers
	 * that immediately call getConnection() on the result would then throw NullPointerException.
	 */
	public DataBaseFactory getDatabase(){
		try {
			return com.altedor.software.waf.database.DataBaseFactory
					.getInstance(DBAuthorizationFactory.getInstance()
							.createAdminAuthorization());
		} catch (UnauthorizedException e) {
			e.printStackTrace();
		}
		return null;
	}
}
