/*
 * Provides shared data access for table-driven create, read, update and delete work. Request
 * parameters become DataField entries in a DBRow, the row goes into a TableData, and a
 * DataBaseFactory obtained under an admin authorization saves, updates or deletes it. A
 * caller-supplied Hashtable maps parameter names to a type string (DATE, TIMESTAMP, NUMBER or
 * other) and also filters: parameters missing from it are ignored. Batch paths read a table's
 * layout from TARGETMENT_MANAGE, fill one row per input map, convert date values and save or
 * delete in one transaction. Paging helpers add dialect-specific range values, and the JSON
 * helpers wrap each row's own text in brackets.
 */
package com.altedor.base;

import com.galdario.dbutil.UUID;
import com.galdario.nrp.util.NrpUtils;
import com.galdario.target.model.TargetDAO;
import com.galdario.target.util.TargetException;
import com.galdario.util.Calhelper;
import com.galdario.util.CloneUtil;
import com.altedor.software.database.local.LocalDataBaseFactory;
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
import com.spring.ConfigManager;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.sql.DataSource;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class BaseBO {
	/**
	 * When true, field values are read with request.getParameter; when false (the default) they
	 * are read through WebParamUtil.getChParameter. It is consulted by the keylist and DBRow
	 * Save/Update overloads, the idname Update, and for cellvalue only in the idname UpdateByCell.
	 */
	private boolean BChParameter = false;

	public BaseBO() {
	}
	/**
	 * Lazily created shared instance; getInstance builds it with the no-arg constructor, so its
	 * BChParameter is false.
	 */
	private static BaseBO bo =null;
	
	public static BaseBO getInstance(){
		if(bo==null){
			bo= new BaseBO();
		}
		return bo;
	}

	/**
	 * Chooses how request values are read by the methods that consult BChParameter.
	 */
	public BaseBO(boolean bChParameter) {
		this.BChParameter = bChParameter;
	}
	
 
	/**
	 * Opens a connection through the admin-authorized factory. An UnauthorizedException is printed
	 * and rethrown as a RuntimeException, so an authorization failure never comes back as null.
	 * The caller owns the connection and must close it, as DeleteContainSubset does in its finally
	 * block.
	 */
	public static Connection getDatabaseConn() {
		Connection con = null;
		try {
			DataBaseFactory db = DataBaseFactory
					.getInstance(DBAuthorizationFactory.getInstance()
							.createAdminAuthorization());
			 con = db.getConnection();  
			 return con;

		} catch (UnauthorizedException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}   
	}
	/**
	 * 取直连数据源
	 * 
	 * @return
	 */
	public static Connection getDirectDBConn() {
		// Uses the data source registered as dataSourceDirect in ConfigManager; a SQLException
		// while connecting returns null instead of throwing, so callers must test the result.
		Connection connection;
		try {
			DataSource ds = ConfigManager.getInstance().getDataSource("dataSourceDirect");
			connection = ds.getConnection();
		} catch (SQLException e) {
			return null;
		}
		return connection;
	}
	
	  
	
	
	/**
	 * Returns null here; no query condition is built at this level.
	 */
	public BaseCondition genCondition(){
		return null;
	}

	/**
	 * Returns null here. output(BaseCondition) and getSize(BaseCondition) read element 0 of the
	 * result as SQL text and element 1 as a String[] of bind values, so they need an override of
	 * this method.
	 */
	public ArrayList buildQueryCaseString(BaseCondition condition,boolean bsize) {
		return null;/* abstract method */
	}

	/**
	 * Looks the factory up on each call. On UnauthorizedException it prints the trace and returns
	 * null, so every caller that chains a call onto the result would then throw
	 * NullPointerException.
	 */
	public DataBaseFactory getDatabase() {
		try {
			return DataBaseFactory
					.getInstance(DBAuthorizationFactory.getInstance()
							.createAdminAuthorization());

		} catch (UnauthorizedException e) {
			e.printStackTrace();
		}
		return null;
	}

	public boolean Save(HttpServletRequest request, String tableID,Hashtable p) {

		// The literal "ID" selects the String idname overload, so column ID always receives a
		// fresh UUID.
		return Save(request, tableID, "ID", p);
	}

	/**
	 * Builds one insert row. Non-key parameters named in p are converted by type, and each key in
	 * keylist is then appended with a value taken from the request or a generated UUID. The result
	 * is whatever the factory's save returns.
	 */
	public boolean Save(HttpServletRequest request, String tableID,List keylist, Hashtable p) {
		DBRow row = new DBRow();
		String type = null;
		Enumeration paraNames = request.getParameterNames();
		while (paraNames.hasMoreElements()) {
			String paraName = (String) paraNames.nextElement();
			boolean bkey = false;
			for (int i = 0; i < keylist.size(); i++) {
				if (paraName.equalsIgnoreCase(((String)keylist.get(i)))){
					bkey = true;
					break;
				}
			}		
			// Keys are matched case-insensitively and skipped here; the loop after this one adds
			// them with their own value rules.
			if (bkey)continue;
			
			// p is looked up with the exact parameter case, unlike the case-insensitive key check
			// above, so a type entry under different case leaves the parameter out.
			type = (String) p.get(paraName);
			if (type == null)
				continue;
			String paraValue = BChParameter?request.getParameter(paraName) : WebParamUtil.getChParameter(request, paraName);

			DataField df = new DataField();
			df.setFieldID(paraName);

			// DATE values are parsed as yyyy-MM-dd into java.sql.Date and TIMESTAMP values as
			// yyyy-MM-dd HH:mm:ss into java.sql.Timestamp. NUMBER and any other type keep the
			// string, and for every type a null or whitespace-only value becomes null.
			if (type.equalsIgnoreCase("DATE")) {
				if (paraValue != null && !"".equals(paraValue.trim())) {
					df
							.setValue(new java.sql.Date(Calhelper
									.CovertStringToDate(paraValue, "yyyy-MM-dd")
									.getTime()));
				} else {
					df.setValue(null);
				}
			} else if (type.equalsIgnoreCase("TIMESTAMP")) {
				if (paraValue != null && !"".equals(paraValue.trim())) {
					df.setValue(new java.sql.Timestamp(Calhelper
							.CovertStringToDate(paraValue,
									"yyyy-MM-dd HH:mm:ss").getTime()));
				} else {
					df.setValue(null);
				}
			} else if (type.equalsIgnoreCase("NUMBER")) {
				if (paraValue != null && !"".equals(paraValue.trim())) {
					df.setValue(paraValue);
				} else {
					df.setValue(null);
				}
			} else {
				if (paraValue != null && !"".equals(paraValue.trim())) {
					df.setValue(paraValue);
				} else {
					df.setValue(null);
				}
			}
			row.add(df);
		}
		// Key names are upper-cased before lookup. Example: keylist ["docId"] gives field DOCID;
		// if DOCID is not posted but docid=42 is, the field gets "42".
		for (int i = 0; i < keylist.size(); i++) {
			String pkey = ((String)keylist.get(i)).toUpperCase();
			DataField df = new DataField();
			df.setFieldID(pkey);
			if((request.getParameter(pkey) != null&&!request.getParameter(pkey).equals(""))||(request.getParameter(pkey.toLowerCase())!=null&&!request.getParameter(pkey.toLowerCase()).equals(""))){
				df.setValue(request.getParameter(pkey)==null?request.getParameter(pkey.toLowerCase()):request.getParameter(pkey));
			}else{
				// With neither spelling of the key posted with a value, a new UUID string becomes
				// the key, so the row is inserted under a generated id.
				df.setValue(UUID.randomUUID().toString());
			}
			row.add(df);
		}
		TableData td = new TableData(tableID);
		td.addRow(row);
		return getDatabase().save(td);
	}

	/**
	 * Fills a caller-supplied row that may already hold key or fixed fields. Any parameter whose
	 * name matches an existing field ID, ignoring case, is skipped, so the caller's values win.
	 * The passed row is changed in place by the added fields.
	 */
	public boolean Save(HttpServletRequest request, String tableID,DBRow row, Hashtable p) {

		String type = null;
		Enumeration paraNames = request.getParameterNames();
		while (paraNames.hasMoreElements()) {
			String paraName = (String) paraNames.nextElement();
			boolean bkey = false;
			for (int i = 0; i < row.size(); i ++) {
				if (paraName.equalsIgnoreCase((((DataField)row.get(i)).getFieldID()))){
					bkey = true;
					break;
				}
			}		
			if (bkey)continue;
			
			type = (String) p.get(paraName);
			if (type == null)
				continue;

			String paraValue = BChParameter?request.getParameter(paraName) : WebParamUtil.getChParameter(request, paraName);

			DataField df = new DataField();
			df.setFieldID(paraName);

			if (type.equalsIgnoreCase("DATE")) {
				if (paraValue != null && !"".equals(paraValue.trim())) {
					df
							.setValue(new java.sql.Date(Calhelper
									.CovertStringToDate(paraValue, "yyyy-MM-dd")
									.getTime()));
				} else {
					df.setValue(null);
				}
			} else if (type.equalsIgnoreCase("TIMESTAMP")) {
				if (paraValue != null && !"".equals(paraValue.trim())) {
					df.setValue(new java.sql.Timestamp(Calhelper
							.CovertStringToDate(paraValue,
									"yyyy-MM-dd HH:mm:ss").getTime()));
				} else {
					df.setValue(null);
				}
			} else if (type.equalsIgnoreCase("NUMBER")) {
				if (paraValue != null && !"".equals(paraValue.trim())) {
					df.setValue(paraValue);
				} else {
					df.setValue(null);
				}
			} else {
				if (paraValue != null && !"".equals(paraValue.trim())) {
					df.setValue(paraValue);
				} else {
					df.setValue(null);
				}
			}
			row.add(df);
		}
		
		TableData td = new TableData(tableID);
		td.addRow(row);

		return getDatabase().save(td);
	}
	
	
	/**
	 * 获取最大编码（目录用，需要根据编码长度来定规则，此方法为扩展,可根据实际需要修改）
	 * 
	 * @param type
	 *            类型
	 * @param fdirectory
	 *            上级目录编码
	 * @return
	 */
	public String getMaxcode(String type, String fdirectory) {
		// Computes the next directory code below fdirectory in hybk_doc_directory. The first query
		// takes the largest child code and its length; the second reads the directory's own code.
		// Both filter with LIKE, so wildcards in the arguments match several rows. If no aggregate
		// row exists, or there are no children and the second query finds no row, the result is
		// "".
		Connection con = getDatabase().getConnection();
		PreparedStatement st = null;
		PreparedStatement st2 = null;
		ResultSet rs = null;
		ResultSet rs2 = null;
		String paramValue = "";
		try {
			// 根据编码长度递规则设定时，需根据实际情况修改以下规则
			con.setAutoCommit(false);
			String sql = "select max(t.DIRECTORYCODE) MAXCODE,"
					+ "length(max(t.DIRECTORYCODE)) COUNT" + " from "
					+ "hybk_doc_directory t "
					+ "where t.type like ? and t.fdirectoryid like ?";
			st = con.prepareStatement(sql);
			st.setString(1, type);
			st.setString(2, fdirectory);
			rs = st.executeQuery();
			String sql2 = "select t.directorycode,length(directorycode) dircount from hybk_doc_directory t "
					+ "where t.type like ? and "
					+ " t.directoryid like ?";
			st2 = con.prepareStatement(sql2);
			st2.setString(1, type);
			st2.setString(2, fdirectory);
			rs2 = st2.executeQuery();
			String maxcode = null;
			int count = 0;
			if (rs.next()) {
				maxcode = rs.getString("MAXCODE");
				count = rs.getInt("COUNT");
				if (maxcode == null || "".equals(maxcode)) {
					if (rs2.next()) {
						String dircode = rs2.getString("DIRECTORYCODE");
						int dircount = rs2.getInt("DIRCOUNT");
						if (dircode == null || "".equals(dircode)) {
							paramValue = "001";
						} else {
							// No children yet: one "001" is added per three characters of the
							// parent code, plus one more. Example: parent code "001002" has length
							// 6, so i runs 0..2 and the result is "001001001". An empty parent
							// code gives "001".
							for (int i = 0; i <= dircount / 3; i++) {
								paramValue = paramValue + "001";
							}							
						}
					}
				} else {					
					// Children exist: the largest code is incremented as an int and left-padded
					// with zeros to its old length. Example: "001002" parses to 1002, becomes
					// "1003", and is padded to "001003". Codes must be all digits and within int
					// range for parseInt.
					paramValue = (Integer.parseInt(maxcode) + 1) + "";
					for (int i = paramValue.length(); i < count; i++) {
						paramValue = "0" + paramValue;
					}
				}
			}
			con.commit();
		} catch (SQLException e) {
			try {
				con.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			return paramValue;
		} finally {
			try {

				if (st != null) {
					st.close();
				}
				if (st2 != null) {
					st2.close();
				}

				if (rs != null) {
					rs.close();
				}
				if (rs2 != null) {
					rs2.close();
				}

				if (con != null) {
					con.close();
				}
				con = null;

			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return paramValue;

	}
	
	
	
	//保存时传入主键名  例：ATMDEVICEID
	public boolean Save(HttpServletRequest request, String tableID,String idname, Hashtable p) {
        
		// Inserts one row from the parameters listed in p, always read through getChParameter
		// whatever BChParameter says. The idname parameter is skipped by exact-case comparison.
		// The key then always gets a new UUID, so any posted id is ignored and each call inserts a
		// new key.
		DBRow row = new DBRow();
		
		String type = null;
		Enumeration paraNames = request.getParameterNames();
		while (paraNames.hasMoreElements()) {
			String paraName = (String) paraNames.nextElement();
			
			if (paraName.equals(idname))continue;
			type = (String) p.get(paraName);
			if (type == null)continue;
			
			String paraValue = WebParamUtil.getChParameter(request, paraName);

			DataField df = new DataField();
			df.setFieldID(paraName);

			if (type.equalsIgnoreCase("DATE")) {
				if (paraValue != null && !"".equals(paraValue.trim())) {
					df
							.setValue(new java.sql.Date(Calhelper
									.CovertStringToDate(paraValue, "yyyy-MM-dd")
									.getTime()));
				} else {
					df.setValue(null);
				}
			} else if (type.equalsIgnoreCase("TIMESTAMP")) {
				if (paraValue != null && !"".equals(paraValue.trim())) {
					df.setValue(new java.sql.Timestamp(Calhelper
							.CovertStringToDate(paraValue,
									"yyyy-MM-dd HH:mm:ss").getTime()));
				} else {
					df.setValue(null);
				}
			} else if (type.equalsIgnoreCase("NUMBER")) {
				if (paraValue != null && !"".equals(paraValue.trim())) {
					df.setValue(paraValue);
				} else {
					df.setValue(null);
				}
			} else {
				if (paraValue != null && !"".equals(paraValue.trim())) {
					df.setValue(paraValue);
				} else {
					df.setValue(null);
				}
			}
			row.add(df);
		}

		DataField df = new DataField();
		df.setFieldID(idname);
		df.setValue(UUID.randomUUID().toString());
		row.add(df);

		TableData td = new TableData(tableID);
		td.addRow(row);

		return getDatabase().save(td);
	}

	//jdbc批量操作
	public boolean operateByTransaction(String type,String tableID, List list) {  
    	// Runs a batch insert ("I") or delete ("D") of the maps in list within one transaction on
    	// a connection from the factory. That factory must be a LocalDataBaseFactory or the cast
    	// throws ClassCastException. It commits only when the factory call returns true and
    	// otherwise rolls back, so "U" and any other type string end in a rollback and a false
    	// result.
    	Connection conn = null;
    	boolean result = false;
    	conn=null;
    	
    	LocalDataBaseFactory factory = (LocalDataBaseFactory)getDatabase();
    	boolean isAutoCommit=true;
    	try{     		
	    	conn = factory.getConnection();
	    	// The connection's original auto-commit mode is saved so it can be restored after
	    	// commit or rollback, before the connection is closed.
	    	isAutoCommit=conn.getAutoCommit();
			conn.setAutoCommit(false);//事务提交开始
			
			// Row layout comes from TARGETMENT_MANAGE via getTableData, and each map supplies
			// values by field code.
			TableData td = this.getTableData(conn,tableID, list);
			if("U".equals(type)){
				// 更新不在此处处理，result 保持 false
			}else if("D".equals(type)){
				result = factory.deleteByTransaction(conn,td);
			}else if("I".equals(type)){
				result = factory.saveByTransaction(conn,td); 
			}
			
			if(result){
				conn.commit();  
			}else{
				conn.rollback();
			}
			conn.setAutoCommit(isAutoCommit);
    	} catch(SQLException sqle) {
            try {
                conn.rollback();  
                conn.setAutoCommit(isAutoCommit);
            } catch (SQLException e) { e.printStackTrace(); }
            sqle.printStackTrace(System.err);    
            return false;
        } finally { 
            try {
                // A failure to close returns false from finally, which overrides the earlier
                // result even after a successful commit.
                if(conn != null) conn.close();
            } catch (SQLException ex) {
                ex.printStackTrace(System.err);
                return false;
            }
        }    
		return result;
    }
	
	//jdbc批量操作
	public TableData getTableData(Connection conn,String tableID, List list) throws SQLException {  

		// The layout is read once for tableID and copied for each map. Fields missing from a map
		// get null, or their date default through getValue, and map keys that are not fields are
		// ignored.
		TableData td = new TableData(tableID);		
		DBRow row = getDBRow(conn,tableID);
		Map map = null;
		DBRow rowTemp = null;
		for(int i =0;i < list.size();i++){
			map = (Map) list.get(i);			
			rowTemp =(DBRow)CloneUtil.deepClone(row);//深度Clone，防止循环时导致取数时只能最后取到最后一条的值
			setDBRowValues(rowTemp,map);
			td.addRow(rowTemp);			
		}  
		
		return td;
    }
	
	//jdbc批量操作
	public TableData getTableData(Connection conn, List list) throws SQLException {  
		
		// A null or empty list yields an empty TableData without a table id. Each map must carry a
		// "tableID" entry (a missing one makes toString throw NullPointerException), so rows for
		// different tables can share one TableData.
		if(list==null||list.size()==0){
			return new TableData();
		}
		String tableID = null;
		TableData td = new TableData();
		DBRow row = null;
		Map map = null;
		for(int i =0;i < list.size();i++){
			map = (Map) list.get(i);
			tableID = map.get("tableID").toString();
			// The layout is read again for every map, so each row is a separate object and needs
			// no clone.
			row = getDBRow(conn,tableID);  
			setDBRowValues(row,map);
			td.addRow(row);
		}  
		return td;
    }
    
	/**
	 * 给DBRow各个字段赋值
	 * @param row  目标行
	 * @param map  字段编码到值的映射
	 */
    private void setDBRowValues(DBRow row,Map map){
		DataField d = null;
		for(int i =0;i < row.size();i++){
	      d = (DataField)row.get(i);

	      // Values are looked up by the field code exactly as stored, so map keys must match its
	      // case.
	      Object value = getValue(d,map.get(d.getFieldID()));
	      
	      d.setValue(value);
	      
	    }  
    }
	
    /**
     * Converts a value for a DATE or TIMESTAMP field, compared in exact upper case unlike the
     * request paths; values for every other type pass through unchanged. A blank value uses the
     * field's default when one is set, "sysdate" (any case) meaning the current time as
     * java.sql.Date and anything else parsed as yyyy-MM-dd. A blank value with no default becomes
     * null.
     */
    private Object getValue(DataField df,Object value){
	    String type = df.getType();
	    String format = "yyyy-MM-dd";
	    String defaultValue = df.getDefaultValue();
	    
	    if(!"DATE".equals(type) && !"TIMESTAMP".equals(type))
	    	return value;
	    
	    boolean empty = value == null || "".equals(String.valueOf(value).trim());
	    if(defaultValue != null && !"".equals(defaultValue.trim()) && empty){
	    	if("sysdate".equalsIgnoreCase(defaultValue)){
	    		return new java.sql.Date(new java.util.Date().getTime());
	    	}else{
	    		return new java.sql.Date(Calhelper.CovertStringToDate(String.valueOf(defaultValue), format).getTime());
	    	}
	    } else if(empty){
	    	return null;
	    }else{
	    	// A TIMESTAMP value longer than 10 characters after trimming is parsed with time of
	    	// day; a 10-character yyyy-MM-dd value, or any DATE value, becomes a java.sql.Date.
	    	if("TIMESTAMP".equals(type) && String.valueOf(value).trim().length() > 10){
	    		return new java.sql.Timestamp(Calhelper.CovertStringToDate(String.valueOf(value), "yyyy-MM-dd HH:mm:ss").getTime());
	    	}
	    	return new java.sql.Date(Calhelper.CovertStringToDate(String.valueOf(value), format).getTime());
	    }
	    

   }
    
    
    //取得表结构
    public DBRow getDBRow(Connection conn,String tableID) throws SQLException {

		// Builds a row layout from the TARGETMENT_MANAGE rows whose FCODE equals tableID, one
		// DataField per result row, in result order. An unknown table gives an empty row. A
		// SQLException is printed and null returned despite the throws clause, and a null or
		// non-numeric TAGLENGTH throws NumberFormatException.
		DBRow row = new DBRow();
		PreparedStatement st = null;
		ResultSet rs = null;
		try {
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
				// A column is a key only when its ISKEY value is exactly "KEY".
				fs.setPrimaryKey(isKey(rs.getString("ISKEY")));
				fs.setLength(Integer.parseInt(rs.getString("TAGLENGTH")));
				df.setField(fs);
				row.add(df);
			}

			return row;

		} catch (SQLException e) {
			e.printStackTrace();
		}  finally {
			try {

				if (st != null) {
					st.close();
				}
				
				if (rs != null) {
					rs.close();
				}
				
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return null;

	}


    public DBRow getDBRowByMetaData(Connection conn,String tableID)
            throws SQLException {
        // Builds a row layout from the live table instead of TARGETMENT_MANAGE. Key columns come
        // from DatabaseMetaData.getPrimaryKeys, whose column 4 is COLUMN_NAME. Name comparisons
        // are case-sensitive, so tableID must match the case the driver reports.
        DBRow row = new DBRow();
        ResultSet rs = null;
        ResultSet rsKey = null;
        try {
            // primary key
            DatabaseMetaData dbmd = conn.getMetaData();
            rsKey = dbmd.getPrimaryKeys(null, null, tableID);
            List listKey = new ArrayList();
            while (rsKey.next()) {
                listKey.add(rsKey.getString(4));              
            }

            Statement pstmt = conn.createStatement();
            // The false predicate returns no rows, only column metadata; tableID is concatenated
            // into the SQL text.
            rs = pstmt.executeQuery("select * from " + tableID + " where 1 = 2");
            ResultSetMetaData rsmd = rs.getMetaData();
            int numberOfColumns = rsmd.getColumnCount();

            DataField df = null;
            FieldStructure fs = null;
            
            for (int i = 1; i <= numberOfColumns; i++) {
                df = new DataField();
                fs = new FieldStructure();
                df.setFieldID(rsmd.getColumnName(i));
                fs.setTableID(rsmd.getTableName(i));
                fs.setFieldID(rsmd.getColumnName(i));
                fs.setType(rsmd.getColumnTypeName(i));
                fs.setLength(rsmd.getPrecision(i));
                // The scale is stored as text, matching how getDBRow stores TAGPRECISION.
                fs.setDecimalDigits(String.valueOf(rsmd.getScale(i)));
                fs.setPrimaryKey(isKey(listKey, rsmd.getColumnName(i)));

                df.setField(fs);
                row.add(df);
            }

            

            return row;
        } finally {
            try {
                if (rs != null)
                    rs.close();
            } catch (Exception e) {

            }
            try {
                if (rsKey != null)
                    rsKey.close();
            } catch (Exception e) {

            }
        }
    }
    
  
	private boolean isKey(List listKey, String columnName) throws SQLException {
		for (int i =0; i < listKey.size(); i++) {
			// Exact, case-sensitive comparison against the primary-key names read from metadata.
			if (columnName.equals(listKey.get(i))) {
				return true; 
			}
		}
		return false; 		
	}
	
	private boolean isKey(String colValue) {
		return "KEY".equals(colValue);
	}
	

	/**
	 * False only when new_or_edit is absent or "create"; "edit" and any other value give true.
	 */
	public static boolean isUpdate(HttpServletRequest request) {
		boolean bkey = true;
		String new_or_edit = request.getParameter("new_or_edit");
		if (new_or_edit == null || new_or_edit.equals("create")) {
			bkey = false;
		} else if (new_or_edit.equals("edit")) {
			bkey = true;
		}

		return bkey;
	}

	
	/**
	 * Loads the table's key fields via TargetDAO and fills each from the request parameter named
	 * by its upper-cased field ID. The loaded DataField objects are changed in place and added to
	 * the new row.
	 */
	public static DBRow getIdentify(HttpServletRequest request,
			String tableID) throws TargetException {
		TargetDAO dao = new TargetDAO();
		DBRow row = dao.GetKeysForLoad(tableID);

		DBRow newrow = new DBRow();
		for (int i = 0; i < row.size(); i++) {
			Object obj = row.get(i);
			DataField df = (DataField) obj;
			
			String v = request.getParameter(df.getFieldID().toUpperCase());
			boolean hasvalue = true;
			if (v == null || v.equals(""))
				hasvalue = false;
			else
				hasvalue = true;
			if (hasvalue && df.getType().equals("DATE")) {

				df
						.setValue(new java.sql.Date(Calhelper.CovertStringToDate(
								v, "yyyy-MM-dd").getTime()));

			} else if (df.getType().equalsIgnoreCase("TIMESTAMP")) {

				if (v != null && !v.equals(""))
					df
							.setValue(new java.sql.Timestamp(Calhelper
									.CovertStringToDate(v,
											"yyyy-MM-dd HH:mm:ss").getTime()));
				else
					df.setValue(new java.sql.Timestamp((new java.util.Date())
							.getTime()));

			} else if (df.getType().equalsIgnoreCase("NUMBER")) {

				if (v != null && !v.equals(""))
					df.setValue(v);
				else
					df.setValue(null);
			} else if (!hasvalue
					|| (df.getType().equals("DATE")
							|| (df.getType().equals("TIMESTAMP")) || df
							.getType().equalsIgnoreCase("NUMBER"))) {
				df.setValue(UUID.randomUUID().toString());
			} else {
				df.setValue(v);
			}
			newrow.add(df);
		}
		return newrow;
		
	}

	public DBRow getByIdentify(String tableID, DBRow row) {

		// The factory builds the select from the row's key fields; only the first result row is
		// returned, or null when none match.
		Query query = getDatabase().parseByIdentify(row, tableID);

		DBRow rrow = null;
		Collection coll = getDatabase().output(query.getQueryText(),
				query.getValues());
		Iterator iter = coll.iterator();

		while (iter.hasNext()) {
			rrow = (DBRow) iter.next();
			break;
		}

		return rrow;
	}
	
	public DBRow getByIdentify(String tableID,String Pkcode,String Pkvalue){
		// Wraps a single key column and its value in a one-field row marked as primary key, then
		// looks it up the same way as the overload above.
		DBRow row=new DBRow();
		DataField df=new DataField();
		df.setFieldID(Pkcode);
		df.setPrimaryKey(true);
		df.setValue(Pkvalue);
		row.add(df);
		Query query = getDatabase().parseByIdentify(row, tableID);

		DBRow rrow = null;
		Collection coll = getDatabase().output(query.getQueryText(),
				query.getValues());
		Iterator iter = coll.iterator();

		while (iter.hasNext()) {
			rrow = (DBRow) iter.next();
			break;
		}

		return rrow;
	}

	public void Update(HttpServletRequest request, String tableID,
			Hashtable p) {

		// The literal "ID" resolves to the String idname overload, and its boolean result is
		// discarded here.
		Update(request, tableID, "ID", p);
	}

	/**
	 * Builds an update row like the keylist Save but marks keys as primary and never generates
	 * one. A key posted under neither spelling gets a null value, and the factory's result is
	 * discarded.
	 */
	public void Update(HttpServletRequest request, String tableID,
			List keylist, Hashtable p) {
		DBRow row = new DBRow();
		String type = null;
		Enumeration paraNames = request.getParameterNames();
		while (paraNames.hasMoreElements()) {
			String paraName = (String) paraNames.nextElement();
			boolean bkey = false;
			for (int i = 0; i < keylist.size(); i++) {
				if (paraName.equalsIgnoreCase(((String)keylist.get(i)))){
					bkey = true;
					break;
				}
			}
			
			if (bkey)continue;
			
			type = (String) p.get(paraName);
			if (type == null)
				continue;

			String paraValue = BChParameter?request.getParameter(paraName) : WebParamUtil.getChParameter(request, paraName);

			DataField df = new DataField();
			df.setFieldID(paraName);
			
			if (type.equalsIgnoreCase("DATE")) {
				if (paraValue != null && !"".equals(paraValue.trim())) {
					df
							.setValue(new java.sql.Date(Calhelper
									.CovertStringToDate(paraValue, "yyyy-MM-dd")
									.getTime()));

				} else {
					df.setValue(null);
				}
			} else if (type.equalsIgnoreCase("TIMESTAMP")) {
				if (paraValue != null && !"".equals(paraValue.trim())) {
					df.setValue(new java.sql.Timestamp(Calhelper
							.CovertStringToDate(paraValue,
									"yyyy-MM-dd HH:mm:ss").getTime()));
				} else {
					df.setValue(null);
				}
			} else if (type.equalsIgnoreCase("NUMBER")) {
				if (paraValue != null && !"".equals(paraValue.trim())) {
					df.setValue(paraValue);
				} else {
					df.setValue(null);
				}
			} else {
				if (paraValue != null && !"".equals(paraValue.trim())) {
					df.setValue(paraValue);
				} else {
					df.setValue(null);
				}
			}
			row.add(df);
		}
		
		for (int i = 0; i < keylist.size(); i++) {
			String pkey = ((String)keylist.get(i)).toUpperCase();
			DataField df = new DataField();
			df.setFieldID(pkey);
			df.setPrimaryKey(true);
			df.setValue(request.getParameter(pkey)==null?request.getParameter(pkey.toLowerCase()):request.getParameter(pkey));
			row.add(df);
		}
		TableData td = new TableData(tableID);
		td.addRow(row);
		getDatabase().update(td);
	}

	/**
	 * Updates using a caller row that already holds the key fields. Parameters naming an existing
	 * field, ignoring case, are skipped, and the passed row gains the new fields.
	 */
	public boolean Update(HttpServletRequest request, String tableID,
			DBRow row, Hashtable p) {
		String type = null;
		Enumeration paraNames = request.getParameterNames();
		while (paraNames.hasMoreElements()) {
			String paraName = (String) paraNames.nextElement();
			boolean bkey = false;
			for (int i = 0; i < row.size(); i++) {
				if (paraName.equalsIgnoreCase((((DataField)row.get(i)).getFieldID()))){
					bkey = true;
					break;
				}
			}
			
			if (bkey)continue;
			
			type = (String) p.get(paraName);
			if (type == null)
				continue;

			String paraValue = BChParameter?request.getParameter(paraName) : WebParamUtil.getChParameter(request, paraName);

			DataField df = new DataField();
			df.setFieldID(paraName);
			
			if (type.equalsIgnoreCase("DATE")) {
				if (paraValue != null && !"".equals(paraValue.trim())) {
					df
							.setValue(new java.sql.Date(Calhelper
									.CovertStringToDate(paraValue, "yyyy-MM-dd")
									.getTime()));

				} else {
					df.setValue(null);
				}
			} else if (type.equalsIgnoreCase("TIMESTAMP")) {
				if (paraValue != null && !"".equals(paraValue.trim())) {
					df.setValue(new java.sql.Timestamp(Calhelper
							.CovertStringToDate(paraValue,
									"yyyy-MM-dd HH:mm:ss").getTime()));
				} else {
					df.setValue(null);
				}
			} else if (type.equalsIgnoreCase("NUMBER")) {
				if (paraValue != null && !"".equals(paraValue.trim())) {
					df.setValue(paraValue);
				} else {
					df.setValue(null);
				}
			} else {
				if (paraValue != null && !"".equals(paraValue.trim())) {
					df.setValue(paraValue);
				} else {
					df.setValue(null);
				}
			}
			row.add(df);
		}
		
		
		TableData td = new TableData(tableID);
		td.addRow(row);
		return getDatabase().update(td);
	}
	
	//更新时传入主键名  例：ATMDEVICEID
	public boolean Update(HttpServletRequest request, String tableID,String idname, Hashtable p) {
        
		// Copies every parameter listed in p as plain text with no type conversion, and blank
		// values are kept rather than turned into null. The parameter equal to idname, ignoring
		// case, is flagged as key but still stays in the row; if it is not posted, the row has no
		// key field.
		DBRow row = new DBRow();
		
		Enumeration paraNames = request.getParameterNames();
		while (paraNames.hasMoreElements()) {
			String paraName = (String) paraNames.nextElement();
			if (p.get(paraName)==null)continue;
			String paraValue = BChParameter?request.getParameter(paraName) : WebParamUtil.getChParameter(request, paraName);

			DataField df = new DataField();
			df.setFieldID(paraName);
			
			if (paraName.equalsIgnoreCase(idname)){
				df.setPrimaryKey(true);
			}
			df.setValue(paraValue);

			row.add(df);
		}

		
		TableData td = new TableData(tableID);
		td.addRow(row);
			
		return getDatabase().update(td);
	}
	
	/**
	 * A cell update needs a cellname parameter that is also listed in p, and both p and the name
	 * must be non-null.
	 */
	private boolean isUpdatableCell(HttpServletRequest request, Hashtable p) {
		String name = WebParamUtil.getChParameter(request, "cellname");
		return name != null && p != null && p.get(name) != null;
	}
	
	//按单元格更新，row 中已含主键
	public boolean UpdateByCell(HttpServletRequest request, String tableID,DBRow row, Hashtable p) {
		// Adds one field, named by cellname and holding cellvalue as text, to a caller row that
		// must already contain the keys; an empty cellvalue is written as is.
		if (!isUpdatableCell(request, p)) return false;
     				
		
			String name = WebParamUtil.getChParameter(request, "cellname");
			String value = WebParamUtil.getChParameter(request, "cellvalue");
			
			DataField df1 = new DataField();
			df1.setFieldID(name);

			df1.setValue(value);

			row.add(df1);
		
		
		TableData td = new TableData(tableID);
		td.addRow(row);
		return getDatabase().update(td);
	}
	
	//按单元格更新，传入主键名列表
	public boolean UpdateByCell(HttpServletRequest request, String tableID,List keylist, Hashtable p) {
		// Keys come from the upper-cased key name or its lower-case form, as in the keylist
		// Update, followed by the single cell field.
		if (!isUpdatableCell(request, p)) return false;
        
		DBRow row = new DBRow();
		
		for (int i = 0; i < keylist.size(); i++) {
			String pkey = ((String)keylist.get(i)).toUpperCase();
			DataField df = new DataField();
			df.setFieldID(pkey);
			df.setPrimaryKey(true);
			df.setValue(request.getParameter(pkey)==null?request.getParameter(pkey.toLowerCase()):request.getParameter(pkey));
			row.add(df);
		}
				
			String name = WebParamUtil.getChParameter(request, "cellname");
			String value = WebParamUtil.getChParameter(request, "cellvalue");
			
			DataField df1 = new DataField();
			df1.setFieldID(name);

			df1.setValue(value);

			row.add(df1);
		
		
		TableData td = new TableData(tableID);
		td.addRow(row);
		return getDatabase().update(td);
	}
	
//	更新时传入主键名  例：ATMDEVICEID
	public boolean UpdateByCell(HttpServletRequest request, String tableID,String idname, Hashtable p) {
		if (!isUpdatableCell(request, p)) return false;
        
		DBRow row = new DBRow();
		
				
			// The key is read by the exact idname through getChParameter. Only cellvalue honours
			// BChParameter; cellname is always read through getChParameter.
			String paraValue = WebParamUtil.getChParameter(request, idname);

			DataField df = new DataField();
			df.setFieldID(idname);
			df.setPrimaryKey(true);
			df.setValue(paraValue);
			row.add(df);
			
			String name = WebParamUtil.getChParameter(request, "cellname");
			String value = BChParameter?request.getParameter("cellvalue") : WebParamUtil.getChParameter(request, "cellvalue");
			
			DataField df1 = new DataField();
			df1.setFieldID(name);

			df1.setValue(value);

			row.add(df1);
		
		
		TableData td = new TableData(tableID);
		td.addRow(row);
		return getDatabase().update(td);
	}

	public void Delete(HttpServletRequest request, String tableID,
			Hashtable p) {

		// The literal "ID" resolves to the String idname overload, which deletes using every
		// listed parameter.
		Delete(request, tableID, "ID", p);
	}

	public boolean Delete(HttpServletRequest request, String tableID,
			List keylist, Hashtable p) {
		// keyvalue must be a JSON array of objects, each holding every keylist name in the same
		// case. Example: [{"ID":"a"},{"ID":"b"}] with keylist ["ID"] gives two rows keyed a and b.
		// An object missing a key makes toString throw NullPointerException.
		String keyvalue = WebParamUtil.getChParameter(request, "keyvalue");
		JSONArray json = JSONArray.fromObject(keyvalue);

		boolean rok = false;
		TableData td = new TableData(tableID);
		for (int k = 0; k < json.size(); k++) {
			DBRow row = new DBRow();
			for (int i = 0; i < keylist.size(); i++) {
				String pkey = (String) keylist.get(i);
				DataField df = new DataField();
				df.setFieldID(pkey);
				df.setPrimaryKey(true);
				df.setValue(((JSONObject) json.get(k)).get(pkey).toString());
				row.add(df);
			}
			td.addRow(row);
		}
		// An empty array deletes nothing and returns false.
		if(td.getRows().size()>0){
			rok = this.getDatabase().delete(td);
		}
		return rok;
	}

	public void Delete(HttpServletRequest request, String tableID,String idname,Hashtable p) {
		// Builds a single row from every parameter listed in p, with idname (ignoring case)
		// flagged as key, and passes it to the factory's mutidelete; the outcome is not returned.
		DBRow row = new DBRow();
		Enumeration paraNames = request.getParameterNames();
		String paraName;
		while (paraNames.hasMoreElements()) {
			paraName = (String) paraNames.nextElement();			
			if (p.get(paraName)==null)continue;

			String paraValue = WebParamUtil.getChParameter(request, paraName);
			DataField df = new DataField();
			df.setFieldID(paraName);
			
			if (paraName.equalsIgnoreCase(idname)){
				df.setPrimaryKey(true);
			}
			df.setValue(paraValue);
			row.add(df);
		}
		TableData td = new TableData(tableID);
		td.addRow(row);
	
		getDatabase().mutidelete(td);
	}
	
	public boolean DeleteContainSubset(HttpServletRequest request, String tabCode, List keylist) {
		// Deletes each parent row whose "ID" appears in the keyvalue JSON array, then rows with
		// the same SID in every child table listed in TARGET_MANAGE for tabCode. All deletes run
		// in one transaction on a connection from getDatabaseConn. The method returns true only
		// after a commit.
		String keyvalue = WebParamUtil.getChParameter(request, "keyvalue");
		JSONArray json = JSONArray.fromObject(keyvalue);
		Connection conn = null;
        PreparedStatement pstmt = null;
		boolean rok = false;
		boolean allowcommit = false;
		try {
			conn = getDatabaseConn();
			conn.setAutoCommit(false);
			
			String idval = null;
			String tsql = null;
			String delsql = "DELETE FROM #TABLE# WHERE #ID# = ?";
			// The child table list is read once, before the loop, through the factory rather than
			// the transaction's connection.
			Collection co = output("SELECT T.CODE FROM TARGET_MANAGE T WHERE T.FCODE=?",new String[]{tabCode});
			for (int k = 0; k < json.size(); k++) {
				idval=((JSONObject) json.get(k)).get("ID").toString();
				// Deletes run only when keylist holds exactly one entry equal to ID ignoring case;
				// otherwise nothing is executed, allowcommit stays false and the method returns
				// false.
				if(tabCode!=null&&keylist!=null&&keylist.size()==1&&"ID".equalsIgnoreCase(keylist.get(0)+"")){
					tsql = delsql.replace("#TABLE#", tabCode).replace("#ID#", "ID");//先删除主表信息
					pstmt = conn.prepareStatement(tsql);
					pstmt.setString(1, idval);
					pstmt.execute();
					try { if(pstmt != null) pstmt.close(); } catch(Exception e) { allowcommit = false; System.out.println("PreparedStatement:关闭异常！"); }
					if(co!=null){//再删除关联子表信息
						Iterator itr = co.iterator();
						DBRow dbRow = null;
						String zjcode = null;
						while(itr.hasNext()){
							dbRow = (DBRow)itr.next();
							zjcode = dbRow.getValue("CODE")+"";//子表名称
							// Child table names and tabCode are put into the SQL text, while the
							// id value is bound.
							tsql = delsql.replace("#TABLE#", zjcode).replace("#ID#", "SID");
							pstmt = conn.prepareStatement(tsql);
							pstmt.setString(1, idval);
							pstmt.execute();
							try { if(pstmt != null) pstmt.close(); } catch(Exception e) { allowcommit = false; System.out.println("PreparedStatement:关闭异常！"); }
						}
					}
					// Set after the first object is processed, so commit happens once at least one
					// id has gone through the deletes.
					allowcommit = true;
				}
			}
			
			if(allowcommit){
				conn.commit();
				rok = true;
			}
		} catch(Exception e) { e.printStackTrace(); rok = false;
			try { if(conn != null) conn.rollback(); } catch (SQLException e1) { e1.printStackTrace(); }
		} finally { 
			try {
				if(conn != null) conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}		
		return rok;
	}
	
	public boolean UpdateDelete(HttpServletRequest request, String tableID,
			List keylist, Hashtable p) {
		// For each JSON object and each key name, sets ISDEL to '0' in HYBK_DOC_DOC where DOCID
		// equals that key's value. rok holds the result of the last update for an object, and the
		// loop stops at the first object whose result is false. An empty array returns false.
		String keyvalue = WebParamUtil.getChParameter(request, "keyvalue");
		JSONArray json = JSONArray.fromObject(keyvalue);

		boolean rok = false;
		for (int k = 0; k < json.size(); k++) {
			for (int i = 0; i < keylist.size(); i++) {//如果有组合主键可供使用
				String pkey = (String) keylist.get(i);
				String deletesql="update HYBK_DOC_DOC set ISDEL = '0' where DOCID = ?";
				Query query = new Query();
				query.setQueryText(deletesql);
				query.setValues(new String[]{((JSONObject) json.get(k)).get(pkey).toString()});
				rok = getDatabase().executeQuery(query);
			}
			if(!rok)break;
		}
		
		return rok;
	}
	
	
	/**
	 * 回收站操作，把文档状态改成1
	 * @param request
	 * @param tableID
	 * @param keylist
	 * @param p
	 * @return
	 */
	public boolean RecyleDelete(HttpServletRequest request, String tableID,
			List keylist, Hashtable p) {
		String keyvalue = WebParamUtil.getChParameter(request, "keyvalue");
		JSONArray json = JSONArray.fromObject(keyvalue);

		// Same loop as UpdateDelete but writes '1'; each key name gives its own update, and
		// processing stops at the first object whose last update returned false.
		boolean rok = false;
		for (int k = 0; k < json.size(); k++) {
			for (int i = 0; i < keylist.size(); i++) {//如果有组合主键可供使用
				String pkey = (String) keylist.get(i);
				/*----------------------
				 * 删除文档    
				 *----------------------*/
				String deletesql="update HYBK_DOC_DOC set ISDEL = '1' where DOCID = ?";//把删除状态改成1
				Query query = new Query();
				query.setQueryText(deletesql);
				query.setValues(new String[]{((JSONObject) json.get(k)).get(pkey).toString()});
				rok = getDatabase().executeQuery(query);
			}
			if(!rok)break;
		}
		
		return rok;
	}

	public Collection output(String selectQuery, Object[] values, int start,
			int limit) {
		// Without bind values this falls back to the overload that only adds range values.
		if (values == null)
			return this.output(selectQuery, start, limit);
		selectQuery = getDatabase().getRangeSql(selectQuery, start, limit);
		int length = values.length;
		Object ops[] = new Object[length + 2];
		System.arraycopy(values, 0, ops, 0, length);
		// Two range values follow the caller's values. Oracle gets end then start, MySQL gets
		// start then limit. Example: start 20, limit 10 gives 30, 20 on Oracle and 20, 10 on
		// MySQL. With neither dialect both slots stay null.
		if (JGlobals.getInstance().isOracle()) {
			ops[length] = new Long(start + limit);
			ops[length + 1] = new Long(start);
		} else if (JGlobals.getInstance().isMysql()) {
			ops[length] = new Long(start);
			ops[length + 1] = new Long(limit);
		}
		return getDatabase().output(selectQuery, ops);
	}

	public Collection output(String selectQuery, Object... values) {

		// Varargs passes the values straight to the factory as bind values.
		return getDatabase().output(selectQuery, values);
	}
	
	
	/**
	 * Returns the first column of the first row as text. A null value gives null and no rows give
	 * "".
	 */
	public String getString(String selectQuery, Object[] values) {
		
		Collection coll = getDatabase().output(selectQuery, values);
		
		Iterator iterCount = coll.iterator();
		if (iterCount.hasNext()) {
			DBRow row = (DBRow) iterCount.next();
			Object v = ((DataField)row.get(0)).getValue();
			return v == null ? null : v.toString();
		}
		
		return "";
	}

	public long getSize(String selectQuery, Object[] values) {
		
		Collection coll = getDatabase().output(selectQuery, values);
		
		Iterator iterCount = coll.iterator();
		if (iterCount.hasNext()) {
			DBRow row = (DBRow) iterCount.next();
			// A blank count is reported as 1 and no rows as 0. Otherwise the count field must hold
			// a String, since the value is cast before Long.parseLong.
			String count = row.getStringValue("count");
			if (count == null || count.equals("")) {
				return 1;
			} else {
				return Long.parseLong((String) row.getField("count")
						.getValue());
			}
		}
		
		return 0;
	}

	public Collection output(String Sql, int start, int limit) {
		// Same dialect-specific range values as the paged output above, without caller bind
		// values.
		Sql = getDatabase().getRangeSql(Sql, start, limit);
		Long limits[] = new Long[2];
		if (JGlobals.getInstance().isOracle()) {
			limits[0] = new Long(start + limit);
			limits[1] = new Long(start);
		} else if (JGlobals.getInstance().isMysql()) {
			limits[0] = new Long(start);
			limits[1] = new Long(limit);
		}
		return getDatabase().output(Sql, limits);
	}
	
	/*分页查询，MySQL下先对结果去重*/
	public Collection outputDistinct(String Sql, int start, int limit) {
		// On MySQL the query is wrapped in a distinct subquery with alias a before paging; on
		// Oracle it is paged unchanged.
		if (JGlobals.getInstance().isMysql()) {
			Sql=" select distinct * from ( "+Sql+" ) a";
		}
		Sql = getDatabase().getRangeSql(Sql, start, limit);
		Long limits[] = new Long[2];
		if (JGlobals.getInstance().isOracle()) {
			limits[0] = new Long(start + limit);
			limits[1] = new Long(start);
		} else if (JGlobals.getInstance().isMysql()) {
			limits[0] = new Long(start);
			limits[1] = new Long(limit);
		}
		return getDatabase().output(Sql, limits);
	}

	public Collection output(String Sql) {
		// An empty array means the query has no placeholders.
		return getDatabase().output(Sql, new String[] {});
	}

	public long getSize(String Sql) {
		Collection coll = getDatabase().output(Sql, new String[] {});
		Iterator iterCount = coll.iterator();
		if (iterCount.hasNext()) {
			DBRow row = (DBRow) iterCount.next();
			// Unlike getSize with values, a blank count is not mapped to 1 here; the value must be
			// a numeric String.
			return Long.parseLong((String) row.getField("count").getValue());
		}
		return 0;
	}

	public Object getMath(String Sql) {
		Collection coll = getDatabase().output(Sql, new String[] {});
		Iterator iterCount = coll.iterator();
		if (iterCount.hasNext()) {
			DBRow row = (DBRow) iterCount.next();
			// Returns the raw count value with any type the factory gives it, or Long 0 when there
			// are no rows.
			return row.getField("count").getValue();
		}
		return 0L;
	}

	public Collection output(BaseCondition condition) {
		// bsize false asks for the data query; paging then comes from the condition itself.
		ArrayList parts = buildQueryCaseString(condition,false);
		String Sql = (String) parts.get(0);
		Sql = getDatabase().getRangeSql(Sql, condition);
		return getDatabase().output(Sql, (String[]) parts.get(1));
	}

	public long getSize(BaseCondition condition) {
		// bsize true asks for the counting query, whose first row must have a "count" column
		// holding a numeric String.
		ArrayList parts = buildQueryCaseString(condition,true);
		Collection coll = getDatabase().output((String) parts.get(0),
				(String[]) parts.get(1));
		Iterator iterCount = coll.iterator();
		if (iterCount.hasNext()) {
			DBRow row = (DBRow) iterCount.next();
			return Long.parseLong((String) row.getField("count").getValue());
		}
		return 0;
	}

    /**
     * 返回组装后的JSON字符串形式
     * @param co 数据源
     * @return String
     */
    public String outJsonString(Collection co) {
        // A null collection gives "[]". Otherwise rows are joined by commas between "[\r\n" and
        // "]\r\n", so an empty collection gives "[\r\n]\r\n". Each row's text comes from
        // DBRow.toString.
        if (co == null) {
            return "[]";
        } else {
            Iterator it = co.iterator();
            StringBuffer sb = new StringBuffer();
            int i = 0;
            sb.append("[\r\n");
            while (it.hasNext()) {
                if (i > 0) {
                    sb.append(",");
                }
                DBRow row = (DBRow) it.next();
                sb.append(row.toString());
                i++;
            }
            sb.append("]\r\n");
            return sb.toString();
        }
    }
	
	/**
	 * 转换数字状态为汉字描述
	 * @param co
	 * @param index_h
	 * @return
	 */
	public String outJsonString(Collection co, Hashtable index_h) {
		// Same framing as outJsonString, but each row is written with toString(index_h).
		if (co == null) {
			return "[]";
		} else {
			Iterator it = co.iterator();
			StringBuffer sb = new StringBuffer();
			int i = 0;
			sb.append("[\r\n");
			while (it.hasNext()) {
				if (i > 0) {
					sb.append(",");
				}
				DBRow row = (DBRow) it.next();
				sb.append(row.toString(index_h));
				i++;
			}
			sb.append("]\r\n");
			return sb.toString();
		}
	}
	
	
    /**
	 * 转换数字状态为汉字描述
	 * @param co
	 * @return
	 */
	public String outJsonStringV(Collection co) {
		
		// Uses the index table from NrpUtils as the lookup passed to the two-argument form.
		Hashtable index_h = NrpUtils.getIndex_h();
		return this.outJsonStringV(co, index_h);
	}

    /**
	 * 转换数字状态为汉字描述,自动匹配
	 * @param co
	 * @param index_h
	 * @return
	 */
	public String outJsonStringV(Collection co, Hashtable index_h) {
		// Same framing again, but each row is written with toStringV(index_h).
		if (co == null) {
			return "[]";
		} else {
			Iterator it = co.iterator();
			StringBuffer sb = new StringBuffer();
			int i = 0;
			sb.append("[\r\n");
			while (it.hasNext()) {
				if (i > 0) {
					sb.append(",");
				}
				DBRow row = (DBRow) it.next();
				sb.append(row.toStringV(index_h));
				i++;
			}
			sb.append("]\r\n");
			return sb.toString();
		}
	}
}
