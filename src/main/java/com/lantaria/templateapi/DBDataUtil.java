/*
 * Runs parameterised inserts, updates and deletes on one JDBC connection held in a transaction,
 * building the SQL from rows of key/value fields or from parsed spreadsheet rows. A caller opens
 * the transaction with openTransaction, calls any of the build methods, which all share the conn
 * and pstmt fields, and then ends with commitTransaction or rollbackTransaction; both close the
 * connection. Before writing, the row-based methods split fields into key and non-key fields and
 * query the table for existing key values to choose between an insert and an update. Each
 * generated insert or update adds change records from AlterDAO to a list, which is handed to
 * AlterDAO's history save only after a commit succeeds.
 */
package com.lantaria.templateapi;

import com.galdario.alter.AlterDAO;
import com.altedor.base.BaseBO;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.TableData;
import com.altedor.software.waf.database.query.Query;
import com.altedor.software.waf.database.query.QueryParse;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Instances keep state: conn, pstmt and dbDataRows belong to the transaction opened last and are
 * replaced by the next openTransaction.
 */
public class DBDataUtil extends BaseBO {
	
	/**
	 * Set only by openTransaction; every write method returns failure while it is null or closed.
	 */
	private Connection conn = null;
	
	/**
	 * Holds the statement most recently prepared by any write method; each method closes it after
	 * execution.
	 */
	private PreparedStatement pstmt = null;
	
	/**
	 * When true, a key field whose value is judged new gets a random UUID string as its value
	 * before the write; when false the caller's value is kept.
	 */
	private boolean autoPrimaryKey = true;
	
	/**
	 * Null until openTransaction creates it, so buildCreateSQL and buildUpdateSQL, which add to
	 * it, need an open transaction first.
	 */
	private List<DBDataRow> dbDataRows=null;
	
	public void setAutoPrimaryKey(boolean autoPrimaryKey) {
		this.autoPrimaryKey = autoPrimaryKey;
	}

	/**
	 * Turning auto-commit off makes every later statement wait for commitTransaction or
	 * rollbackTransaction. A fresh change list is created for each transaction.
	 */
	public void openTransaction() {
		try {
			conn = this.getDatabaseConn();
			conn.setAutoCommit(false);
			dbDataRows=new ArrayList<DBDataRow>();
		} catch (SQLException e) {
			if (conn!=null) {
				try {
					conn.rollback();
				} catch (Exception e1) {
					System.out.println("catch:事务回滚失败！");
				}
			}
		}
	}
	
	public boolean buildDBOperateSQL(String sql){
		return buildDBOperateSQL(sql, null);
	}
	
	/**
	 * Runs caller-supplied SQL, binding params to placeholders in array order; JDBC indexes start
	 * at 1, hence j+1.
	 */
	public boolean buildDBOperateSQL(String sql, Object[] params){
		boolean flag = false;
		try {
			if (conn == null || conn.isClosed()||sql==null||"".equals(sql.trim())) {
				return false;
			}
			
			pstmt = conn.prepareStatement(sql);
			if (params != null) {
	  			for (int j = 0; j <params.length; j++) {
					pstmt.setObject(j+1, params[j]);
				}
			}
			// execute returns false when the first result is an update count or nothing, so a
			// delete or update yields true and a select yields false.
			flag = !pstmt.execute();
			try {
				if (pstmt != null) {
				pstmt.close();
				}
			} catch (Exception e) {
				// A close failure counts as failure even though the statement has already run
				// inside the transaction.
				flag = false;//更新失败！
				System.out.println("PreparedStatement:关闭异常！");
			}
		} catch (SQLException e) {
			flag = false;//更新失败！
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * 新增或更新操作，返回 1 新增，2 更新，0 失败
	 */
	public int buildDBOperate(String tabCode, DBDataRow dbRow){
		// Returns 1 for an insert, 2 for an update and 0 for a failure. Example: row {NAME,
		// ID(key)="abc"} with "abc" absent and autoPrimaryKey on gives ID a UUID, keyNum 1 and
		// "insert into T (NAME,ID) values (?,?)" with result 1. If "abc" exists, the result is
		// "update T set NAME = ? where 1=1 and ID = ?" with result 2.
		String sql = "";
		int op = 0;
		DBDataField dbField = null;
		List keysField = new ArrayList();
		DBDataRow row = new DBDataRow();
		int keyNum = 0;
		// A null table code or an empty row returns 0 without touching the database.
		if( tabCode == null || dbRow.isEmpty()){
			return op;
		} else {
			try {
				// Non-key fields go into row first and key fields are added after them, so the row
				// order matches the placeholder order that buildUpdateSQL emits (set columns
				// first, then where keys).
				for(int i = 0;i < dbRow.size(); i++){
					dbField = (DBDataField)dbRow.get(i);
					if( dbField.getIsKey() ){
						keysField.add(dbField);
					} else {
						row.add(dbField);
					}
				}
				// Zero or one key field takes this branch. Here a key counts as new when its
				// single value is not found in the table.
				if( keysField.isEmpty() || keysField.size() <= 1 ){
					if( autoPrimaryKey ){
						for(int i = 0;i < keysField.size(); i++){
							dbField = (DBDataField)keysField.get(i);
							if( !checkPrimaryKeyValue(tabCode,dbField) ){
								dbField.setValue(UUID.randomUUID().toString());
								keyNum++;
							}
							row.add(dbField);
						}
					} else {
						for(int i = 0;i < keysField.size(); i++){
							dbField = (DBDataField)keysField.get(i);
							if( !checkPrimaryKeyValue(tabCode,dbField) ){
								keyNum++;
							}
							row.add(dbField);
						}
					}
				} else {
					if( checkPrimaryKeysValue(tabCode,keysField) ){
						for(int i = 0;i < keysField.size(); i++){
							dbField = (DBDataField)keysField.get(i);
							row.add(dbField);
						}
					} else {
						for(int i = 0;i < keysField.size(); i++){
							dbField = (DBDataField)keysField.get(i);
							if( autoPrimaryKey ){
								dbField.setValue(UUID.randomUUID().toString());
							}
							keyNum++;
							row.add(dbField);
						}
						
					}
				}
				if( keyNum > 0 ){
					sql = buildCreateSQL(tabCode,row);
					if( sql != null ){
						op = 1;
					}
				} else {
					sql = buildUpdateSQL(tabCode,row);
					if( sql != null ){
						op = 2;
					}
				}
				// sql is null when a builder found nothing to write. For example, a row without
				// key fields reaches buildUpdateSQL with an empty where part, and the method
				// returns 0.
				if (conn == null || conn.isClosed()||sql==null) {
					return op = 0;
				}
				
				pstmt = conn.prepareStatement(sql);
	  			for (int j = 0; j < row.size(); j++) {
	  				dbField = (DBDataField)row.get(j);
					pstmt.setObject(j+ 1, dbField.getValue());
				}
	  			
	  			pstmt.execute();
				
				// A failed close resets op to 0 even though the statement already ran.
				try {
					if (pstmt != null) {
					pstmt.close();
					}
				} catch (Exception e) {
					op = 0;//更新失败！
					System.out.println("PreparedStatement:关闭异常！");
				}
			} catch (SQLException e) {
				op = 0;//更新失败！
				e.printStackTrace();
			}
			return op;
		}
	}
	/**
	 * 更新操作
	 */
	public boolean buildDBUpdateOperate(String tabCode, DBDataRow dbRow){
		// Update only. It returns false unless a row matching all key values already exists, and
		// true only after the update has run and its statement has closed.
		String sql = null;
		DBDataField dbField = null;
		List keysField = new ArrayList();
		DBDataRow row = new DBDataRow();
		boolean flag = false;
		if( tabCode == null || dbRow.isEmpty()){
			return flag;
		} else {
			try {
				for(int i = 0;i < dbRow.size(); i++){
					dbField = (DBDataField)dbRow.get(i);
					if( dbField.getIsKey() ){
						keysField.add(dbField);
					} else {
						row.add(dbField);
					}
				}
				if( !checkPrimaryKeysValue(tabCode,keysField) ){
					return flag;
				}
					for(int i = 0;i < keysField.size(); i++){
						dbField = (DBDataField)keysField.get(i);
						row.add(dbField);
					}
				
				sql = buildUpdateSQL(tabCode,row);
	
				if (conn == null || conn.isClosed()||sql==null) {
					return flag;
				}
				
				pstmt = conn.prepareStatement(sql);
				
	  			for (int j = 0; j < row.size(); j++) {
	  				dbField = (DBDataField)row.get(j);
					pstmt.setObject(j + 1, dbField.getValue());
				}
	  			
	  			pstmt.execute();
				
				try {
					if (pstmt != null) {
					pstmt.close();
					// flag is set here, so any exception from preparing, binding or executing
					// leaves it false.
					flag = true;
					}
				} catch (Exception e) {
					System.out.println("PreparedStatement:关闭异常！");
				}
			} catch (SQLException e) {
				e.printStackTrace();
				
			}
			return flag;
		}
	}
	/**
	 * 新增操作
	 */
	public boolean buildDBSaveOperate(String tabCode, DBDataRow dbRow){
		// Insert only. For zero or one key with autoPrimaryKey on, a key value not found in the
		// table is replaced by a UUID and a found value is kept. For several keys the insert is
		// refused when the combination already exists, and the caller's values are used.
		String sql = null;
		DBDataField dbField = null;
		List keysField = new ArrayList();
		DBDataRow row = new DBDataRow();
		boolean flag = false;
		if( tabCode == null || dbRow.isEmpty()){
			return flag;
		} else {
			try {
				for(int i = 0;i < dbRow.size(); i++){
					dbField = (DBDataField)dbRow.get(i);
					if( dbField.getIsKey() ){
						keysField.add(dbField);
					} else {
						row.add(dbField);
					}
				}
				if( keysField.isEmpty() || keysField.size() <= 1 ){
					if( autoPrimaryKey ){
						for(int i = 0;i < keysField.size(); i++){
							dbField = (DBDataField)keysField.get(i);
							if( !checkPrimaryKeyValue(tabCode,dbField) ){
								dbField.setValue(UUID.randomUUID().toString());
							}
							row.add(dbField);
						}
					} else {
						for(int i = 0;i < keysField.size(); i++){
							dbField = (DBDataField)keysField.get(i);
							row.add(dbField);
						}
					}
				} else {
					if( checkPrimaryKeysValue(tabCode,keysField) ){
						return flag;
					}
					for(int i = 0;i < keysField.size(); i++){
						row.add((DBDataField)keysField.get(i));
					}
				}
				// No update path exists here, so the insert is built whatever the key checks
				// found.
				sql = buildCreateSQL(tabCode,row);
	
				if (conn == null || conn.isClosed()||sql==null) {
					return flag;
				}
				
				pstmt = conn.prepareStatement(sql);
	  			for (int j = 0; j < row.size(); j++) {
	  				dbField = (DBDataField)row.get(j);
					pstmt.setObject(j+ 1, dbField.getValue());
				}
	  			
	  			pstmt.execute();
				
				try {
					if (pstmt != null) {
					pstmt.close();
					flag = true;
					}
				} catch (Exception e) {
					System.out.println("PreparedStatement:关闭异常！");
				}
			} catch (SQLException e) {
				e.printStackTrace();
				
			}
			return flag;
		}
	}
	/**
	 * 保存专家信息
	 */
	public int buildExpertDBOperate(String tabCode, DBDataRow dbRow){
		// Same insert-or-update choice as buildDBOperate, except that key fields are always
		// checked one by one whatever their count, and an extra result of 3 reports a clash on
		// C_EXPERTOID.
		String sql = "";
		int op = 0;
		DBDataField dbField = null;
		List keysField = new ArrayList();
		DBDataRow row = new DBDataRow();
		int keyNum = 0;
		if( tabCode == null || dbRow.isEmpty()){
			return op;
		} else {
			try {
				for(int i = 0;i < dbRow.size(); i++){
					dbField = (DBDataField)dbRow.get(i);
					if( dbField.getIsKey() ){
						keysField.add(dbField);
					} else {
						row.add(dbField);
					}
				}
				// Returns 3 when the C_EXPERTOID value exists in the table and no row has both
				// that value and this row's key values. Example: keys ID="k1", C_EXPERTOID="E9"
				// stored under ID "k2": the uniqueness check is true, ownership count is 0, so 3.
				// If "E9" is stored under "k1", the save continues.
				for(int i = 0;i < dbRow.size(); i++){
					dbField = (DBDataField)dbRow.get(i);
					if ("C_EXPERTOID".equalsIgnoreCase(dbField.getKey())
							&& checkUniqueFieldValue(tabCode,dbField)
							&& !isOwnUniqueFieldValue(tabCode,keysField,dbField)) {
						// 有相同的专家标识唯一码
						return 3;
					}
				}
				
				if( autoPrimaryKey ){
					for(int i = 0;i < keysField.size(); i++){
						dbField = (DBDataField)keysField.get(i);
						if( !checkPrimaryKeyValue(tabCode,dbField) ){
							dbField.setValue(UUID.randomUUID().toString());
							keyNum++;
						}
						row.add(dbField);
					}
				} else {
					for(int i = 0;i < keysField.size(); i++){
						dbField = (DBDataField)keysField.get(i);
						if( !checkPrimaryKeyValue(tabCode,dbField) ){
							keyNum++;
						}
						row.add(dbField);
					}
				}
				if( keyNum > 0 ){
					sql = buildCreateSQL(tabCode,row);
					if( sql != null ){
						op = 1;
					}
				} else {
					sql = buildUpdateSQL(tabCode,row);
					if( sql != null ){
						op = 2;
					}
				}
				if (conn == null || conn.isClosed()||sql==null) {
					return op = 0;
				}
				
				pstmt = conn.prepareStatement(sql);
	  			for (int j = 0; j < row.size(); j++) {
	  				dbField = (DBDataField)row.get(j);
					pstmt.setObject(j+ 1, dbField.getValue());
				}
	  			
	  			pstmt.execute();
				
				try {
					if (pstmt != null) {
					pstmt.close();
					}
				} catch (Exception e) {
					op = 0;//更新失败！
					System.out.println("PreparedStatement:关闭异常！");
				}
			} catch (SQLException e) {
				op = 0;//更新失败！
				e.printStackTrace();
			}
			return op;
		}
	}
	/**
	 * 保存系统外专家信息，返回 [主键, 操作类型]
	 */
	public Object[] buildOuterExpertDBOperate(String tabCode, DBDataRow dbRow){
		// Returns {id, op} where op is 0, 1 or 2 as in buildDBOperate. id is set only under
		// autoPrimaryKey, to the last key field's value, new or existing, and stays null
		// otherwise.
		String id = null;
		Object[] objs = new Object[2];
		String sql = "";
		int op = 0;
		DBDataField dbField = null;
		List keysField = new ArrayList();
		DBDataRow row = new DBDataRow();
		int keyNum = 0;
		if( tabCode == null || dbRow.isEmpty()){
			objs[0] = id;
			objs[1] = op;
			return objs;
		} else {
			try {
				for(int i = 0;i < dbRow.size(); i++){
					dbField = (DBDataField)dbRow.get(i);
					if( dbField.getIsKey() ){
						keysField.add(dbField);
					} else {
						row.add(dbField);
					}
				}
				if( autoPrimaryKey ){
					for(int i = 0;i < keysField.size(); i++){
						dbField = (DBDataField)keysField.get(i);
						if( !checkPrimaryKeyValue(tabCode,dbField) ){
							id = UUID.randomUUID().toString();
							dbField.setValue(id);
							keyNum++;
						}  else {
							// An existing key value is reported as its string form.
							id = dbField.getValue().toString();
						}
						row.add(dbField);
					}
				} else {
					for(int i = 0;i < keysField.size(); i++){
						dbField = (DBDataField)keysField.get(i);
						if( !checkPrimaryKeyValue(tabCode,dbField) ){
							keyNum++;
						}
						row.add(dbField);
					}
				}
				if( keyNum > 0 ){
					sql = buildCreateSQL(tabCode,row);
					if( sql != null ){
						op = 1;
					}
				} else {
					sql = buildUpdateSQL(tabCode,row);
					if( sql != null ){
						op = 2;
					}
				}
				// Unlike the other write methods this does not return early, so the array still
				// carries id when op is 0.
				if (conn == null || conn.isClosed()||sql==null) {
					op = 0;
				} else {
					pstmt = conn.prepareStatement(sql);
		  			for (int j = 0; j < row.size(); j++) {
		  				dbField = (DBDataField)row.get(j);
						pstmt.setObject(j+ 1, dbField.getValue());
					}
		  			
		  			pstmt.execute();
					
					try {
						if (pstmt != null) {
						pstmt.close();
						}
					} catch (Exception e) {
						op = 0;//更新失败！
						System.out.println("PreparedStatement:关闭异常！");
					}
				}
			} catch (SQLException e) {
				op = 0;//更新失败！
				e.printStackTrace();
			}
			objs[0] = id;
			objs[1] = op;
			return objs;
		}
	}
	
	/**
	 * Parses each TableData row into an insert and runs it, continuing past failed rows. Rows
	 * skipped because the connection is unusable leave flag and failed unchanged. An empty table
	 * returns false, since flag starts false.
	 */
	public boolean buildExcelInstDBOperate(TableData td) {
		String sql = "";
		boolean flag = false;
		boolean failed = false;
		QueryParse queryParse = new QueryParse();
		Iterator rowIterator = td.iterator();
		while (rowIterator.hasNext()) {
			DBRow row = (DBRow) rowIterator.next();
			Query query = queryParse.parseInsertQuery(row, td.getTableID());
			sql = query.getQueryText();
			
			try {
				if (conn == null || conn.isClosed()||sql==null) {
					continue;
				}
				// Values are bound by runtime type in getPreparedStatement rather than by
				// setObject.
				pstmt = getPreparedStatement(conn, sql, query.getValues());
				try {
					pstmt.execute();
					flag = true;
				} catch (SQLException e1) {
					flag = false;
					e1.printStackTrace();
				}
				try {
					if (pstmt != null) {
					pstmt.close();
					}
				} catch (Exception e) {
					flag = false;
					System.err.println("PreparedStatement:关闭异常！");
				}
			} catch (SQLException e) {
				flag = false;
				e.printStackTrace();
			}
			// Records that any row failed, so the result is true only if the last executed row
			// succeeded and none failed. Example: rows ok, fail, ok give flag true, failed true,
			// result false.
			failed = failed || !flag;
		}
		return flag && !failed;
	}
	
	/**
	 * Update counterpart of buildExcelInstDBOperate, with the same skip rules and the same result
	 * rule.
	 */
	public boolean buildExcelUpdtDBOperate(TableData td) {
		String sql = "";
		boolean flag = false;
		boolean failed = false;
		QueryParse queryParse = new QueryParse();
		Iterator rowIterator = td.iterator();
		while (rowIterator.hasNext()) {
			DBRow row = (DBRow) rowIterator.next();
			Query query = queryParse.parseUpdateQuery(row, td.getTableID());
			sql = query.getQueryText();
			
			try {
				if (conn == null || conn.isClosed()||sql==null) {
					continue;
				}
				pstmt = getPreparedStatement(conn, sql, query.getValues());
				try {
					pstmt.executeUpdate();
					flag = true;
				} catch (SQLException e1) {
					e1.printStackTrace();
					flag = false;
				}
				try {
					if (pstmt != null) {
					pstmt.close();
					}
				} catch (Exception e) {
					flag = false;
					System.err.println("PreparedStatement:关闭异常！");
				}
			} catch (SQLException e) {
				flag = false;
				e.printStackTrace();
			}
			failed = failed || !flag;
		}
		return flag && !failed;
	}
	
	/**
	 * The SQL must have exactly one placeholder, which gets existid. The result follows the same
	 * execute rule as buildDBOperateSQL.
	 */
	public boolean buildExcelDeleteDBOperate(String sql,String existid) {
		boolean flag = false;
		try {
			if (conn == null || conn.isClosed()||sql==null||"".equals(sql.trim())) {
				return false;
			} else {
				pstmt = conn.prepareStatement(sql);
				pstmt.setObject(1, existid);
				flag = !pstmt.execute();
				try {
					if (pstmt != null) {
					pstmt.close();
					}
				} catch (Exception e) {
					flag = false;//更新失败！
					System.out.println("PreparedStatement:关闭异常！");
				}
			}
		} catch (SQLException e) {
			flag = false;//更新失败！
			e.printStackTrace();
		}
		return flag;
	}
	

	/**
	 * The conn parameter, not the field, is used. Integer, Double, Long, java.sql.Date, Timestamp
	 * and byte[] get typed setters. Any other value is cast to String, so it must be a String or
	 * null; null matches no instanceof test and is bound through setString.
	 */
	public  PreparedStatement getPreparedStatement(Connection conn, String query, Object[] fieldValues) {
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(query);
			if(fieldValues == null){
				return ps;
			}
			int size = fieldValues.length;
			for (int i = 0; i < size; ++i) {
				Object field = fieldValues[i];

				Object value = field;
				if ((value instanceof Integer)) {
					ps.setInt(i + 1, ((Integer) value).intValue());
				} else if ((value instanceof Double)) {
					ps.setDouble(i + 1, ((Double) value).doubleValue());
				} else if ((value instanceof Long)) {
					ps.setLong(i + 1, ((Long) value).longValue());
				} else if ((value instanceof Date)) {
					ps.setDate(i + 1, (Date) value);
				} else if ((value instanceof Timestamp)) {
					ps.setTimestamp(i + 1, (Timestamp) value);
				} else if ((value instanceof byte[])) {
					ps.setBytes(i + 1, (byte[]) value);
				} else {
					ps.setString(i + 1, (String) value);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return ps;
	}

	/**
	 * The change records go to the history save only after conn.commit succeeds. The finally block
	 * closes the connection on every path, so another transaction needs a new openTransaction.
	 */
	public boolean commitTransaction() {
		try {
			if (conn!=null&&!conn.isClosed()) {
				conn.commit();
				AlterDAO dao = new AlterDAO();
				dao.saveAlterHistory(dbDataRows);
				return true;
			} else {
				return false;
			}
		} catch (SQLException e) {
			if (conn!=null) {
				try {
					conn.rollback();
				} catch (Exception e1) {
					System.out.println("catch:事务回滚失败！");
				}
			}
			e.printStackTrace();
			return false;
		} finally{
			try {
				if (conn!=null) {
					conn.close();
				}
			} catch (Exception e1) {
				System.out.println("finally:关闭数据库连接失败！ ");
			}
		}
	}

	/**
	 * Rolls back and closes only when the connection is open. It returns true only if the rollback
	 * succeeded; the collected change records are not saved.
	 */
	public boolean rollbackTransaction() {
		try {
			if (conn!=null&&!conn.isClosed()) {
				try {
					conn.rollback();
					return true;
				} catch (Exception e1) {
					System.out.println("catch:事务回滚失败！");
					return false;
				} finally{
					try {
						conn.close();
					} catch (Exception e1) {
						System.out.println("finally:关闭数据库连接失败！ ");
					}
				}
			} else {
				return false;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} 
	}
	
	/**
	 * Checking a single key value shares the same lookup as checking a unique field.
	 */
	private boolean checkPrimaryKeyValue(String tabCode, DBDataField dbField) {
		return checkUniqueFieldValue(tabCode,dbField);
	}
	
	private boolean checkPrimaryKeysValue(String tabCode, List dbFieldList) {
		return checkUniqueFieldsValue(tabCode,dbFieldList);
	}
	
	/**
	 * True when a row has all the given key values together with dbField's value, meaning the
	 * value belongs to the record being saved. With no keys it returns false, since there is no
	 * record to own the value.
	 */
	private boolean isOwnUniqueFieldValue(String tabCode, List keysField, DBDataField dbField) {
		if( keysField.isEmpty() ){
			return false;
		}
		List fields = new ArrayList(keysField);
		fields.add(dbField);
		return checkUniqueFieldsValue(tabCode,fields);
	}
	
	
	/**
	 * Substitutes the table and column into the template and binds the value. Example: T_EXPERT
	 * and C_EXPERTOID give "select C_EXPERTOID from T_EXPERT where C_EXPERTOID = ?". It returns
	 * true if any returned value is non-null and non-empty, and false on null input or
	 * SQLException. Its connection is opened here and closed in finally.
	 */
	private boolean checkUniqueFieldValue(String tabCode, DBDataField dbField){
		boolean flag = false;
		String sql = "select tempCol from tempTable where tempCol = ? ";
		Connection connection = null;
		PreparedStatement pstmts = null;
		ResultSet rs = null ;
		if( dbField == null || tabCode == null){
			return flag;
		} else {
			sql = sql.replace("tempTable", tabCode).replaceAll("tempCol", dbField.getKey());
			try {
				connection = this.getDatabaseConn();
				pstmts = connection.prepareStatement(sql);
				pstmts.setObject(1, dbField.getValue());
				rs = pstmts.executeQuery();
				while( rs.next() ){
					String value = rs.getString(1);
					if( value != null && !value.equals("") ){
						flag = true;
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				try {
					if( pstmts != null ){
						pstmts.close();
					}
					if( connection != null ){
						connection.close();
					}
				} catch (Exception e1) {
					System.out.println("finally:关闭数据库连接失败！ ");
				}
			}
			
			return flag;
		}
	}
	
	/**
	 * Builds "select count(*) from T where 1=1 and A = ? and B = ?", binding in list order; "1=1"
	 * lets every condition start with "and". It returns true when the count is above 0, and false
	 * on null input or SQLException.
	 */
	public boolean checkUniqueFieldsValue(String tabCode, List dbFieldList){
		boolean flag = false;
		String sql = null;
		Connection connection = null;
		PreparedStatement pstmts = null;
		ResultSet rs = null ;
		DBDataField dbField = null;
		if( dbFieldList == null || tabCode == null){
			return flag;
		} else {
			try {
				connection = this.getDatabaseConn();
				StringBuffer sKeyBuf = new StringBuffer("");
				for(int i = 0;i<dbFieldList.size();i++){
					dbField = (DBDataField)dbFieldList.get(i);
					sKeyBuf.append(" and "+dbField.getKey()+" = ? ");
				}
				if( !"".equals(sKeyBuf.toString()) ){
					sql = "select count(*) from "+tabCode+" where 1=1 "+ sKeyBuf.toString();
				}
				
				pstmts = connection.prepareStatement(sql);
				for(int i=0;i<dbFieldList.size();i++){
					dbField = (DBDataField)dbFieldList.get(i);
					pstmts.setObject(i+1, dbField.getValue());
				}
				
				rs = pstmts.executeQuery();
				
				while( rs.next() ){
					if( rs.getInt(1) > 0 ){
						flag = true;
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				try {
					if( pstmts != null ){
						pstmts.close();
					}
					if( connection != null ){
						connection.close();
					}
				} catch (Exception e1) {
					System.out.println("finally:关闭数据库连接失败！ ");
				}
			}
			
			return flag;
		}
	}
	
	/**
	 * Columns and placeholders follow row order, and the trailing comma is cut with substring.
	 * Example: [NAME, ID] gives "insert into T (NAME,ID) values (?,?)". Change records are added
	 * when the SQL is built, before the statement runs. An empty row returns null.
	 */
	private String buildCreateSQL( String tabCode, DBDataRow row ){
		StringBuffer sColBuf = new StringBuffer("");
		StringBuffer sParamBuf = new StringBuffer("");
		DBDataField dbField = null;
		String sql = null;
		for(int i = 0; i < row.size();i++){
			dbField = (DBDataField)row.get(i);
			sColBuf.append(dbField.getKey()+",");
			sParamBuf.append("?,");
		}
		if( !"".equals(sColBuf.toString()) && !"".equals(sParamBuf.toString()) ){
			AlterDAO dao = new AlterDAO();
			dbDataRows.addAll(dao.getAlterSaveService(tabCode, row));
			sql = "insert into "+tabCode+" ("+sColBuf.substring(0,sColBuf.length()-1)+") values ("+sParamBuf.substring(0,sParamBuf.length()-1)+")";
		}
		return sql;
	}
	
	
	
	/**
	 * Non-key fields become "COL = ? ," with the last comma cut, and key fields become where
	 * conditions. Example: [NAME, AGE, ID(key)] gives "update T set NAME = ? ,AGE = ? where 1=1
	 * and ID = ?". It returns null unless there is at least one field of each kind.
	 */
	private String buildUpdateSQL( String tabCode, DBDataRow row ){
		StringBuffer sUpdateBuf = new StringBuffer("");
		StringBuffer sKeyBuf = new StringBuffer("");
		DBDataField dbField = null;
		String sql = null;
		for(int i = 0; i < row.size();i++){
			dbField = (DBDataField)row.get(i);
			if( dbField.getIsKey() ){
				sKeyBuf.append(" and "+dbField.getKey()+" = ? ");
			} else {
				sUpdateBuf.append(dbField.getKey()+" = ? ,");
			}
		}
		if( !"".equals(sUpdateBuf.toString()) && !"".equals(sKeyBuf.toString()) ){
			AlterDAO dao = new AlterDAO();
			dbDataRows.addAll(dao.getAlterUpdateService(tabCode, row));
			sql = "update "+tabCode+" set "+sUpdateBuf.substring(0,sUpdateBuf.length()-1)+" where 1=1 "+sKeyBuf.toString();
		}
		return sql;
	}
}
