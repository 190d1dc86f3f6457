/*
 * Reads and writes target metadata in TARGET_MANAGE (one row per target, looked up by CODE) and
 * TARGETMENT_MANAGE (one row per field, looked up by CODE plus the owning target's FCODE). It also
 * runs the DDL that creates, alters and drops the tables that metadata describes. Most methods
 * open their own connection through getDatabase(), run one statement, map rows by column position
 * or name, and close the connection in finally. Table and column names spliced into SQL are first
 * checked with isIdentifier, while values are bound. Most failures are printed and become false,
 * null or a plain return; CreateTable rethrows, and SaveTagMent throws TargetException.
 */
package com.galdario.target.model;

import com.galdario.dbutil.UUID;
import com.galdario.passport.UserSession;
import com.galdario.target.pojo.TableColumn;
import com.galdario.target.pojo.TargetManage;
import com.galdario.target.pojo.TargetmentManage;
import com.galdario.target.pojo.TargetmentManageId;
import com.galdario.target.util.TargetException;
import com.galdario.udgrpm.util.PriUtil;
import com.altedor.software.tool.JGlobals;
import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataBaseFactory;
import com.altedor.software.waf.database.DataField;
import com.altedor.software.waf.database.FieldStructure;
import com.altedor.software.waf.database.TableData;
import com.altedor.software.waf.database.query.Query;
import com.altedor.util.WebParamUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * Holds no instance fields: each method works from its arguments and from resources it obtains
 * itself, so one instance can serve any number of calls.
 */
public class TargetDAO
{

	/**
	 * Only the methods that catch Exception rather than SQLException log their errors through this
	 * logger; the methods that catch SQLException just print the stack trace.
	 */
	private static Logger logger = Logger.getLogger("PSFRAME");

	/**
	 * Accepts a bare name or one dotted pair such as SCHEMA.TABLE. The first character is a letter
	 * or underscore, and later ones may also be digits, $ or #. For example TB_A1 and S1.TB_A1
	 * match, while 1TB, A.B.C, "A B" and anything holding a quote, semicolon or bracket do not.
	 * Letters are any Unicode letters, not only ASCII.
	 */
	private static final Pattern IDENTIFIER = Pattern
			.compile("[\\p{L}_][\\p{L}\\p{N}_$#]*(\\.[\\p{L}_][\\p{L}\\p{N}_$#]*)?");

	/**
	 * Gates every table or column name that is concatenated into SQL in this class. A null name
	 * returns false instead of throwing. The empty string fails because the pattern needs at least
	 * one character, and matches() requires the whole string to fit, not just a prefix.
	 */
	private static boolean isIdentifier(String name) {
		return name != null && IDENTIFIER.matcher(name).matches();
	}

	/**
	 * Builds a fresh factory from an admin authorization on each call. If authorization fails, the
	 * stack trace is printed and null comes back. Callers dereference the result at once with
	 * getConnection(), outside their try blocks, so that case ends in a NullPointerException in
	 * the caller.
	 */
	public DataBaseFactory getDatabase() {
		DataBaseFactory db;
		 try {
			db = DataBaseFactory.getInstance(DBAuthorizationFactory
					.getInstance().createAdminAuthorization());
			return db;
		} catch (UnauthorizedException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/*
	 * for ALL
	 */

	/**
     * 创建只含ID、SID列的表
     * 
     * @param tablename 表名
     * @param db 未使用
     * @exception Exception
     */
    public void CreateTable(String tablename,String db) throws Exception{
        String sql = "";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean option = false;
		// The connection is closed in finally. Errors are logged and then rethrown, so a caller
		// can tell whether the table was created.
		Connection con = getDatabase().getConnection();
		try {
			logger.info("\uff0d\uff0d\uff0dcreate table Star\uff0d\uff0d\uff0d");
			// The name is checked before it is spliced into the DDL. An invalid name is logged and
			// rethrown to the caller.
			if (!isIdentifier(tablename)) {
				throw new SQLException("Invalid table name: " + tablename);
			}
			// The two dialect checks are independent: Oracle gets VARCHAR2 and MySQL gets VARCHAR,
			// both with ID as the primary key. When neither flag is set, sql stays empty and is
			// handed to the driver as is, so whatever error the driver raises is logged and
			// rethrown.
			if(JGlobals.getInstance().isOracle()){
				sql = "CREATE TABLE "+tablename+" (ID VARCHAR2(64) NOT NULL,SID VARCHAR2(64),PRIMARY KEY (ID))";
			}
			if(JGlobals.getInstance().isMysql()){
				sql = "CREATE TABLE "+tablename+"(ID VARCHAR(64) NOT NULL,SID VARCHAR(64), PRIMARY KEY (ID))";
			}
			// DDL takes no bind parameters, so the statement is prepared from the finished string
			// and run once with execute().
			stmt = con.prepareStatement(sql);
			stmt.execute();
			logger.info("\uff0d\uff0d\uff0dCreate table " + tablename + " Sucess!\uff0d\uff0d\uff0d");
		} catch (Exception e) {
			logger.error(e);
			e.printStackTrace();
			throw e;
		} finally {
			// Errors while closing are printed and swallowed here, so they cannot replace the
			// exception that the catch block is rethrowing.
			try {
				if (stmt != null)
					stmt.close();
				if (con != null)
					con.close();
				con = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
    }
    
	/*
	 * for Oracle
	 */

	/**
	 * 验证该表是否存在
	 * 
	 * @return boolean
	 * @exception TargetException
	 *                有错误前抛出异常
	 */
	public boolean TableIsExit(String tablename) throws TargetException {
		PreparedStatement st = null;
		ResultSet rs = null;
		boolean option = false;
		Connection con = getDatabase().getConnection();
		try {
			// all_tables is an Oracle dictionary view, and TABLE_NAME is compared exactly. Oracle
			// stores unquoted names in upper case, so a lower-case argument finds nothing.
			String sql = "select count(1) from all_tables where TABLE_NAME =?";
			st = con.prepareStatement(sql);
			st.setString(1, tablename);
			rs = st.executeQuery();
			// count(1) returns exactly one row. Only a count of exactly 1 sets the flag. The view
			// lists tables across owners, so a name present in two schemas counts 2 and gives
			// false, the same answer as 0.
			while (rs.next()) {
				int counts = rs.getInt(1);
				if (counts == 1) {
					option = true;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (st != null)
					st.close();
				if (rs != null)
					rs.close();
				if (con != null)
					con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return option;
	}
	
	/**
	 * 验证该列是否存在
	 * 
	 * @return boolean
	 * @exception TargetException
	 *                有错误前抛出异常
	 *
	 */
	public boolean ColumnIsExit(String column,String tablename) throws TargetException {
		PreparedStatement st = null;
		ResultSet rs = null;
		boolean option = false;
		Connection con = getDatabase().getConnection();
		try {
			// Reads the cols dictionary view of the current user's columns and compares both names
			// exactly, so lower-case arguments miss upper-case Oracle names. The table name is
			// bound first, even though the method takes the column first.
			String sql = "select count(*) from cols where table_name=? and column_name=?";
			st = con.prepareStatement(sql);
			st.setString(1, tablename);
			st.setString(2, column);
			rs = st.executeQuery();
			while (rs.next()) {
				int counts = rs.getInt(1);
				// A single matching column gives 1. No match, or a query error, leaves the result
				// false.
				if (counts == 1) {
					option = true;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (st != null)
					st.close();
				if (rs != null)
					rs.close();
				if (con != null)
					con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return option;
	}
	
	/**
	 * 验证目标表的是否有数据
	 * 
	 * @return boolean
	 * @exception TargetException
	 *                有错误前抛出异常
	 *
	 */
	public boolean DataIsExit(String tablename) throws TargetException {
		PreparedStatement st = null;
		ResultSet rs = null;
		boolean option = false;
		Connection con = getDatabase().getConnection();
		try {
			// An invalid name raises SQLException inside the try. The catch below turns it into
			// false, the same answer as for an empty table.
			if (!isIdentifier(tablename)) {
				throw new SQLException("Invalid table name: " + tablename);
			}
			// rownum<=1 makes Oracle stop after one row, so the count is 0 or 1 however large the
			// table is. For example, a table of 10,000 rows yields 1 and returns true.
			String sql = "select count(*) from "+tablename+" where   rownum<=1 ";
			st = con.prepareStatement(sql);
			rs = st.executeQuery();
			while (rs.next()) {
				int counts = rs.getInt(1);
				if (counts == 1) {
					option = true;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (st != null)
					st.close();
				if (rs != null)
					rs.close();
				if (con != null)
					con.close();
				con = null;
				
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return option;
	}
	
	/**
	 * 判断目标库是否允许删除（TYPE=2或IMPORTANCE=1时不允许）
	 * */
	public boolean TargetDelPermission(String tablename) throws TargetException {
		PreparedStatement st = null;
		ResultSet rs = null;
		// Starts as allowed, and only a matching row flips it. A target with TYPE=2 or
		// IMPORTANCE=1 counts 1 and gives false. An unknown code counts 0 and stays true, and a
		// query error also leaves true.
		boolean option = true;
		Connection con = getDatabase().getConnection();
		try {
			String sql = "select count(*) from target_manage where CODE=? and (TYPE=2 or IMPORTANCE=1)";
			st = con.prepareStatement(sql);
			st.setString(1, tablename);
			rs = st.executeQuery();
			while (rs.next()) {
				int counts = rs.getInt(1);
				if (counts == 1) {
					option = false;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (st != null)
					st.close();
				if (rs != null)
					rs.close();
				if (con != null)
					con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return option;
	}
	

	public boolean ColumnDataIsExit(String tablename,String column) throws TargetException {
		PreparedStatement st = null;
		ResultSet rs = null;
		boolean option = false;
		Connection con = getDatabase().getConnection();
		try {
			// Both names are validated because both are spliced into the SQL. A bad one becomes a
			// SQLException and then false.
			if (!isIdentifier(tablename) || !isIdentifier(column)) {
				throw new SQLException("Invalid table or column name: " + tablename + "." + column);
			}
			String sql = "select count(*) from "+tablename+" where "+column+" is not null";
			st = con.prepareStatement(sql);
			rs = st.executeQuery();
			// Unlike the existence checks above, any count above zero counts. A column with 3
			// non-null values gives true; an all-null column or an empty table gives false.
			if(rs.next() && rs.getInt(1) > 0){
				option = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (st != null)
					st.close();
				if (rs != null)
					rs.close();
				if (con != null)
					con.close();
				con = null;
				
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return option;
	}
	

	public List GetUserTable() throws TargetException {
		PreparedStatement st = null;
		ResultSet rs = null;
		List list = new ArrayList();
		Connection con = getDatabase().getConnection();
		try {
			// The owner is a fixed bound value, not taken from the session or from the arguments.
			String sql = "select * from all_tables where owner=?";
			st = con.prepareStatement(sql);
			st.setString(1, "BEIKIPS");
			rs = st.executeQuery();
			while (rs.next()) {
				// Column 2 of Oracle's all_tables is TABLE_NAME (column 1 is OWNER). The list
				// therefore holds bare table names, in no order the query fixes.
				String tablename = rs.getString(2);
				list.add(tablename);
			}
		} catch (SQLException e) {
			// A failure returns null, while an owner with no tables gives an empty list; callers
			// must handle both.
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (st != null)
					st.close();
				if (rs != null)
					rs.close();
				if (con != null)
					con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	

	public List GetTableColumn(String tablename) throws TargetException {
		PreparedStatement st = null;
		ResultSet rs = null;
		List list = new ArrayList();
		Connection con = getDatabase().getConnection();
		try {
			// The name is spliced into the query, so it is validated first. A bad name ends as a
			// null result through the catch.
			if (!isIdentifier(tablename)) {
				throw new SQLException("Invalid table name: " + tablename);
			}
			// where 1=2 matches no row, so the query yields only result-set metadata, which is all
			// this method reads. It works for any table the connection can select from, on either
			// database.
			String sql = "select * from "+tablename+" where 1=2 ";
			st = con.prepareStatement(sql);
			rs = st.executeQuery();
			ResultSetMetaData rsmd = rs.getMetaData(); //获取结果集信息,列数,列名等
            int numberOfColumns = rsmd.getColumnCount(); 
            for(int i=1; i <= numberOfColumns; i++) {
            	TableColumn tab = new TableColumn();
                // Each entry stores the table name upper-cased, even if the caller passed lower
                // case.
                String table_name = tablename.toUpperCase();	
                String column_name = rsmd.getColumnName(i);
                String data_type = rsmd.getColumnTypeName(i);
                int data_precision = rsmd.getPrecision(i);
                int data_scale = rsmd.getScale(i);
                // data_length is derived as precision plus scale. A column the driver reports with
                // precision 10 and scale 2 gets data_length 12, and one reported as 50 and 0 gets
                // 50.
                int data_length = data_precision+ data_scale;
                tab.setTable_name(table_name);
                tab.setColumn_name(column_name);
                tab.setData_type(data_type);
                tab.setData_length(new Long(data_length));
                tab.setData_precision(new Long(data_precision));
                tab.setData_scale(new Long(data_scale));
                // Nullability and defaults are not read from the metadata. Every entry gets
                // nullable "Y" and an empty default, and column_id is the 1-based position in the
                // select list.
                tab.setNullable("Y");
                tab.setData_default("");
                tab.setColumn_id(new Long(i));
                list.add(tab);
            }
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (st != null)
					st.close();
				if (rs != null)
					rs.close();
				if (con != null)
					con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	

	public List GetTableColumn_BAK(String tablename) throws TargetException {
		PreparedStatement st = null;
		ResultSet rs = null;
		List list = new ArrayList();
		Connection con = getDatabase().getConnection();
		try {
			// Reads the cols dictionary view by column position rather than by name, so the
			// mapping depends on the view's column order. The table name is compared exactly.
			String sql = "select * from cols where table_name=? ";
			st = con.prepareStatement(sql);
			st.setString(1, tablename);
			rs = st.executeQuery();
			while (rs.next()) {
				TableColumn tab = new TableColumn();
				String table_name = rs.getString(1);
				String column_name = rs.getString(2);
				String data_type = rs.getString(3);
				String data_length = rs.getString(6);
				String data_precision = rs.getString(7);
				String data_scale = rs.getString(8);//小数点位数
				String nullable = rs.getString(9);
				String column_id = rs.getString(10);
				String data_default = rs.getString(12);
				
				tab.setTable_name(table_name);
				tab.setColumn_name(column_name);
				tab.setData_type(data_type);
				// Numeric columns that the view returns as null stay unset on the TableColumn
				// rather than becoming 0. A non-null value that is not a plain integer makes new
				// Long throw NumberFormatException, which the SQLException catch does not handle.
				if(data_length!=null){
					tab.setData_length(new Long(data_length));
				}
				if(data_precision!=null){
					tab.setData_precision(new Long(data_precision));
				}
				if(data_scale!=null){
					tab.setData_scale(new Long(data_scale));
				}
				if(column_id!=null){
					tab.setColumn_id(new Long(column_id));
				}
				tab.setNullable(nullable);
				tab.setData_default(data_default);
				list.add(tab);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (st != null)
					st.close();
				if (rs != null)
					rs.close();
				if (con != null)
					con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * 通过代码获取目标库信息
	 * 
	 * @param _code 代码
	 * @return Target 通过代码
	 * @exception TargetException
	 *                有错误前抛出异常
	 */
	public TargetManage GetTarget(String _code) throws TargetException {
	    return GetTarget_A(_code);
	}
	/**
	 * 通过代码获取目标库信息
	 * 
	 * @param _code 代码
	 * @return Target 通过代码
	 * @exception TargetException
	 *                有错误前抛出异常
	 */
	public TargetManage GetTarget_A(String _code) throws TargetException {
		PreparedStatement st = null;
		ResultSet rs = null;
		Connection con = getDatabase().getConnection();
		// Starts as null, so a code with no row returns null, and so does a query error; callers
		// cannot tell the two apart.
		TargetManage mana = null;
		try {
			String sql = "select * from TARGET_MANAGE where CODE=?";
			st = con.prepareStatement(sql);
			st.setString(1, _code);
			rs = st.executeQuery();
			// A new object is built for every row, so if several rows share the code, the last one
			// wins.
			while (rs.next()) {
				mana = new TargetManage();
				String code = rs.getString(1);
				String name = rs.getString(2);
				String tdesc = rs.getString(3);
				// getInt returns 0 for SQL NULL, so a missing type, order, importance, column
				// count, width or height becomes 0. Column 10 is skipped; width and height come
				// from columns 11 and 12.
				long type = rs.getInt(4);
				long orderid = rs.getInt(5);
				long importance = rs.getInt(6);
				String fcode = rs.getString(7);
				String isvali = rs.getString(8);
				int colsumn = rs.getInt(9);
				int width = rs.getInt(11);
				int height = rs.getInt(12);
				mana.setCode(code);
				mana.setName(name);
				mana.setTdesc(tdesc);
				mana.setType(type);
				mana.setOrderid(orderid);
				mana.setImportance(importance);
				mana.setFcode(fcode);
				mana.setIsvali(isvali);
				mana.setColsumn(colsumn);
				mana.setWidth(width);
				mana.setHeight(height);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (st != null)
					st.close();
				if (rs != null)
					rs.close();
				if (con != null)
					con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return mana;
	}
	
	
	public List LoadIndexFileds(String targetcode){
		PreparedStatement st = null;
		ResultSet rs = null;
		List list = new ArrayList();
		Connection con = getDatabase().getConnection();
		try {
			//搜索字段
			String sql = "select * from TARGETMENT_MANAGE where fcode=?  and isvali=? and is_search=? and formtype!='HIDDEN' and IS_SEARCH=1 order by ISVALI desc,orderid asc";
			// Only fields with isvali 'true' and is_search "1" are returned, and the search flag
			// is also tested as the literal IS_SEARCH=1. The formtype must not be HIDDEN, and a
			// NULL FORMTYPE also fails the != test under SQL's three-valued logic, so such fields
			// are left out. Since every row has isvali 'true', the ISVALI sort is a tie and
			// orderid decides the order.
			st = con.prepareStatement(sql);
			st.setString(1, targetcode);
			st.setString(2, "true");
			st.setString(3, "1");
			rs = st.executeQuery();
			while (rs.next()) {
				TargetmentManage mana = new TargetmentManage();
				TargetmentManageId manaid = new TargetmentManageId();
				String code = rs.getString(1);
				String fcode = rs.getString(2);
				String name = rs.getString(3);
				String type = rs.getString(4);
				String tdesc = rs.getString(5);
				long taglength = rs.getInt(6);
				long tagprecision = rs.getInt(7);
				long tagscale = rs.getInt(8);
				long orderid = rs.getInt(9);
				String isvali = rs.getString(10);
				String formtype = rs.getString(11);
				String aboutcode = rs.getString(12);
				String vtype = rs.getString(13);
				String format = rs.getString(14);
				long minlength = rs.getInt(15);
				long maxlength = rs.getInt(16);
				String isempty = rs.getString(17);
				String defaultvalue = rs.getString(18);
				String isdisabled = rs.getString(19);
				String isreadonly = rs.getString(20);
				String ismultiple = rs.getString(21);
				String groupid = rs.getString(22);
				String iskey = rs.getString(23);
				String isorder = rs.getString(24);
				long gridwidth = rs.getInt(25);
				// Columns 26 to 29 are skipped. Columns 30 to 32 are copied into rege, regexText
				// and dataUrl.
				String rege=rs.getString(30);
				String regexText = rs.getString(31);
				String dataUrl=rs.getString(32);
				
				manaid.setCode(code);
				manaid.setFcode(fcode);
				mana.setId(manaid);
				mana.setName(name);
				mana.setType(type);
				mana.setTdesc(tdesc);
				mana.setTaglength(taglength);
				mana.setTagprecision(tagprecision);
				mana.setTagscale(tagscale);
				mana.setOrderid(orderid);
				mana.setIsvali(isvali);
				mana.setFormtype(formtype);
				mana.setAboutcode(aboutcode);
				mana.setVtype(vtype);
				mana.setFormat(format);
				mana.setMinlength(minlength);
				mana.setMaxlength(maxlength);
				mana.setIsempty(isempty);
				mana.setDefaultvalue(defaultvalue);
				mana.setIsdisabled(isdisabled);
				mana.setIsreadonly(isreadonly);
				mana.setIsmultiple(ismultiple);
				mana.setGroupid(groupid);
				mana.setIskey(iskey);
				// A null isorder becomes "false", and grid widths below 80 are raised to 80: a
				// stored 0 or 50 gives 80, while 120 stays 120. The other string fields are copied
				// as read, nulls included.
				mana.setIsorder(isorder==null?"false":isorder);
				mana.setGridwidth(gridwidth<80?80:gridwidth);
				mana.setRege(rege);
				mana.setRegexText(regexText);
				mana.setDataUrl(dataUrl);
				
				
				list.add(mana);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			// Returns null on a query error and an empty list when no field matches.
			return null;
		} finally {
			try {
				if (st != null)
					st.close();
				if (rs != null)
					rs.close();
				if (con != null)
					con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * 获取所有目标库信息
	 * 
	 * @return List
	 * @exception TargetException
	 *                有错误前抛出异常
	 */
	public List GetAllTarget() throws TargetException {
		PreparedStatement st = null;
		ResultSet rs = null;
		List list = new ArrayList();
		Connection con = getDatabase().getConnection();
		try {
			// Sorted by orderid, descending. Only the first eight columns are mapped, so colsumn,
			// width and height are not set here, unlike in GetTarget_A.
			String sql = "select * from TARGET_MANAGE order by orderid desc";
			st = con.prepareStatement(sql);
			rs = st.executeQuery();
			while (rs.next()) {
				TargetManage mana = new TargetManage();
				String code = rs.getString(1);
				String name = rs.getString(2);
				String tdesc = rs.getString(3);
				long type = rs.getInt(4);
				long orderid = rs.getInt(5);
				long importance = rs.getInt(6);
				String fcode = rs.getString(7);
				String isvali = rs.getString(8);
				mana.setCode(code);
				mana.setName(name);
				mana.setTdesc(tdesc);
				mana.setType(type);
				mana.setOrderid(orderid);
				mana.setImportance(importance);
				mana.setFcode(fcode);
				mana.setIsvali(isvali);
				list.add(mana);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (st != null)
					st.close();
				if (rs != null)
					rs.close();
				if (con != null)
					con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * 根据条件获取目标库信息(指标名)
	 * 
	 * @param tagid 指定指标名
	 * @return Target
	 * @exception TargetException
	 *                有错误前抛出异常
	 */

	public TargetManage TagFindByCode(String tagid) throws TargetException {
		PreparedStatement st = null;
		ResultSet rs = null;
		// The result object exists before the query, so an unknown code returns an empty
		// TargetManage rather than null; null only comes from a query error. GetTarget_A, by
		// contrast, returns null in both cases.
		TargetManage mana = new TargetManage();
		Connection con = getDatabase().getConnection();
		try {
			String sql = "select * from TARGET_MANAGE where code=? ";
			st = con.prepareStatement(sql);
			st.setString(1, tagid);
			rs = st.executeQuery();
			// Every row overwrites the same object, so duplicate codes leave the last row's
			// values.
			while (rs.next()) {
				String code = rs.getString(1);
				String name = rs.getString(2);
				String tdesc = rs.getString(3);
				long type = rs.getInt(4);
				long orderid = rs.getInt(5);
				long importance = rs.getInt(6);
				String fcode = rs.getString(7);
				String isvali = rs.getString(8);
				mana.setCode(code);
				mana.setName(name);
				mana.setTdesc(tdesc);
				mana.setType(type);
				mana.setOrderid(orderid);
				mana.setImportance(importance);
				mana.setFcode(fcode);
				mana.setIsvali(isvali);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (st != null)
					st.close();
				if (rs != null)
					rs.close();
				if (con != null)
					con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return mana;
	}

	/**
	 * 根据条件获取目标库信息(指标名)
	 * 
	 * @param FCode 指定指标名
	 * @return TargetList
	 * @exception TargetException
	 *                有错误前抛出异常
	 */

	public List TagFindByFCode(String FCode) throws TargetException {
		List list = new ArrayList();
		PreparedStatement st = null;
		ResultSet rs = null;
		Connection con = getDatabase().getConnection();
		try {
			// Lists the targets whose fcode is the given code and whose isvali is exactly 'true',
			// ordered by code.
			String sql = "select * from TARGET_MANAGE where fcode=? and isvali=? order by code ASC";
			st = con.prepareStatement(sql);
			st.setString(1, FCode);
			st.setString(2, "true");
			rs = st.executeQuery();
			while (rs.next()) {
				TargetManage mana = new TargetManage();
				String code = rs.getString(1);
				String name = rs.getString(2);
				String tdesc = rs.getString(3);
				long type = rs.getInt(4);
				long orderid = rs.getInt(5);
				long importance = rs.getInt(6);
				String fcode = rs.getString(7);
				String isvali = rs.getString(8);
				mana.setCode(code);
				mana.setName(name);
				mana.setTdesc(tdesc);
				mana.setType(type);
				mana.setOrderid(orderid);
				mana.setImportance(importance);
				mana.setFcode(fcode);
				mana.setIsvali(isvali);
				list.add(mana);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (st != null)
					st.close();
				if (rs != null)
					rs.close();
				if (con != null)
					con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	
	/**
	 * Runs the same query and mapping as TagFindByFCode but without the isvali filter, so rows
	 * with any isvali value appear as well.
	 */
	public List TagFindByFCodeH(String FCode) throws TargetException {
		List list = new ArrayList();
		PreparedStatement st = null;
		ResultSet rs = null;
		Connection con = getDatabase().getConnection();
		try {
			String sql = "select * from TARGET_MANAGE where fcode=? order by code ASC";
			st = con.prepareStatement(sql);
			st.setString(1, FCode);
			rs = st.executeQuery();
			while (rs.next()) {
				TargetManage mana = new TargetManage();
				String code = rs.getString(1);
				String name = rs.getString(2);
				String tdesc = rs.getString(3);
				long type = rs.getInt(4);
				long orderid = rs.getInt(5);
				long importance = rs.getInt(6);
				String fcode = rs.getString(7);
				String isvali = rs.getString(8);
				mana.setCode(code);
				mana.setName(name);
				mana.setTdesc(tdesc);
				mana.setType(type);
				mana.setOrderid(orderid);
				mana.setImportance(importance);
				mana.setFcode(fcode);
				mana.setIsvali(isvali);
				list.add(mana);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (st != null)
					st.close();
				if (rs != null)
					rs.close();
				if (con != null)
					con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * 根据条件获取目标库信息(指标类型)
	 * 
	 * @param tagtype 指定指标类型
	 * @return List
	 * @exception TargetException
	 *                有错误前抛出异常
	 */
	public List TagFindByType(String tagtype) throws TargetException {
		PreparedStatement st = null;
		ResultSet rs = null;
		Connection con = getDatabase().getConnection();
		List list = new ArrayList();
		try {
			// The type is bound as a string, and no order by is given, so the row order is left to
			// the database.
			String sql = "select * from TARGET_MANAGE where type=? ";
			st = con.prepareStatement(sql);
			st.setString(1, tagtype);
			rs = st.executeQuery();
			while (rs.next()) {
				TargetManage mana = new TargetManage();
				String code = rs.getString(1);
				String name = rs.getString(2);
				String tdesc = rs.getString(3);
				long type = rs.getInt(4);
				long orderid = rs.getInt(5);
				long importance = rs.getInt(6);
				String fcode = rs.getString(7);
				String isvali = rs.getString(8);
				mana.setCode(code);
				mana.setName(name);
				mana.setTdesc(tdesc);
				mana.setType(type);
				mana.setOrderid(orderid);
				mana.setImportance(importance);
				mana.setFcode(fcode);
				mana.setIsvali(isvali);
				list.add(mana);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (st != null)
					st.close();
				if (rs != null)
					rs.close();
				if (con != null)
					con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		return list;
	}

	/**
	 * Answers whether any table name matches, using the dictionary of whichever database JGlobals
	 * reports.
	 */
	public boolean isExist(String datatableName) {
		// 确定表是否存在
		String sql = "";
		// With neither database flag set, sql stays empty and no parameter is bound.
		String[] params = new String[0];
		if(JGlobals.getInstance().isOracle()){
			// Oracle's tab view lists the current user's objects by upper-case name, so the
			// argument is upper-cased first. The match uses LIKE, so _ and % in the name act as
			// wildcards: TB_A also matches a table named TBXA.
			sql = "select tname from tab where tname LIKE ?";
			params = new String[] { datatableName.toUpperCase() };
		}
		if(JGlobals.getInstance().isMysql()){
			String databasename = JGlobals.getInstance().getDatabasename();
			// On MySQL the schema comes from the configured database name, and the table name is
			// passed unchanged.
			sql = "select table_name from information_schema.tables where table_schema=? and table_name LIKE ?";
			params = new String[] { databasename, datatableName };
		}
		boolean exists = false;
		PreparedStatement st = null;
		ResultSet rs = null;
		Connection con = getDatabase().getConnection();
		try {
			st = con.prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				st.setString(i + 1, params[i]);
			}
			rs = st.executeQuery();
			// Any returned row counts as existing. A query error leaves the result false.
			exists = rs.next();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (st != null)
					st.close();
				if (rs != null)
					rs.close();
				if (con != null)
					con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return exists;
	}

	public boolean deleteDataTable(String datatableName) {
		// An invalid name returns false before any database work.
		if (!isIdentifier(datatableName)) {
			return false;
		}
		String sqlDropTable = "DROP TABLE " + datatableName;
		// The DROP runs through the factory's Query path with no parameters, and its boolean
		// result is returned as is. The TARGET_MANAGE and TARGETMENT_MANAGE rows for the table are
		// not touched here.
		Query query = new Query(sqlDropTable, null);
		return getDatabase().executeQuery(query);
	}

	/**
	 * 验证该目标库是否存在
	 * 
	 * @param tagcode 指定指标名称
	 * @return boolean
	 * @exception TargetException
	 *                有错误前抛出异常
	 */
	public boolean TagIsExit(String tagcode) throws TargetException {
		PreparedStatement st = null;
		ResultSet rs = null;
		boolean option = false;
		Connection con = getDatabase().getConnection();
		try {
			// Any row with this code makes the answer true. Zero rows, or a query error, give
			// false.
			String sql = "select * from TARGET_MANAGE where code=? ";
			st = con.prepareStatement(sql);
			st.setString(1, tagcode);
			rs = st.executeQuery();
			while (rs.next()) {
				option = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (st != null)
					st.close();
				if (rs != null)
					rs.close();
				if (con != null)
					con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return option;
	}

	/**
	 * 保存目标库信息
	 * 
	 * @param code 目标库代码
	 * @param name 目标库名称
	 * @param tdesc 描述
	 * @param type 目标库分类
	 * @param orderid 目标库排序
	 * @param importance 目标库状态
	 * @param fcode 父目标code
	 * @param isvali 是否有效
	 * @exception TargetException
	 */
	public void SaveTag(String code, String name, String tdesc, Long type,
			Long orderid, Long importance, String fcode, String isvali)
			throws TargetException {
		String sql = "";
		PreparedStatement ps = null;
		Connection con = getDatabase().getConnection();
		try {
			// With autocommit on, the insert is committed as soon as execute returns; nothing here
			// calls commit.
			con.setAutoCommit(true);
			// The insert binds 8 values by position into the first 8 columns of TARGET_MANAGE,
			// named in their order. Passing a null Long for type, orderid or importance
			// throws NullPointerException on unboxing; it is caught and only logged.
			sql = "insert into TARGET_MANAGE(CODE,NAME,TDESC,TYPE,ORDERID,IMPORTANCE,FCODE,ISVALI) values(?,?,?,?,?,?,?,?)";
			ps = con.prepareStatement(sql);
			ps.setString(1, code);
			ps.setString(2, name);
			ps.setString(3, tdesc);
			ps.setLong(4, type);
			ps.setLong(5, orderid);
			ps.setLong(6, importance);
			ps.setString(7, fcode);
			ps.setString(8, isvali);
			ps.execute();
		} catch (Exception e) {
			logger.error(e);
			e.printStackTrace();
			return;
		} finally {
			try {
				if (ps != null)
					ps.close();
				if (con != null)
					con.close();
				con = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * 更新目标库信息
	 * 
	 * @param code 目标库代码
	 * @param name 目标库名称
	 * @param tdesc 描述
	 * @param type 目标库分类
	 * @param orderid 目标库排序
	 * @param importance 目标库状态
	 * @param fcode 父目标code
	 * @param isvali 是否有效
	 * @exception TargetException
	 *                有错误前抛出异常
	 */
	public void UpdateTag(String code, String name, String tdesc, Long type,
			Long orderid, Long importance, String fcode, String isvali)
			throws TargetException {
		String sql = "";
		PreparedStatement ps = null;
		Connection con = getDatabase().getConnection();
		try {
			con.setAutoCommit(true);
			// The bind order differs from the column order: the seven new values take positions 1
			// to 7, and the code for the WHERE clause takes 8. A code with no row updates nothing
			// and raises no error.
			sql = "update TARGET_MANAGE set name=?,tdesc=?,type=?,orderid=?,importance=?,fcode=?,isvali=? where code=?";
			ps = con.prepareStatement(sql);
			ps.setString(1, name);
			ps.setString(2, tdesc);
			// A null type, orderid or importance throws NullPointerException while unboxing. The
			// catch of Exception logs it and returns without updating.
			ps.setLong(3, type);
			ps.setLong(4, orderid);
			ps.setLong(5, importance);
			ps.setString(6, fcode);
			ps.setString(7, isvali);
			ps.setString(8, code);
			ps.execute();
		} catch (Exception e) {
			logger.error(e);
			e.printStackTrace();
			return;
		} finally {
			try {
				if (ps != null)
					ps.close();
				if (con != null)
					con.close();
				con = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * 删除目标库信息
	 * 
	 * @param code 目标库代码
	 * @exception TargetException
	 *                有错误前抛出异常
	 */
	public void RemoveTag(String code) throws TargetException {
		String sql = "";
		PreparedStatement ps = null;
		Connection con = getDatabase().getConnection();
		try {
			con.setAutoCommit(true);
			// Only the TARGET_MANAGE row is deleted. The target's fields in TARGETMENT_MANAGE
			// (RemoveTagMents) and its physical table (deleteDataTable) are left for separate
			// calls.
			sql = "delete from TARGET_MANAGE where code=?";
			ps = con.prepareStatement(sql);
			ps.setString(1, code);
			ps.execute();
		} catch (Exception e) {
			logger.error(e);
			e.printStackTrace();
			return;
		} finally {
			try {
				if (ps != null)
					ps.close();
				if (con != null)
					con.close();
				con = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/*
	 * for Star
	 */

	
	public List GetKeys(String targetcode) throws TargetException {
		return GetKeys_A(targetcode) ;
	}

	public List GetKeys_A(String targetcode) throws TargetException {
		PreparedStatement st = null;
		ResultSet rs = null;
		List list = new ArrayList();
		Connection con = getDatabase().getConnection();
		try {
			// Key fields are those whose ISKEY is exactly 'KEY', which matches isKey below. No
			// isvali filter applies. Sorting ISVALI descending puts 'true' ahead of 'false', since
			// t sorts after f, and orderid orders the fields within each group.
			String sql = "select * from TARGETMENT_MANAGE where fcode=? and ISKEY='KEY' order by ISVALI desc,orderid asc";
			st = con.prepareStatement(sql);
			st.setString(1, targetcode);
			rs = st.executeQuery();
			while (rs.next()) {
				// Only the field code (column 1) is collected, in the query's order.
				String code = rs.getString(1);
				list.add(code);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (st != null)
					st.close();
				if (rs != null)
					rs.close();
				if (con != null)
					con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	public List GetDefaultSort(String targetcode) throws TargetException {
		PreparedStatement st = null;
		ResultSet rs = null;
		List list = new ArrayList();
		Connection con = getDatabase().getConnection();
		try {
			// Collects the codes of valid fields flagged ISORDER 'true', in orderid order. The
			// ISVALI sort key is constant here because the filter fixes it.
			String sql = "select * from TARGETMENT_MANAGE where fcode=? and ISORDER='true'  and isvali='true' order by ISVALI desc,orderid asc";
			st = con.prepareStatement(sql);
			st.setString(1, targetcode);
			rs = st.executeQuery();
			while (rs.next()) {
				String code = rs.getString(1);
				list.add(code);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (st != null)
					st.close();
				if (rs != null)
					rs.close();
				if (con != null)
					con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	public DBRow GetKeysForLoad(String targetcode) throws TargetException {
		PreparedStatement st = null;
		ResultSet rs = null;
		DBRow row = new DBRow();
		Connection con = getDatabase().getConnection();
		try {
			// Uses the same selection as GetKeys_A, but each key becomes a DataField marked as a
			// primary key, holding its code and type and no value. The fields are read by column
			// name rather than position.
			String sql = "select * from TARGETMENT_MANAGE where fcode=? and ISKEY='KEY' order by ISVALI desc,orderid asc";
			st = con.prepareStatement(sql);
			st.setString(1, targetcode);
			rs = st.executeQuery();
			while (rs.next()) {
				String code = rs.getString("CODE");
				String type = rs.getString("TYPE");
				DataField df = new DataField();
				df.setPrimaryKey(true);
				df.setFieldID(code);
				df.setType(type);
				row.add(df);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (st != null)
					st.close();
				if (rs != null)
					rs.close();
				if (con != null)
					con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return row;
	}
	
	/**
	 * Copies rows of the table named by the tabCode request parameter into the fixed TB_TRM_DOC
	 * table. keyvalue must be a JSON array of objects, one per row to copy, each holding a value
	 * for every key column of tabCode.
	 */
	public void createDoc(HttpServletRequest request) throws TargetException,
			SQLException {
		String targetcode = "TB_TRM_DOC";// 基本信息表代码
		// 初始化数据
		String keyvalue = WebParamUtil.getChParameter(request, "keyvalue");
		String tableID = request.getParameter("tabCode");
		JSONArray json = JSONArray.fromObject(keyvalue);
		// Key columns come from TARGETMENT_MANAGE (ISKEY 'KEY'), so the JSON objects are read by
		// those field codes.
		List keylist = GetKeys(tableID);
		boolean rok = false;
		new TableData(tableID);
		for (int k = 0; k < json.size(); k++) {
			// 根据行键查询数据
			DBRow row = new DBRow();
			for (int i = 0; i < keylist.size(); i++) {
				String pkey = (String) keylist.get(i);
				DataField df = new DataField();
				df.setFieldID(pkey);
				df.setPrimaryKey(true);
				// The key value is read from the k-th JSON object under the key's code and turned
				// into a string. An object without that key yields null, and toString then throws
				// NullPointerException. For keyvalue [{"CODE":"A1"},{"CODE":"B2"}] and key list
				// [CODE], two lookups run, one for A1 and one for B2.
				df.setValue(((JSONObject) json.get(k)).get(pkey).toString());
				row.add(df);
			}
			// The source row is fetched through the factory using only these key fields.
			// getByIdentify returns null when nothing matches, and the later getStringValue call
			// then fails.
			row = getByIdentify(tableID, row);

			// 为基本信息表创建行数据
			DBRow targetrow = getDBRow(targetcode);
			for (int j = 0; j < targetrow.size(); j++) {
				DataField df = (DataField) targetrow.get(j);
				// Fields are matched by field ID. Every non-ID field takes the source row's string
				// value when that value is not null, and otherwise keeps what getDBRow gave it. ID
				// always gets a new random UUID, so repeating the call inserts new rows rather
				// than replacing old ones.
				if (!df.getFieldID().equals("ID")) {
					Object value = row.getStringValue(df.getFieldID());

					if (value != null) {
						df.setValue(value);
					}
				} else {
					df.setValue(UUID.randomUUID().toString());
				}
			}
			TableData targettd = new TableData(targetcode);
			targettd.addRow(targetrow);
			// Each element is saved on its own, so when a later element fails, the earlier ones
			// have already been passed to save.
			getDatabase().save(targettd);
		}
	}

	public Hashtable GetAllUpdate(String targetcode) throws TargetException {
		PreparedStatement st = null;
		ResultSet rs = null;
		Hashtable h = new Hashtable();
		Connection con = getDatabase().getConnection();
		try {
			// Maps each valid field's code to its type for one target. A repeated code keeps the
			// last row's type.
			String sql = "select * from TARGETMENT_MANAGE where fcode=? and isvali=? order by ISVALI desc,orderid asc";
			st = con.prepareStatement(sql);
			st.setString(1, targetcode);
			st.setString(2, "true");
			rs = st.executeQuery();
			while (rs.next()) {
				String code = rs.getString("code");
				String type = rs.getString("type");
				// Hashtable rejects null, so a row with a null CODE or TYPE throws
				// NullPointerException, which the SQLException catch does not handle.
				h.put(code, type);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (st != null)
					st.close();
				if (rs != null)
					rs.close();
				if (con != null)
					con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return h;
	}
	
	/**
	 * Returns the valid fields. An is_report of "1" keeps only those whose isreport is "1"; any
	 * other value adds no filter.
	 */
	public List GetAllTargetMentReport(String targetcode,String is_report) throws TargetException {
		return GetAllTargetMent_A(targetcode,null,is_report) ;
	}

	/**
	 * Returns all valid fields of the target, without search or report filters.
	 */
	public List GetAllTargetMent(String targetcode) throws TargetException {
		return GetAllTargetMent_A(targetcode,null,null) ;
	}
	
	/**
	 * Applies the logged-in user's rights to the target's fields by changing each TargetmentManage
	 * in place. Fields are hidden by setting formtype to HIDDEN, never removed, so the returned
	 * list keeps the size and order of the query result.
	 */
	public List GetAllTargetMentPermission(String targetcode,HttpServletRequest request) throws TargetException {
		// isreport comes from the request; only "1" narrows the list to report fields.
		String isreport = request.getParameter("isreport");
		List tempList = GetAllTargetMent_A(targetcode,null,isreport) ;
		UserSession USession = UserSession.getUserSession(request);
		
		//控制：表单设置（查看|编辑 | 。。。）
		for(Iterator it = tempList.iterator();it.hasNext();){
			TargetmentManage tm = (TargetmentManage)it.next();
			TargetmentManageId tId = tm.getId();
			String fcode = tId.getFcode();
			// Fields whose table is not under PriUtil's control keep their stored settings.
			if( !PriUtil.getInstance().isPriControl(fcode)){
				continue ;
			}
			// The table-level read right is checked on resource INDEX_PRI_TreeConfig with the
			// table code. Without it, every field of that table is hidden.
			boolean tabRead = USession.getLoginUser().getResPermission("INDEX_PRI_TreeConfig","IREAD", fcode);
			USession.getLoginUser().getResPermission("INDEX_PRI_TreeConfig","IADD", fcode);
			USession.getLoginUser().getResPermission("INDEX_PRI_TreeConfig","IDEL", fcode);
			USession.getLoginUser().getResPermission("INDEX_PRI_TreeConfig","IMODIFY", fcode);
			if( !tabRead){
				tm.setFormtype("HIDDEN");
				continue ;
			}
	
			//跳过隐藏字段及ID、SID列
			if("HIDDEN".equalsIgnoreCase(tm.getFormtype())||"ID".equalsIgnoreCase(tId.getCode())||"SID".equalsIgnoreCase(tId.getCode())){
				continue ;
			}
			
			//判断是否是计算字段
			boolean bCal = tm.isCal();
	
			//判断：是否存在权限控制（显示/隐藏/只读）
			if( !bCal ){
				// Calculated fields skip the field-level check and keep their stored form type and
				// read-only flag.
				boolean _hasreadpri = false ;
				boolean _hasmodifypri = false ;
				boolean _hasaddpri = false ;
				
				// Field-level rights use the resource id fcode + "_" + code, so field AMT of table
				// TB_X is checked as TB_X_AMT. If the user has no read, modify or add right, the
				// field is hidden.
				_hasreadpri = USession.getLoginUser().getResPermission("INDEX_PRI_TreeConfig","IREAD", tId.getFcode()+"_"+tId.getCode());
				_hasmodifypri = USession.getLoginUser().getResPermission("INDEX_PRI_TreeConfig","IMODIFY", tId.getFcode()+"_"+tId.getCode());
				_hasaddpri = USession.getLoginUser().getResPermission("INDEX_PRI_TreeConfig","IADD", tId.getFcode()+"_"+tId.getCode());
				if (!_hasreadpri && !_hasmodifypri && !_hasaddpri){
					tm.setFormtype("HIDDEN");
					continue ;
				}
				// Read-only is set only when the user may read but may neither modify nor add:
				// read alone gives "true", and read plus modify or add gives "false". The flag
				// goes to isPriReadonly and leaves the stored isreadonly unchanged.
				String _isreadonly = (_hasmodifypri || _hasaddpri)?"false":"true";
				tm.setIsPriReadonly(_isreadonly);
			}
		}
		return tempList ;
		
	}
	
	/**
	 * Returns the valid fields, filtered on is_search when it is non-null.
	 */
	public List GetAllTargetMent(String targetcode,String is_search) throws TargetException {
		return GetAllTargetMent_A(targetcode,is_search,null) ;
	}
	
	/**
	 * 根据条件获取目标库信息(指标代码)
	 * 
	 * @param targetcode 指定指标代码
	 * @return Targetment
	 * @exception TargetException
	 *                有错误前抛出异常
	 */
	public List GetAllTargetMent_A(String targetcode,String is_search,String is_report) throws TargetException {
		PreparedStatement st = null;
		ResultSet rs = null;
		List list = new ArrayList();
		Connection con = getDatabase().getConnection();
		try {
			// Optional clauses are appended in a fixed order, and the bindings below must follow
			// it. With is_search "1" and is_report "1" there are four placeholders, and isreport
			// is the 4th. With is_search null and is_report "1", isreport is the 3rd. Any
			// is_report other than "1", including null or "0", adds nothing.
			String sql = "select * from TARGETMENT_MANAGE where fcode=? and isvali=?  "+(is_search!=null?" and is_search=? ":"")+(("1".equals(is_report))?" and isreport = ?  ":"")+" order by ISVALI desc,orderid asc";
			st = con.prepareStatement(sql);
			st.setString(1, targetcode);
			st.setString(2, "true");
			if(is_search!=null){
				st.setString(3, is_search);
				if("1".equals(is_report)){
					st.setString(4, "1");
				}
			}else if("1".equals(is_report)){
				st.setString(3, "1");
			}

			rs = st.executeQuery();
			while (rs.next()) {
				TargetmentManage mana = new TargetmentManage();
				TargetmentManageId manaid = new TargetmentManageId();
				String code = rs.getString(1);
				String fcode = rs.getString(2);
				String name = rs.getString(3);
				String type = rs.getString(4);
				String tdesc = rs.getString(5);
				long taglength = rs.getInt(6);
				long tagprecision = rs.getInt(7);
				long tagscale = rs.getInt(8);
				long orderid = rs.getInt(9);
				String isvali = rs.getString(10);
				String formtype = rs.getString(11);
				String aboutcode = rs.getString(12);
				String vtype = rs.getString(13);
				String format = rs.getString(14);
				long minlength = rs.getInt(15);
				long maxlength = rs.getInt(16);
				// Null flags get defaults here: isempty becomes "true"; isdisabled, isreadonly,
				// ismultiple, iskey and isorder become "false"; defaultvalue and groupid become
				// empty.
				String isempty = rs.getString(17)==null?"true":rs.getString(17);
				String defaultvalue = rs.getString(18)==null?"":rs.getString(18);
				String isdisabled = rs.getString(19)==null?"false":rs.getString(19);
				String isreadonly = rs.getString(20)==null?"false":rs.getString(20);
				String ismultiple = rs.getString(21)==null?"false":rs.getString(21);
				String groupid = rs.getString(22)==null?"":rs.getString(22);
				String iskey = rs.getString(23)==null?"false":rs.getString(23);
				String isorder = rs.getString(24)==null?"false":rs.getString(24);
				// A zero or NULL grid width becomes 100, and then anything under 80 is raised to
				// 80: 0 gives 100, 50 gives 80, and 200 stays 200.
				long gridwidth = rs.getInt(25)==0?100:rs.getInt(25);
				String rege=rs.getString(30);
				String regexText = rs.getString(31);
				String dataUrl=rs.getString(32);
				// Column 34 holds the report flag. Columns 26 to 29 and 33 are not read here.
				String isreport=rs.getString(34);
				
				manaid.setCode(code);
				manaid.setFcode(fcode);
				mana.setId(manaid);
				mana.setName(name);
				mana.setType(type);
				mana.setTdesc(tdesc);
				mana.setTaglength(taglength);
				mana.setTagprecision(tagprecision);
				mana.setTagscale(tagscale);
				mana.setOrderid(orderid);
				mana.setIsvali(isvali);
				mana.setFormtype(formtype);
				mana.setAboutcode(aboutcode);
				mana.setVtype(vtype);
				mana.setFormat(format);
				mana.setMinlength(minlength);
				mana.setMaxlength(maxlength);
				mana.setIsempty(isempty);
				mana.setDefaultvalue(defaultvalue);
				mana.setIsdisabled(isdisabled);
				mana.setIsreadonly(isreadonly);
				mana.setIsmultiple(ismultiple);
				mana.setGroupid(groupid);
				mana.setIskey(iskey);
				mana.setIsorder(isorder==null?"false":isorder);
				mana.setGridwidth(gridwidth<80?80:gridwidth);
				mana.setRege(rege);
				mana.setRegexText(regexText);
				mana.setDataUrl(dataUrl);
				mana.setIsreport(isreport);
				
				list.add(mana);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (st != null)
					st.close();
				if (rs != null)
					rs.close();
				if (con != null)
					con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return list;
	}


	/**
	 * 根据条件获取目标库信息(指标代码)
	 * 
	 * @param cellcode 指定指标代码
	 * @return Targetment
	 * @exception TargetException
	 *                有错误前抛出异常
	 */
	public List GetCellTargetMent(String cellcode) throws TargetException {
		PreparedStatement st = null;
		ResultSet rs = null;
		List list = new ArrayList();
		Connection con = getDatabase().getConnection();
		try {
			// Builds field descriptions from form cell configuration instead of TARGETMENT_MANAGE.
			// Both placeholders take the same cell code: one picks the cells, the other limits
			// them to that form's items whose a is 0. Only cells with status 2 or higher are kept,
			// in corder order. The left join leaves the index columns NULL when a cell has no
			// index definition.
			String sql = "select fcc.fc,fcc.a,fcc.status,fcc.cname,fcc.mo,fcc.corder," +
					"fi.indexname,fi.indextype,fi.indexlength,fi.indexdecision,fi.indexconst,fi.showtype," +
					"fi.celltype  " +
					"from BK_SYS_F_CF_CELLS fcc " +
					"left join BK_SYS_F_INDEX fi on fi.indexcode=fcc.indexcode " +
					"where fcc.fc=? and fcc.status>=2 and fcc.a in (select fci.a from BK_SYS_F_CONFIG fc,BK_SYS_F_CF_ITEMS fci where fc.fc=fci.fc and fc.fc=? and fci.a=0) order by fcc.corder asc";
			st = con.prepareStatement(sql);
			st.setString(1, cellcode);
			st.setString(2, cellcode);
			rs = st.executeQuery();
			while (rs.next()) {
				TargetmentManage mana = new TargetmentManage();
				TargetmentManageId manaid = new TargetmentManageId();
				String code = rs.getString("cname");
				String fcode = rs.getString("fc");
				String name = rs.getString("indexname");
				
				String type = null;
				// indextype is mapped to a column type: VARCHAR2 and NUMBER pass through, DATE
				// becomes TIMESTAMP, CONST becomes VARCHAR2, and any other value leaves type null.
				// A NULL indextype throws NullPointerException on equals, which the SQLException
				// catch does not handle.
				String _type = rs.getString("indextype");
				if( _type.equals("VARCHAR2")){
					type = "VARCHAR2";
				}else if( _type.equals("NUMBER")){
					type = "NUMBER";
				}else if( _type.equals("DATE")){
					type = "TIMESTAMP";
				}else if( _type.equals("CONST")){
					type = "VARCHAR2";
				}
				
				String tdesc = rs.getString("indexname");
				long taglength = rs.getInt("INDEXLENGTH");
				long tagprecision =rs.getInt("INDEXDECISION");
				long tagscale = 0;
				long orderid =rs.getInt("corder");
				String isvali = rs.getString("status");
				
				String formtype= null;
				// celltype picks the form control. Normal with a length above 150 gives TEXT and
				// otherwise TEXTAREA, so 200 gives TEXT and 100 gives TEXTAREA. Droplist and Radio
				// give SELECT; Droptree, Check and MultiCheck give TREE; Chart gives TEXT;
				// anything else gives null.
				String _formtype = rs.getString("celltype");
				if( _formtype.equals("Normal")  ){
					if(taglength > 150){
						formtype = "TEXT";
					}else{
						formtype = "TEXTAREA";
					}
				}else if( _formtype.equals("Droplist")  ){
					formtype = "SELECT";
				}else if( _formtype.equals("Droptree")  ){
					formtype = "TREE";
				}else if( _formtype.equals("Check")  ){
					formtype = "TREE";
				}else if( _formtype.equals("MultiCheck")  ){
					formtype = "TREE";
				}else if( _formtype.equals("Radio")  ){
					formtype = "SELECT";
				}else if( _formtype.equals("Chart")  ){
					formtype = "TEXT";
				}
				
				// indexconst fills both aboutcode and format.
				String aboutcode = rs.getString("indexconst");
				String vtype ="";
				String format = rs.getString("indexconst");
				String mo = rs.getString("mo");
				// Mandatory cells (mo "M") get a minimum length of 1, and other cells get 0. A
				// NULL mo throws on equals.
				long minlength = mo.equals("M")?1:0;
				long maxlength = rs.getInt("INDEXLENGTH");
				String isempty = "true";
				String defaultvalue = "";
				String isdisabled = "false";
				String isreadonly = "true";
				// The raw celltype decides this flag: only "MultiCheck" gives "true".
				String ismultiple = (_formtype.equals("MultiCheck"))?"true":"false";
				String groupid = null;
				String iskey = "NOTKEY";
				String isorder ="true";
				// The grid width is the length clamped to 80..150: 40 gives 80, 120 stays 120, and
				// 300 gives 150.
				long gridwidth = taglength<80?80:taglength;
				gridwidth = gridwidth>150?150:gridwidth;
				
				manaid.setCode(code);
				manaid.setFcode(fcode);
				mana.setId(manaid);
				mana.setName(name);
				mana.setType(type);
				mana.setTdesc(tdesc);
				mana.setTaglength(taglength);
				mana.setTagprecision(tagprecision);
				mana.setTagscale(tagscale);
				mana.setOrderid(orderid);
				mana.setIsvali(isvali);
				mana.setFormtype(formtype);
				mana.setAboutcode(aboutcode);
				mana.setVtype(vtype);
				mana.setFormat(format);
				mana.setMinlength(minlength);
				mana.setMaxlength(maxlength);
				mana.setIsempty(isempty);
				mana.setDefaultvalue(defaultvalue);
				mana.setIsdisabled(isdisabled);
				mana.setIsreadonly(isreadonly);
				mana.setIsmultiple(ismultiple);
				mana.setGroupid(groupid);
				mana.setIskey(iskey);
				mana.setIsorder(isorder==null?"false":isorder);
				mana.setGridwidth(gridwidth==0?80:gridwidth);
				//返回对象并非数据库表对象
				list.add(mana);
			}
			// Once the query succeeds, a hidden VARCHAR2(32) ID field with iskey "ISKEY" and grid
			// width 60 is appended last. Even a form with no matching cells therefore returns one
			// entry.
			TargetmentManage _mana = new TargetmentManage();
			TargetmentManageId _manaid = new TargetmentManageId();
			_manaid.setCode("ID");
			_manaid.setFcode(cellcode);
			_mana.setId(_manaid);
			_mana.setName("ID");
			_mana.setType("VARCHAR2");
			_mana.setTdesc("ID");
			_mana.setTaglength(32L);
			_mana.setTagprecision(0L);
			_mana.setTagscale(0L);
			_mana.setOrderid(0L);
			_mana.setIsvali("true");
			_mana.setFormtype("HIDDEN");
			_mana.setAboutcode("");
			_mana.setVtype("");
			_mana.setFormat("");
			_mana.setMinlength(0L);
			_mana.setMaxlength(32L);
			_mana.setIsempty("false");
			_mana.setDefaultvalue("");
			_mana.setIsdisabled("false");
			_mana.setIsreadonly("false");
			_mana.setIsmultiple("false");
			_mana.setIskey("ISKEY");
			_mana.setIsorder("false");
			_mana.setGridwidth(60L);
			
			list.add(_mana);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (st != null)
					st.close();
				if (rs != null)
					rs.close();
				if (con != null)
					con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	/**
	 * 根据条件获取目标库信息(指标名或指标代码)
	 * 
	 * @param tagid 指定指标名或指标代码
	 * @param ftagid 库代码
	 * @return Targetment
	 * @exception TargetException
	 *                有错误前抛出异常
	 */
	public TargetmentManage TagMentFindByCode(String tagid, String ftagid)
			throws TargetException {
		PreparedStatement st = null;
		ResultSet rs = null;
		Connection con = getDatabase().getConnection();
		// Created before the query, so a missing field returns an empty object and only a query
		// error returns null. isorder, gridwidth and isreport are not read here, unlike in
		// GetAllTargetMent_A.
		TargetmentManage mana = new TargetmentManage();
		TargetmentManageId manaid = new TargetmentManageId();
		try {
			String sql = "select * from TARGETMENT_MANAGE where code=? and fcode=?";
			st = con.prepareStatement(sql);
			st.setString(1, tagid);
			st.setString(2, ftagid);
			rs = st.executeQuery();
			while (rs.next()) {
				String code = rs.getString(1);
				String fcode = rs.getString(2);
				String name = rs.getString(3);
				String type = rs.getString(4);
				String tdesc = rs.getString(5);
				long taglength = rs.getInt(6);
				long tagprecision = rs.getInt(7);
				long tagscale = rs.getInt(8);
				long orderid = rs.getInt(9);
				String isvali = rs.getString(10);
				String formtype = rs.getString(11);
				String aboutcode = rs.getString(12);
				String vtype = rs.getString(13);
				String format = rs.getString(14);
				long minlength = rs.getInt(15);
				long maxlength = rs.getInt(16);
				String isempty = rs.getString(17);
				String defaultvalue = rs.getString(18);
				String isdisabled = rs.getString(19);
				String isreadonly = rs.getString(20);
				String ismultiple = rs.getString(21);
				String groupid = rs.getString(22);
				String iskey = rs.getString(23);
				String rege=rs.getString(30);
				String regexText = rs.getString(31);
				String dataUrl=rs.getString(32);
				
				manaid.setCode(code);
				manaid.setFcode(fcode);
				mana.setId(manaid);
				mana.setName(name);
				mana.setType(type);
				mana.setTdesc(tdesc);
				mana.setTaglength(taglength);
				mana.setTagprecision(tagprecision);
				mana.setTagscale(tagscale);
				mana.setOrderid(orderid);
				mana.setIsvali(isvali);
				mana.setFormtype(formtype);
				mana.setAboutcode(aboutcode);
				mana.setVtype(vtype);
				mana.setFormat(format);
				mana.setMinlength(minlength);
				mana.setMaxlength(maxlength);
				mana.setIsempty(isempty);
				mana.setDefaultvalue(defaultvalue);
				mana.setIsdisabled(isdisabled);
				mana.setIsreadonly(isreadonly);
				mana.setIsmultiple(ismultiple);
				mana.setGroupid(groupid);
				mana.setIskey(iskey);
				mana.setRege(rege);
				mana.setRegexText(regexText);
				mana.setDataUrl(dataUrl);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (st != null)
					st.close();
				if (rs != null)
					rs.close();
				if (con != null)
					con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return mana;
	}

	/**
	 * 验证该目标库是否存在
	 * 
	 * @param tagcode 指定指标名称
	 * @return boolean
	 * @exception TargetException
	 *                有错误前抛出异常
	 */
	public boolean TagMentIsExit(String tagcode, String fcode)
			throws TargetException {
		PreparedStatement st = null;
		ResultSet rs = null;
		boolean option = false;
		Connection con = getDatabase().getConnection();
		try {
			// True when a field with this code exists under this parent code. Zero rows, or a
			// query error, give false.
			String sql = "select * from TARGETMENT_MANAGE where code=? and fcode=? ";
			st = con.prepareStatement(sql);
			st.setString(1, tagcode);
			st.setString(2, fcode);
			rs = st.executeQuery();
			while (rs.next()) {
				option = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (st != null)
					st.close();
				if (rs != null)
					rs.close();
				if (con != null)
					con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return option;
	}

	/**
	 * 更新分组名称
	 * 
	 * @param fcode
	 *            指定指标代码
	 * @param groupname
	 *            分组名称
	 * @param groupid
	 *            分组ID
	 * @exception TargetException
	 *                有错误前抛出异常
	 */
	public void UpdateTagGroupMent(String fcode, String groupname,
			String groupid) throws TargetException {
		PreparedStatement st = null;
		ResultSet rs = null;
		Connection con = getDatabase().getConnection();
		try {
			con.setAutoCommit(true);
			// Renames every group row carrying this groupid.
			String sql = "update target_group set groupname=? where groupid=?";
			st = con.prepareStatement(sql);
			st.setString(1, groupname);
			st.setString(2, groupid);
			// The update is run through executeUpdate with autocommit on. A failure is printed but
			// not passed on to the caller.
			st.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
			return;
		} finally {
			try {
				if (st != null)
					st.close();
				if (rs != null)
					rs.close();
				if (con != null)
					con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 保存分组
	 * 
	 * @param fcode
	 *            指定指标代码
	 * @param groupname
	 *            分组名称
	 * @exception TargetException
	 *                有错误前抛出异常
	 */
	public void SaveTagGroupMent(String fcode, String groupname)
			throws TargetException {
		PreparedStatement st = null;
		ResultSet rs = null;
		Connection con = getDatabase().getConnection();
		try {
			con.setAutoCommit(true);
			// The insert names no columns, so the three values fill target_group in its column
			// order: the parent code, a new random UUID as the group id, then the name. The
			// generated id is not returned, so a caller needing it must read it back.
			String sql = "insert into target_group values(?,?,?)";
			st = con.prepareStatement(sql);
			st.setString(1, fcode);
			st.setString(2, UUID.randomUUID().toString());
			st.setString(3, groupname);
			st.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
			return;
		} finally {
			try {
				if (st != null)
					st.close();
				if (rs != null)
					rs.close();
				if (con != null)
					con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 保存目标库详细信息
	 * 
	 * @param mana 目标库详细信息
	 * @exception TargetException
	 *                有错误前抛出异常
	 */
	public void SaveTagMent(TargetmentManage mana) throws TargetException {
		// mana.getId() is read before the try, so a null id throws NullPointerException straight
		// to the caller.
		String code = mana.getId().getCode();
		String fcode = mana.getId().getFcode();
		String name = mana.getName();
		String type = mana.getType();
		String tdesc = mana.getTdesc();
		Long taglength = mana.getTaglength();
		Long tagprecision = mana.getTagprecision();
		Long tagscale = mana.getTagscale();
		Long orderid = mana.getOrderid();
		String isvali = mana.getIsvali();
		String formtype = mana.getFormtype();
		String aboutcode = mana.getAboutcode();
		String vtype = mana.getVtype();
		String format = mana.getFormat();
		Long minlength = mana.getMinlength();
		Long maxlength = mana.getMaxlength();
		String isempty = mana.getIsempty();
		String defaultvalue = mana.getDefaultvalue();
		String isdisabled = mana.getIsdisabled();
		String isreadonly = mana.getIsreadonly();
		String ismultiple = mana.getIsmultiple();
		String iskey = mana.getIskey();
		String isorder = mana.getIsorder();
		Long gridwidth = mana.getGridwidth();
		String validatefun = mana.getValidatefun();
		PreparedStatement st = null;
		Connection con = getDatabase().getConnection();
		try {
			con.setAutoCommit(true);
			// The insert binds 33 values by position into the first 33 columns, named in their
			// order; ISREPORT, read as column 34, is left empty. Columns 22 and 28 to 32 are
			// written as fixed values.
			String sql = "insert into TARGETMENT_MANAGE(CODE,FCODE,NAME,TYPE,TDESC,TAGLENGTH,TAGPRECISION,TAGSCALE,ORDERID,ISVALI,FORMTYPE,ABOUTCODE,VTYPE,FORMAT,MINLENGTH,MAXLENGTH,ISEMPTY,DEFAULTVALUE,ISDISABLED,ISREADONLY,ISMULTIPLE,GROUPID,ISKEY,ISORDER,GRIDWIDTH,IS_SEARCH,ISINDEX,ISCAL,LOCKED,REGE,REGEXTEXT,DATAURL,VALIDATEFUN) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			st = con.prepareStatement(sql);

			// Null numeric values are stored as 0, null strings as the empty string, and a null
			// gridwidth as 40. is_search and isindex are bound as given, nulls included.
			if (taglength == null)
				taglength = new Long("0");
			if (tagprecision == null)
				tagprecision = new Long("0");
			if (tagscale == null)
				tagscale = new Long("0");
			if (orderid == null)
				orderid = new Long("0");
			if (minlength == null)
				minlength = new Long("0");
			if (maxlength == null)
				maxlength = new Long("0");

			st.setString(1, code == null ? "": code);
			st.setString(2, fcode == null ? "": fcode);
			st.setString(3, name == null ? "": name);
			st.setString(4, type == null ? "": type);
			st.setString(5, tdesc == null ? "": tdesc);
			st.setLong(6, taglength);
			st.setLong(7, tagprecision);
			st.setLong(8, tagscale);
			st.setLong(9, orderid);
			st.setString(10, isvali == null ? "": isvali);
			st.setString(11, formtype == null ? "": formtype);
			st.setString(12, aboutcode == null ? "": aboutcode);
			st.setString(13, vtype == null ? "": vtype);
			st.setString(14, format == null ? "": format);
			st.setLong(15, minlength);
			st.setLong(16, maxlength);
			st.setString(17, isempty == null ? "": isempty);
			st.setString(18, defaultvalue == null ? "": defaultvalue);
			st.setString(19, isdisabled == null ? "": isdisabled);
			st.setString(20, isreadonly == null ? "": isreadonly);
			st.setString(21, ismultiple == null ? "": ismultiple);
			st.setString(22, "");
			st.setString(23, iskey == null ? "": iskey);
			st.setString(24, isorder == null ? "": isorder);
			st.setLong(25, gridwidth == null ? 40 : gridwidth);
			st.setString(26, mana.getIs_search());//查询条件
			st.setString(27, mana.getIsindex());//索引条件
			st.setString(28, "0");
			st.setString(29, "");
			st.setString(30, "");
			st.setString(31, "");
			st.setString(32, "");
			st.setString(33,validatefun == null ? "": validatefun);
			st.execute();
		} catch (SQLException e) {
			e.printStackTrace();
			// Unlike the other writers, a failed insert, such as a constraint violation, reaches
			// the caller as TargetException.
			throw new TargetException(e);
		} finally {
			try {
				if (st != null)
					st.close();
				if (con != null)
					con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 更新目标库详细信息
	 * 
	 * @param mana 目标库详细信息
	 * @exception TargetException
	 *                有错误前抛出异常
	 */
	public void UpdateTagMent(TargetmentManage mana) throws TargetException {
		PreparedStatement st = null;
		ResultSet rs = null;
		Connection con = getDatabase().getConnection();
		String sql = "";
		String code = mana.getId().getCode();
		String fcode = mana.getId().getFcode();
		String name = mana.getName();
		String type = mana.getType();
		String tdesc = mana.getTdesc();
		Long taglength = mana.getTaglength();
		Long tagprecision = mana.getTagprecision();
		Long tagscale = mana.getTagscale();
		Long orderid = mana.getOrderid();
		String isvali = mana.getIsvali();
		String formtype = mana.getFormtype();
		String aboutcode = mana.getAboutcode();
		String vtype = mana.getVtype();
		String format = mana.getFormat();
		Long minlength = mana.getMinlength();
		Long maxlength = mana.getMaxlength();
		String isempty = mana.getIsempty();
		String defaultvalue = mana.getDefaultvalue();
		String isdisabled = mana.getIsdisabled();
		String isreadonly = mana.getIsreadonly();
		String ismultiple = mana.getIsmultiple();
		String iskey = mana.getIskey();
		try {
			con.setAutoCommit(true);
			// Updates 20 descriptive columns of the field identified by code and fcode. The
			// isorder, gridwidth, groupid, is_search, isindex, isreport, rege, regexText, dataUrl
			// and validatefun columns keep their stored values.
			sql = "update TARGETMENT_MANAGE set name=?,type=?,tdesc=?,taglength=?,tagprecision=?,tagscale=?,orderid=?,isvali=?,formtype=?,aboutcode=?,vtype=?,format=?,minlength=?,maxlength=?,isempty=?,defaultvalue=?,isdisabled=?,isreadonly=?,ismultiple=?,iskey=? where code=? and fcode=?";
			st = con.prepareStatement(sql);
			// Null numbers are written as 0, as in SaveTagMent, but string fields are passed on
			// unchanged rather than replaced by empty strings.
			if (taglength == null)
				taglength = new Long("0");
			if (tagprecision == null)
				tagprecision = new Long("0");
			if (tagscale == null)
				tagscale = new Long("0");
			if (orderid == null)
				orderid = new Long("0");
			if (minlength == null)
				minlength = new Long("0");
			if (maxlength == null)
				maxlength = new Long("0");
			st.setString(1, name);
			st.setString(2, type);
			st.setString(3, tdesc);
			st.setLong(4, taglength);
			st.setLong(5, tagprecision);
			st.setLong(6, tagscale);
			st.setLong(7, orderid);
			st.setString(8, isvali);
			st.setString(9, formtype);
			st.setString(10, aboutcode);
			st.setString(11, vtype);
			st.setString(12, format);
			st.setLong(13, minlength);
			st.setLong(14, maxlength);
			st.setString(15, isempty);
			st.setString(16, defaultvalue);
			st.setString(17, isdisabled);
			st.setString(18, isreadonly);
			st.setString(19, ismultiple);
			st.setString(20, iskey);
			st.setString(21, code);
			st.setString(22, fcode);
			// Autocommit is on; a SQLException is printed and the method returns normally, so the
			// caller is not told of a failure.
			st.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
			return;
		} finally {
			try {
				if (st != null)
					st.close();
				if (rs != null)
					rs.close();
				if (con != null)
					con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 删除所有目标库详细信息
	 * 
	 * @param fcode
	 *            库代码
	 * @exception TargetException
	 *                有错误前抛出异常
	 */
	public void RemoveTagMents(String fcode) throws TargetException {
		String sql = "";
		PreparedStatement ps = null;
		Connection con = getDatabase().getConnection();
		try {
			con.setAutoCommit(true);
			// Deletes every field row of one target; the table's physical columns are not dropped.
			sql = "delete from TARGETMENT_MANAGE where  fcode=?";
			ps = con.prepareStatement(sql);
			ps.setString(1, fcode);
			ps.execute();
		} catch (Exception e) {
			logger.error(e);
			e.printStackTrace();
			return;
		} finally {
			try {
				if (ps != null)
					ps.close();
				if (con != null)
					con.close();
				con = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * 删除目标库详细信息
	 * 
	 * @param code
	 *            指定目标代码
	 * @param fcode
	 *            指定库代码
	 * @exception TargetException
	 *                有错误前抛出异常
	 */
	public void RemoveTagMent(String code, String fcode) throws TargetException {
		String sql = "";
		PreparedStatement ps = null;
		Connection con = getDatabase().getConnection();
		try {
			con.setAutoCommit(true);
			// Deletes one field row. The matching column stays in the physical table until
			// RemoveColumn is called.
			sql = "delete from TARGETMENT_MANAGE where code=? and fcode=?";
			ps = con.prepareStatement(sql);
			ps.setString(1, code);
			ps.setString(2, fcode);
			ps.execute();
		} catch (Exception e) {
			logger.error(e);
			e.printStackTrace();
			return;
		} finally {
			try {
				if (ps != null)
					ps.close();
				if (con != null)
					con.close();
				con = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/*
	 * Star Column
	 */
	/**
	 * 给表添加列
	 * 
	 * @param code列代码
	 *            ,type列类型, length 列长度,maxvalue,minvalue,保留位数，
	 * @return isAdd
	 * @throws TargetException
	 */
	public boolean AddColumn(String code, String type, Long length,
			Long maxvalue, Long minvalue, String tablename)
			throws TargetException {
		String sql = "";
		PreparedStatement ps = null;
		boolean isAdd = false;
		Connection con = getDatabase().getConnection();
		// The definition from columnDefinition is computed first and then overridden for DATE and
		// CLOB, which it does not cover. For example, code AMT with type NUMBER, maxvalue 10 and
		// minvalue 2 on Oracle gives ALTER TABLE T add AMT NUMBER(10,2). A null type throws
		// NullPointerException here, before the try.
		String plsql = columnDefinition(code, type, length, maxvalue, minvalue);
		if (type.equals("DATE")) {
			plsql = code + " " + type + "";
		}
		if (type.equals("CLOB")) {//MySQL下使用LONGTEXT
			if(JGlobals.getInstance().isMysql()){
				plsql = code + " LONGTEXT";
			}else{
				plsql = code + " " + type + "";
			}
		}
		try {
			con.setAutoCommit(true);
			// Both names are checked before being spliced in; a bad one becomes an exception and a
			// false result. A type that no branch covers leaves the definition empty, so the ALTER
			// fails and also gives false.
			if (!isIdentifier(tablename) || !isIdentifier(code)) {
				throw new SQLException("Invalid table or column name: " + tablename + "." + code);
			}
			sql = "ALTER TABLE " + tablename + " add " + plsql + " ";
			ps = con.prepareStatement(sql);
			ps.execute();
			isAdd = true;
		} catch (Exception e) {
			logger.error(e);
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (ps != null)
					ps.close();
				if (con != null)
					con.close();
				con = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return isAdd;
	}

	/**
	 * A column's definition for ALTER TABLE (AddColumn, UpdateColumn) of type VARCHAR2, NUMBER or
	 * TIMESTAMP, "" for any other type. MySQL gets VARCHAR and NUMERIC in place of the Oracle types.
	 */
	private String columnDefinition(String code, String type, Long length,
			Long maxvalue, Long minvalue) {
		String plsql = "";
		// A null length is printed as the text null, which produces DDL the database rejects.
		// VARCHAR2 with length 50 gives CODE VARCHAR2(50) on Oracle and CODE VARCHAR(50) on MySQL.
		if (type.equals("VARCHAR2")) {
			if(JGlobals.getInstance().isMysql()){
				plsql = code + " VARCHAR("+length+")";
			}else{
				plsql = code + " " + type + "(" + length + ")";
			}
		}
		if (type.equals("NUMBER")) {
			if(JGlobals.getInstance().isMysql()){
				// maxvalue becomes the precision and minvalue the scale, so 10 and 2 give
				// NUMERIC(10,2) on MySQL or NUMBER(10,2) on Oracle.
				plsql = code + " NUMERIC("+maxvalue+","+minvalue+")";
			}else{
				plsql = code + " " + type + "(" + maxvalue + "," + minvalue + ")";
			}
        }
		if (type.equals("TIMESTAMP")) {
			// TIMESTAMP(0) keeps no fractional seconds.
			plsql = code + " " + type + "(0)";
		}
		return plsql;
	}

	/**
	 * 修改表的列
	 * 
	 * @param code列代码
	 *            ,type列类型, length 列长度,maxvalue,minvalue,保留位数，
	 * @return isUpdate
	 * @throws TargetException
	 */
	public boolean UpdateColumn(String code, String type, Long length,
			Long maxvalue, Long minvalue, String tablename)
			throws TargetException {
		String sql = "";
		boolean isUpdate = false;
		PreparedStatement ps = null;
		Connection con = getDatabase().getConnection();
		// Any type other than VARCHAR2, NUMBER and TIMESTAMP leaves plsql empty and the method
		// returns false.
		String plsql = columnDefinition(code, type, length, maxvalue, minvalue);
		try {
			con.setAutoCommit(true);
			if (!isIdentifier(tablename) || !isIdentifier(code)) {
				throw new SQLException("Invalid table or column name: " + tablename + "." + code);
			}
			// MySQL takes modify followed by the definition, while Oracle wraps it in parentheses.
			// For AMT NUMBER(12,2), MySQL gets ALTER TABLE T modify AMT NUMERIC(12,2) and Oracle
			// gets ALTER TABLE T modify(AMT NUMBER(12,2)).
			if(JGlobals.getInstance().isMysql()){
				sql = "ALTER TABLE " + tablename + " modify " + plsql;
			}else{
				sql = "ALTER TABLE " + tablename + " modify(" + plsql + ")";
			}
			ps = con.prepareStatement(sql);
			ps.execute();
			isUpdate = true;
		} catch (Exception e) {
			logger.error(e);
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (ps != null)
					ps.close();
				if (con != null)
					con.close();
				con = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return isUpdate;
	}

	/*
	 * Delete a column
	 */
	public boolean RemoveColumn(String code, String tablename)
			throws TargetException {
		String sql = "";
		boolean isDel = false;
		PreparedStatement ps = null;
		Connection con = getDatabase().getConnection();
		try {
			con.setAutoCommit(true);
			if (!isIdentifier(tablename) || !isIdentifier(code)) {
				throw new SQLException("Invalid table or column name: " + tablename + "." + code);
			}
			// Drops the column together with its data. The field's TARGETMENT_MANAGE row is
			// removed separately by RemoveTagMent. An invalid name or a database error returns
			// false.
			sql = "ALTER TABLE " + tablename + " drop column " + code + " ";
			ps = con.prepareStatement(sql);
			ps.execute();
			isDel = true;
		} catch (Exception e) {
			logger.error(e);
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (ps != null)
					ps.close();
				if (con != null)
					con.close();
				con = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return isDel;
	}

	/**
	 * 通过唯一标示从数据库查询一行数据。
	 * 
	 * @param row
	 *            包含唯一标示的一行DBRow。
	 * @return 有返回记录，返回该记录無记录返回null。
	 */
	public DBRow getByIdentify(String tableID, DBRow row) {
		// The factory builds the lookup from the primary-key fields of row. The result is the
		// first row returned, or null when none match.
		Query query = getDatabase().parseByIdentify(row, tableID);

		DBRow rrow = null;
		// output runs the query text with its bound values and returns the matching rows, which
		// are read here as DBRow objects.
		Collection coll = getDatabase().output(query.getQueryText(),
				query.getValues());
		Iterator iter = coll.iterator();
		if (iter.hasNext()) {
			rrow = (DBRow) iter.next();
		}

		return rrow;
	}

	public DBRow getDBRow(String tableID) throws SQLException {
		DBRow row = new DBRow();

		PreparedStatement st = null;
		ResultSet rs = null;
		Connection conn = getDatabase().getConnection();
		try {
			// Reads every field of the target, valid or not, in no fixed order. Each field becomes
			// a DataField carrying a FieldStructure built by column name.
			String sql = "select * from TARGETMENT_MANAGE where fcode = ?";
			st = conn.prepareStatement(sql);
			st.setString(1, tableID);
			rs = st.executeQuery();
			DataField df = null;
			FieldStructure fs = null;

			while (rs.next()) {
				df = new DataField();
				fs = new FieldStructure();

				fs.setTableID(rs.getString("FCODE"));
				fs.setFieldID(rs.getString("CODE"));
				fs.setType(rs.getString("TYPE"));
				fs.setName(rs.getString("NAME"));
				fs.setDecimalDigits(rs.getString("TAGPRECISION"));
				fs.setDefaultValue(rs.getString("DEFAULTVALUE"));
				// Primary-key status comes from ISKEY through isKey, so only the exact value KEY
				// counts.
				fs.setPrimaryKey(isKey(rs.getString("ISKEY")));
				// TAGLENGTH is parsed as an int. A NULL or non-numeric value throws
				// NumberFormatException, which escapes the SQLException catch.
				fs.setLength(Integer.parseInt(rs.getString("TAGLENGTH")));

				df.setField(fs);
				row.add(df);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			// A query error returns null instead of an empty row.
			return null;
		} finally {
			try {
				if (st != null)
					st.close();
				if (rs != null)
					rs.close();
				if (conn != null)
					conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return row;
	}

	/**
	 * Exact, case-sensitive match: "KEY" is a key, while "key", "ISKEY" and null are not.
	 */
	private boolean isKey(String colValue) {
		return "KEY".equals(colValue);
	}

}
