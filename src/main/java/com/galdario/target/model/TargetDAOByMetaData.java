/*
 * Reads and writes cell and indicator definitions over JDBC: table column metadata, cell rows
 * joined to their index definitions, template definitions from targetment_manage, and rows of
 * target_manage, targetment_manage and the view and search tables. Methods with no Connection
 * parameter borrow one from the factory returned by getDatabase() and close it before returning.
 * Methods that take a Connection leave it open and never commit, so the caller owns the
 * transaction. GetCellTargetMent builds cell definitions, fetches a template list through
 * GetAllTargetMent and merges the two with getByOverrideMode. Each SaveOrUpdate method runs an
 * existence query, then delegates to the matching update or insert method.
 */
package com.galdario.target.model;

import com.galdario.target.pojo.TargetManage;
import com.galdario.target.pojo.TargetmentManage;
import com.galdario.target.pojo.TargetmentManageId;
import com.galdario.target.util.TargetException;
import com.altedor.software.database.local.LocalDataBaseFactory;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Relies on the inherited getDatabase() returning a LocalDataBaseFactory; any other type makes the
 * casts below throw ClassCastException.
 */
public class TargetDAOByMetaData extends TargetDAO {

	/**
	 * Returns primary key column names for tableID in key-sequence order as reported by the
	 * driver. Catalog and schema are null, so same-named tables in several schemas all contribute.
	 * The connection taken here is closed before returning.
	 */
	public List GetKeyByMetaData(String tableID) throws SQLException {
		// A normal return is never null: listKey stays null only when an earlier call throws, and
		// that exception propagates to the caller.
		List listKey = null;
		Connection conn = null;
		LocalDataBaseFactory factory = (LocalDataBaseFactory) this.getDatabase();
		ResultSet rsKey = null;
		try {
			conn = factory.getConnection();
			DatabaseMetaData dbmd = conn.getMetaData();
			rsKey = dbmd.getPrimaryKeys(null , null , tableID);

			listKey = new ArrayList();
			while(rsKey.next()) {
				// In the JDBC getPrimaryKeys result set, column 4 is COLUMN_NAME.
				listKey.add(rsKey.getString(4));
			}
		} finally {
			// Close failures are swallowed so they cannot replace an exception already thrown from
			// the try block.
			try {
				if (rsKey != null) rsKey.close();
			} catch(Exception e) { }
			
			try {
				if (conn != null) conn.close();
			} catch(Exception e) { }
		}
		return listKey;
	}
	
	/**
	 * Opens its own connection, delegates to the Connection overload and closes the connection
	 * afterwards. A null from the delegate is passed straight through, so callers must test for
	 * null and not only for an empty table.
	 */
	public Hashtable GetAllUpdateByMetaData(String tableID) throws TargetException {
		Hashtable h = new Hashtable();
		Connection conn = null;
		LocalDataBaseFactory factory = (LocalDataBaseFactory) this.getDatabase();
		try {
			conn = factory.getConnection();
			// The empty Hashtable created above is replaced by the delegate's result, which may be
			// null.
			h = GetAllUpdateByMetaData(conn,tableID);
		} finally {
			try {
				if (conn != null) conn.close();
			} catch (SQLException ex1) {
				ex1.printStackTrace(System.err);
			}
		}
		return h;
	}
	
	/**
	 * Maps each column name of tableID to its driver type name, using a connection that is left
	 * open. Any SQLException, including a rejected name, produces null instead of a thrown
	 * exception. A Hashtable keeps one entry per key, so two columns with the same name keep only
	 * the later type. Hashtable also rejects null keys and values with a NullPointerException,
	 * which the SQLException handler does not catch.
	 */
	public Hashtable GetAllUpdateByMetaData(Connection conn,String tableID) throws TargetException {
		Hashtable h = new Hashtable();
		Statement stmt = null;
		ResultSet rs = null;
		try {
			// The name is concatenated into the SQL text, so it is checked before any statement is
			// built. For example, if the driver reports "$" as an extra character, "APP.T$1"
			// passes, while "T 1" or "T;X" is rejected and the method returns null.
			if (!isPlainTableName(tableID, conn.getMetaData().getExtraNameCharacters())) {
				throw new SQLException("Invalid table name: " + tableID);
			}
			stmt = conn.createStatement();
			// The predicate is never true, so the query returns no rows but still supplies
			// complete column metadata.
			rs = stmt.executeQuery("select * from "+tableID+" where 1 = 2");
			ResultSetMetaData rsmd = rs.getMetaData();
			int numberOfColumns = rsmd.getColumnCount();
			for (int i=1; i<=numberOfColumns; i++) {
				String code = rsmd.getColumnName(i);
				String type = rsmd.getColumnTypeName(i);
				h.put(code, type);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (rs != null) rs.close();
			} catch(SQLException e) {
				e.printStackTrace();
			}
			
			try {
				if (stmt != null) stmt.close();
			} catch(SQLException e) {
				e.printStackTrace();
			}
		}
		
		return h;
	}
	
	// Accepts an optionally schema-qualified name made of letters, digits, '_' and the database's extra name characters.
	private static boolean isPlainTableName(String name, String extraChars) {
		// Character.isLetterOrDigit also accepts non-ASCII letters and digits. A null extraChars
		// leaves only letters, digits, '_' and '.' acceptable.
		if (name == null || name.length() == 0) return false;
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_' && c != '.'
					&& (extraChars == null || extraChars.indexOf(c) < 0)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Builds definitions for the cells of form tabCode, area areaCode, from cell rows joined to
	 * index rows. It then merges them with the template list chosen by the table kind. Cell rows
	 * are renumbered after their highest corder, and template entries are added only for codes the
	 * cells do not already use. Returns null on SQLException. The connection stays open.
	 */
	public List GetCellTargetMent(Connection conn, String tabCode, String areaCode) throws TargetException {
		PreparedStatement st = null;
		ResultSet rs = null;
		List list=new ArrayList();
		// 获得这个表的所有指标信息
		try {
			StringBuffer sql = new StringBuffer();
			// The left join keeps cells that have no index row, in which case every fi column is
			// null.
			sql.append("select fcc.fc,fcc.a,fcc.k,fcc.status,fcc.cname,fcc.mo,fcc.corder,");
			sql.append("fi.indexname,fi.indextype,fi.indexlength,fi.indexdecision,fi.indexconst,fi.showtype,fi.celltype ");
			sql.append("from BK_SYS_F_CF_CELLS fcc ");
			sql.append("left join BK_SYS_F_INDEX fi on fi.indexcode = fcc.indexcode ");
			sql.append("where 1 = 1 ");
			sql.append("and fcc.a = ? ");
			sql.append("and fcc.status >= 2 ");
			sql.append("and fcc.fc = ? ");
			sql.append("and fcc.cname not in ('V_ROW_NO')");
			sql.append("order by fcc.corder asc");
			st = conn.prepareStatement(sql.toString());
			st.setString(1, areaCode);
			st.setString(2, tabCode);
			rs = st.executeQuery();
			// This composite identifies the form area, for example tabCode "F01" and areaCode "2"
			// give "F01_2". GetAllTargetMent stamps the same value on template rows.
			String fcode = tabCode + "_" + areaCode;
			// This is rewritten for every row, so the last row decides the kind. With no rows it
			// stays -1, and the BK_SYS_F_S_X template is used.
			int isListTable = -1;
			long maxOrderId = 0;
			while (rs.next()) {
				TargetmentManage mana = new TargetmentManage();
				TargetmentManageId manaid = new TargetmentManageId();
				if ("0".equals(areaCode)) {
					isListTable = 0;
				} else {
					// A k value of "N" in any case gives -1; any other k, including null, gives 1.
					isListTable = "N".equalsIgnoreCase(rs.getString("k")) ? -1 : 1;
					
				}

				String code = rs.getString("cname");
				String _type = rs.getString("indextype");
				String status = rs.getString("status");
				manaid.setCode(code);
				manaid.setFcode(fcode);
				mana.setId(manaid);
				String type = null;
				// indextype must be non-null here. A cell with no index row throws
				// NullPointerException, which is not caught below. Values other than the four
				// listed leave type null.
				if(_type.equals("VARCHAR2")){
					type = "VARCHAR2";
				} else if(_type.equals("NUMBER")){
					type = "NUMBER";
				} else if(_type.equals("DATE")){
					type = "TIMESTAMP";
				}  else if(_type.equals("CONST")){
					type = "VARCHAR2";
				}
				String name = rs.getString("indexname");
				String tdesc = rs.getString("indexname");
				// getInt returns 0 for SQL NULL, so a missing length becomes 0.
				long taglength = rs.getInt("INDEXLENGTH");
				long tagprecision = rs.getInt("INDEXDECISION");
				long tagscale = 0;
				long orderid = rs.getInt("corder");
				
				// The largest corder seen becomes the base for renumbering in getByOverrideMode.
				if (maxOrderId < orderid) {
					maxOrderId = orderid;
				}
				
				
				// A null or unlisted celltype keeps this TEXT default.
				String formtype = "TEXT";
				String _formtype = rs.getString("celltype");
        String _showtype = rs.getString("showtype");
				// For example, a Normal cell of length 200 becomes TEXTAREA, and one of length 40
				// becomes TEXT. A showtype of "1" turns either into NUMBER.
				if ("Normal".equalsIgnoreCase(_formtype)) {
					if (taglength > 150) {
						formtype="TEXTAREA";
					} else { 
					  formtype="TEXT";
					}
					if("1".equals(_showtype)){
						formtype="NUMBER";
					}
				} else if ("Droplist".equalsIgnoreCase(_formtype)) {
					formtype="SELECT";
				} else if ("Droptree".equalsIgnoreCase(_formtype)) {
					formtype="TREE";
				} else if ("Check".equalsIgnoreCase(_formtype)) {
					formtype="TREE";
				} else if ("MultiCheck".equalsIgnoreCase(_formtype)) {
					formtype="TREE";
				} else if ("Radio".equalsIgnoreCase(_formtype)) {
					formtype="SELECT";
				} else if ("Chart".equalsIgnoreCase(_formtype)) {
					formtype="TEXT";
				} else if ("SingleCheck".equalsIgnoreCase(_formtype)) {
					formtype="SELECT";
				} else if ("VSingleCheck".equalsIgnoreCase(_formtype)) {
					formtype="SELECT";
				} 
				

				
				String aboutcode = rs.getString("indexconst");
				String vtype = "";
				String format = "";
				String mo = rs.getString("mo");
				// An mo of "M" makes the field require at least one character; any other value,
				// including null, allows empty input.
				long minlength = "M".equals(mo) ? 1 : 0;
				// maxlength comes from the same INDEXLENGTH column as taglength.
				long maxlength = rs.getInt("INDEXLENGTH");
				String isempty = "true";
				String defaultvalue = "";
				String isdisabled = "false";
				String isreadonly = "false";
				String ismultiple = "MultiCheck".equalsIgnoreCase(_formtype) ? "true" : "false";
				String groupid = null;
				String iskey = "NOTKEY";
				String isorder = "true";
				// This clamps taglength into 80..150. For example, 40 gives 80, 120 stays 120, and
				// 300 gives 150.
				long gridwidth = taglength < 80 ? 80 : taglength;
				gridwidth = gridwidth > 150 ? 150 : gridwidth;
				
				mana.setName(name);
				mana.setType(type);
				mana.setTdesc(tdesc);
				mana.setTaglength(taglength);
				mana.setTagprecision(tagprecision);
				mana.setTagscale(tagscale);
				mana.setOrderid(orderid);
				mana.setIsvali("true");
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
				mana.setIsorder(isorder == null ? "false" : isorder);
				mana.setGridwidth(gridwidth == 0 ? 80 : gridwidth);//默认为80.
        
				list.add(mana);
			}
			// 核心表的相同表段
			String cellcode = null;
			List listNoBusiness = new ArrayList();
			// Chooses the template definition set from the kind found above.
			if (isListTable == 1) { // 是主表
				cellcode = "BK_SYS_F_L";
			} else if (isListTable == 0) { // 是小结表
				cellcode = "BK_SYS_F_S0";
			} else if (isListTable == -1) { // 是业务表
				cellcode = "BK_SYS_F_S_X";
			}
			// This runs on the same connection while rs and st are still open. They are closed
			// only in the finally block.
			listNoBusiness = GetAllTargetMent(conn, tabCode, areaCode, cellcode);
			// For example, cells with corder 3, 7 and 12 are renumbered to 13, 14 and 15, and
			// template entries keep their stored orderid.
			list = getByOverrideMode(list, listNoBusiness, maxOrderId);

			return list;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {if (rs != null) rs.close();} catch (Exception e) {}
			try {if (st != null) st.close();} catch (Exception e) {}
		}

	}

	/**
	 * Loads the definitions whose fcode equals targetcode and whose isvali is "true", ordered by
	 * orderid. Each one is re-keyed to tabCode_areaCode. Returns null on SQLException.
	 */
	public List GetAllTargetMent(Connection conn, String tabCode, String areaCode, String targetcode) throws TargetException {
		PreparedStatement st = null;
		ResultSet rs = null;
		List list=new ArrayList();
		
		// 获得这个表的所有指标信息
		try {
			// The reads below depend on the column positions of targetment_manage as returned by
			// select *. Positions 1 and 3 to 25 are read, and position 2 is skipped.
			String sql = "select * from targetment_manage where fcode=? and isvali=? order by ISVALI desc,orderid asc";
			st = conn.prepareStatement(sql);
			st.setString(1, targetcode);
			st.setString(2, "true");
			rs = st.executeQuery();
			while (rs.next()) {
				TargetmentManage mana = new TargetmentManage();
				TargetmentManageId manaid = new TargetmentManageId();

				String code = rs.getString(1);
				// The stored fcode is replaced with the caller's composite, so the merged list
				// shares one fcode.
				String fcode = tabCode + "_" + areaCode;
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
				// getInt gives 0 for NULL, which the floor below turns into 80.
				long gridwidth = rs.getInt(25);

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
				mana.setIsorder(isorder == null ? "false" : isorder);
				// This applies a floor of 80, for example 0 gives 80 and 120 stays 120. There is
				// no upper bound here.
				mana.setGridwidth(gridwidth < 80 ? 80 : gridwidth);
				list.add(mana);
			}
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (st != null) st.close();
				if (rs != null) rs.close();
			} catch(SQLException e) { e.printStackTrace();}
		}
	}
	
	// Renumbers the given cells after maxOrderId, then appends template cells whose code is not already present.
	private List getByOverrideMode(List list, List listNoBusiness, long maxOrderId) {
		// The list entries are mutated in place because their orderid is overwritten, so the
		// caller's objects change as well.
		List lstRet = new ArrayList();
		TargetmentManage tm = null;
		TargetmentManageId manaid = null;
		for (int i = 0; i < list.size(); i++) {
			tm = (TargetmentManage)list.get(i);
			// Pre-increment starts numbering one above maxOrderId. For example, a base of 12 gives
			// the three cells 13, 14 and 15.
			tm.setOrderid(++maxOrderId);
			lstRet.add(tm);
		}
		
		for (int i = 0; i < listNoBusiness.size(); i++) {
			tm = (TargetmentManage)listNoBusiness.get(i);
			String code = tm.getId().getCode();
			// lstRet grows as template entries are added, so when the template itself repeats a
			// code, only its first entry is kept.
			int idx = containsTM(lstRet, code);
			if (idx == -1) {
				lstRet.add(tm);
			}
		}
		
		return lstRet;
	}
	
	
	  /**
	   * Does a linear scan and returns the index of the first entry whose id code equals code, or
	   * -1 if there is none. code must be non-null, and every entry must have a non-null id.
	   */
	  private int containsTM(List list,String code) {
		TargetmentManage tm;
		String c;
		TargetmentManageId manaid;
		tm = null;
		manaid = null;
		for(int i = 0; i < list.size(); i++)
		{
			tm = (TargetmentManage)list.get(i);
			TargetmentManageId mId = tm.getId();
			c = mId.getCode();
			if(code.equals(c)) return i;
		}
	
		return -1;
	}

	/**
	 * Overwrites the fcode on each entry's id object in place, so anything else holding those ids
	 * sees the change.
	 */
	private void changeFcodeFromBusinessList(String fcode, List listNoBusiness) {
		TargetmentManage tm = null;
		TargetmentManageId manaid = null;
		for (int i = 0; i < listNoBusiness.size(); i++) {
			tm = (TargetmentManage)listNoBusiness.get(i);
			manaid = tm.getId();
			manaid.setFcode(fcode);
		}
	}

	/**
	 * Uses its own connection. Each matching row overwrites the same ten keys, so the last row
	 * wins, and if no row matches the map is empty. Values are stored as strings and may be null.
	 * SQLException propagates after the resources are closed.
	 */
	public Map GetTableInfo(String tabCode) throws SQLException {
		Map map = new HashMap();
		Connection conn = null;
		PreparedStatement pstmt = null;
		LocalDataBaseFactory factory = (LocalDataBaseFactory) this.getDatabase();
		ResultSet rs = null;
		try {
			conn = factory.getConnection();
			String str = "select * from BK_SYS_F_CONFIG t where fc = ?";
			pstmt = conn.prepareStatement(str);
			pstmt.setString(1, tabCode);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				map.put("fc",rs.getString("fc"));
				map.put("etcc",rs.getString("etcc"));
				map.put("fn",rs.getString("fn"));
				map.put("offsety",rs.getString("offsety"));
				map.put("offsetx",rs.getString("offsetx"));
				map.put("bztype",rs.getString("bztype"));
				map.put("ittype",rs.getString("ittype"));
				map.put("tl",rs.getString("tl"));
				map.put("bl",rs.getString("bl"));
				map.put("sfn",rs.getString("sfn"));
			}
		} finally {
			try {
				if (rs != null) rs.close();
			} catch(Exception e) { }
			
			try {
				if (pstmt != null) pstmt.close();
			} catch (Exception e) { }
			
			try {
				if (conn != null) conn.close();
			} catch(Exception e) {				
			}

		}
		return map;
	}

	/**
	 * map must contain a non-null "fc" entry, otherwise toString throws NullPointerException. Type
	 * and importance are fixed at 1, and code, name, tdesc and orderid are left unset.
	 */
	public TargetManage GetTargetManageByMap(Map map) {
		TargetManage tm = new TargetManage();
		tm.setType(1L);
		tm.setImportance(1L);
		tm.setFcode(map.get("fc").toString());
		tm.setIsvali("true");
		return tm;
	}

	/**
	 * Decides between update and insert by whether any target_manage row has tm's code. Any
	 * exception, including one from the delegates, becomes false instead of being thrown.
	 */
	public boolean SaveOrUpdateTag(Connection conn,TargetManage tm) throws TargetException,
			SQLException {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {

			String str = "select * from target_manage t where code = ?";
			pstmt = conn.prepareStatement(str);
			pstmt.setString(1, tm.getCode());
			rs = pstmt.executeQuery();
			if (rs.next()) {
				return UpdateTag(conn,tm);
			} else {
				return SaveTag(conn,tm);
			}
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (rs != null) rs.close();
			} catch(Exception e) { }
			
			try {
				if (pstmt != null) pstmt.close();
			} catch (Exception e) { }
			
		}
	}

	/**
	 * Success only means that no exception occurred. An update that matches zero rows still
	 * returns true. Exceptions are swallowed without being printed.
	 */
	public boolean UpdateTag(Connection conn,TargetManage tm) throws TargetException,
			SQLException {
		PreparedStatement ps = null;		
		try {

			String sql = "update target_manage "
					+ "set name = ?, " + "tdesc = ?, " + 
					"type = ?, " +
					"orderid = ?, "	+ 
					"importance = ?, " +
					"fcode = ?, " 
					+ "isvali = ? "
					+ "where code = ?";
			ps = conn.prepareStatement(sql);
			ps.setString(1,tm.getName());
			ps.setString(2,tm.getTdesc());
			ps.setLong(3, tm.getType());
			ps.setLong(4, tm.getOrderid());
			ps.setLong(5, tm.getImportance());
			ps.setString(6, tm.getFcode());
			ps.setString(7, tm.getIsvali());
			ps.setString(8, tm.getCode());			
			ps.execute();

		} catch (Exception e) {
			return false;
		}
		finally{
			try{
			if(ps != null) ps.close();
			}catch(Exception e){ e.printStackTrace();}
		}
		return true;
	}

	/**
	 * Any failure, such as a duplicate code, returns false without logging.
	 */
	public boolean SaveTag(Connection conn,TargetManage tm) throws TargetException, SQLException {

		String sql ="";
		PreparedStatement ps = null;		
		try {
			sql = "insert into TARGET_MANAGE(code, name, tdesc, type, orderid, importance, fcode, isvali) "
					+ "values(?,?,?,?,?,?,?,?)";
			ps = conn.prepareStatement(sql);
			ps.setString(1,tm.getCode());
			ps.setString(2,tm.getName());
			ps.setString(3,tm.getTdesc());
			ps.setLong(4, tm.getType());
			ps.setLong(5, tm.getOrderid());
			ps.setLong(6, tm.getImportance());
			ps.setString(7, tm.getFcode());
			ps.setString(8, tm.getIsvali());
			ps.execute();
		} catch (Exception e) {
			return false;
		}
		finally{
			try{
			if(ps != null) ps.close();
			}catch(Exception e){ e.printStackTrace(); }
		}
		return true;
	}

	
	  /**
	   * The search update runs only if the view update succeeded. If the search update fails, the
	   * view update stays applied on the connection unless the caller rolls back.
	   */
	  public boolean UpdateView(Connection conn,TargetmentManage tmm)
	    throws TargetException, SQLException
	  {
	    boolean flag = UpdateViewMent(conn, tmm);
	     
	    if (flag) {
	      flag = UpdateViewSearch(conn, tmm);
	    }
	  
	    return flag;
	  }
	  

	  /**
	   * Renames one view entry matched by code and fcode. A null name, code or fcode is bound as
	   * an empty string.
	   */
	  public boolean UpdateViewMent(Connection conn,TargetmentManage tmm)
	    throws TargetException, SQLException
	  {
	    String code = tmm.getId().getCode();
	    String fcode = tmm.getId().getFcode();
	    String name = tmm.getName();
	    String isvali = tmm.getIsvali();
	    
	    PreparedStatement st = null;
	    try {
	      StringBuffer sbSql = new StringBuffer("update targetment_view_manage set ");
	      sbSql.append("name = ?");
	      // isvali is written only when it is "false", so a "true" value never re-enables an
	      // entry. The placeholders then run name, isvali, code, fcode; otherwise they run name,
	      // code, fcode. The binding order below must match this.
	      if ("false".equals(isvali)) {
		sbSql.append(", isvali = ?");
	      }
	      sbSql.append(" where code = ? and fcode = ?");
	      st = conn.prepareStatement(sbSql.toString());
	      int i = 1;
	      st.setString(i++, name == null ? "" : name);
	      if ("false".equals(isvali)) {
		st.setString(i++, isvali == null ? "" : isvali);
	      }
	      st.setString(i++, code == null ? "" : code);
	      st.setString(i++, fcode == null ? "" : fcode);
	      st.execute();
	    } catch (Exception e) {
	      e.printStackTrace();
	      return false;
	    } finally {
	      try {
		if (st != null) {
		  st.close();
		  st = null;
		} 
	      }catch(SQLException e) { e.printStackTrace(); } 
	    } 
	    
	   
	   
	    return true;
	  }

	  /**
	   * Updates the search entry matched by code and fcode. It sets the name, sets acode to the
	   * cell's own code, and writes isvali only when it is "false".
	   */
	  public boolean UpdateViewSearch(Connection conn,TargetmentManage tmm)
	    throws TargetException, SQLException
	  {
	    String code = tmm.getId().getCode();
	    String fcode = tmm.getId().getFcode();
	    String name = tmm.getName();
	    String isvali = tmm.getIsvali();
	    PreparedStatement st = null;
	    try {
	      StringBuffer sbSql = new StringBuffer("update targetment_serach_manage set ");
	      sbSql.append("name = ?");
	      sbSql.append(",acode = ?");
	      if ("false".equals(isvali)) {
		sbSql.append(", isvali = ?");
	      }
	      sbSql.append(" where code = ? and fcode = ?");
	      st = conn.prepareStatement(sbSql.toString());
	      int i = 1;
	      st.setString(i++, name == null ? "" : name);
	      // This second placeholder is acode and is bound to the cell code.
	      st.setString(i++, code == null ? "" : code);
	      if ("false".equals(isvali)) {
		st.setString(i++, isvali == null ? "" : isvali);
	      }
	      st.setString(i++, code == null ? "" : code);
	      st.setString(i++, fcode == null ? "" : fcode);
	      st.execute();
	    } catch (Exception e) {
	      e.printStackTrace();
	      return false;
	    } finally {
	      try {
		if (st != null) {
		  st.close();
		  st = null;
		} 
	      }catch(SQLException e) { e.printStackTrace(); } 
	    } 
	    
	   
	   
	    return true;
	  }

	/**
	 * Existence is tested on the pair code and fcode, the same key the update uses.
	 */
	public boolean SaveOrUpdateTagMent(Connection conn,TargetmentManage tmm) throws TargetException,
			SQLException {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			String code = tmm.getId().getCode();
			String fcode = tmm.getId().getFcode();
			String str = "select * from targetment_manage t where code = ? and fcode = ?";
			pstmt = conn.prepareStatement(str);
			pstmt.setString(1, code);
			pstmt.setString(2, fcode);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				return UpdateTagMent(conn,tmm);
			} else {
				return SaveTagMent(conn,tmm);
			}
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (rs != null) rs.close();
			} catch(Exception e) { }
			
			try {
				if (pstmt != null) pstmt.close();
			} catch (Exception e) { }
			
		}
	}

	/**
	 * Rewrites the descriptive and length columns of the row matched by code and fcode. It leaves
	 * orderid, isvali, formtype, vtype, defaultvalue, isdisabled, isreadonly, iskey, isorder and
	 * gridwidth untouched. Returns false on any exception without logging.
	 */
	public boolean UpdateTagMent(Connection conn,TargetmentManage tmm) throws TargetException,
			SQLException {
		String code = tmm.getId().getCode();
		String fcode = tmm.getId().getFcode();
		String name = tmm.getName();
		String type = tmm.getType();
		String tdesc = tmm.getTdesc();
		Long taglength = tmm.getTaglength();
		Long tagprecision = tmm.getTagprecision();
		Long tagscale = tmm.getTagscale();
		String aboutcode = tmm.getAboutcode();
		String format = tmm.getFormat();
		Long minlength = tmm.getMinlength();
		Long maxlength = tmm.getMaxlength();
		String isempty = tmm.getIsempty();
		String ismultiple = tmm.getIsmultiple();
		
		PreparedStatement st = null;
		try {
			StringBuffer sbSql = new StringBuffer("update targetment_manage set ");
			sbSql.append("name = ?");
			sbSql.append(", type = ?");
			sbSql.append(", tdesc = ?");
			sbSql.append(", taglength = ?");
			sbSql.append(", tagprecision = ?");
			sbSql.append(", tagscale = ?");
			sbSql.append(", aboutcode = ?");
			sbSql.append(", format = ?");
			sbSql.append(", minlength = ?");
			sbSql.append(", maxlength = ?");
			sbSql.append(", isempty = ?");
			sbSql.append(", ismultiple = ?");
			sbSql.append(", groupid = ?");
			sbSql.append(" where code = ? and fcode = ?");
			st = conn.prepareStatement(sbSql.toString());
			// Null numeric fields are bound as 0, and null strings below are bound as empty
			// strings.
			if (taglength == null) taglength = new Long("0"); 
			if (tagprecision == null) tagprecision = new Long("0"); 
			if (tagscale == null) tagscale = new Long("0"); 
			if (minlength == null) minlength = new Long("0"); 
			if (maxlength == null) maxlength = new Long("0"); 
			int i = 1;
			st.setString(i++, name == null ? "" : name);
			st.setString(i++, type == null ? "" : type);
			st.setString(i++, tdesc == null ? "" : tdesc);
			st.setLong(i++, taglength);
			st.setLong(i++, tagprecision);
			st.setLong(i++, tagscale);
			st.setString(i++, aboutcode == null ? "" : aboutcode);
			st.setString(i++, format == null ? "" : format);
			st.setLong(i++, minlength);
			st.setLong(i++, maxlength);
			st.setString(i++, isempty == null ? "" : isempty);
			st.setString(i++, ismultiple == null ? "" : ismultiple);
			// groupid is always cleared to an empty string, whatever the object holds.
			st.setString(i++, "");
			st.setString(i++, code == null ? "" : code);
			st.setString(i++, fcode == null ? "" : fcode);
			st.execute();
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (st != null) {
					st.close();
					st = null;
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * Inserts one row with 26 bound values. groupid is always empty, IS_SEARCH is always "1", and
	 * a null gridwidth is stored as 40. Failures are printed with their fcode.code pair and return
	 * false.
	 */
	public boolean SaveTagMent(Connection conn,TargetmentManage tmm) throws TargetException, SQLException {
		String code = tmm.getId().getCode();
		String fcode = tmm.getId().getFcode();
		String name = tmm.getName();
		String type = tmm.getType();
		String tdesc = tmm.getTdesc();
		Long taglength = tmm.getTaglength();
		Long tagprecision = tmm.getTagprecision();
		Long tagscale = tmm.getTagscale();
		Long orderid = tmm.getOrderid();
		String isvali = tmm.getIsvali();
		String formtype = tmm.getFormtype();
		String aboutcode = tmm.getAboutcode();
		String vtype = tmm.getVtype();
		String format = tmm.getFormat();
		Long minlength = tmm.getMinlength();
		Long maxlength = tmm.getMaxlength();
		String isempty = tmm.getIsempty();
		String defaultvalue = tmm.getDefaultvalue();
		String isdisabled = tmm.getIsdisabled();
		String isreadonly = tmm.getIsreadonly();
		String ismultiple = tmm.getIsmultiple();
		String iskey = tmm.getIskey();
		String isorder = tmm.getIsorder();
		Long gridwidth = tmm.getGridwidth();
		
		PreparedStatement st = null;
		try {
			String sql = "insert into targetment_manage (code, fcode, name," 
					+ "type, tdesc, taglength, tagprecision, tagscale, orderid,"
					+ " isvali, formtype, aboutcode, vtype, format, minlength, "
					+ "maxlength, isempty, defaultvalue, isdisabled, isreadonly,"
					+ " ismultiple, groupid, iskey, isorder, gridwidth,IS_SEARCH) values("
					+ "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			st = conn.prepareStatement(sql);
			// Null numeric fields are stored as 0 instead of SQL NULL.
			if (taglength == null) taglength = new Long("0"); 
			if (tagprecision == null) tagprecision = new Long("0"); 
			if (tagscale == null) tagscale = new Long("0"); 
			if (orderid == null) orderid = new Long("0"); 
			if (minlength == null) minlength = new Long("0"); 
			if (maxlength == null) maxlength = new Long("0"); 
			
			int i = 1;
			st.setString(i++, code == null ? "" : code);
			st.setString(i++, fcode == null ? "" : fcode);
			st.setString(i++, name == null ? "" : name);
			st.setString(i++, type == null ? "" : type);
			st.setString(i++, tdesc == null ? "" : tdesc);
			st.setLong(i++, taglength);
			st.setLong(i++, tagprecision);
			st.setLong(i++, tagscale);
			st.setLong(i++, orderid);
			st.setString(i++, isvali == null ? "" : isvali);
			st.setString(i++, formtype == null ? "" : formtype);
			st.setString(i++, aboutcode == null ? "" : aboutcode);
			st.setString(i++, vtype == null ? "" : vtype);
			st.setString(i++, format == null ? "" : format);
			st.setLong(i++, minlength);
			st.setLong(i++, maxlength);
			st.setString(i++, isempty == null ? "" : isempty);
			st.setString(i++, defaultvalue == null ? "" : defaultvalue);
			st.setString(i++, isdisabled == null ? "" : isdisabled);
			st.setString(i++, isreadonly == null ? "" : isreadonly);
			st.setString(i++, ismultiple == null ? "" : ismultiple);
			st.setString(i++, "");
			st.setString(i++, iskey == null ? "" : iskey);
			st.setString(i++, isorder == null ? "" : isorder);
			// A null width becomes 40 here, unlike the read paths above, which never produce less
			// than 80.
			st.setLong(i++, gridwidth == null ? 40: gridwidth);
			st.setString(i++, "1");
			st.execute();
		} catch (Exception e) {
			System.err.println("处理"+fcode+"."+code+"出错");
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (st != null) {
					st.close();
					st = null;
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return true;
	}
	
  
  /**
   * Only constructs the DAO; it opens no connection and runs no query.
   */
  public static void main(String[] args){
  	TargetDAOByMetaData dao = new TargetDAOByMetaData();
  }


}
