/*
 * Writes one table row, given as a DBDataRow, through parameterized insert or update statements.
 * It splits the row's fields into key and non-key fields, asks the database whether the key values
 * already exist, and can fill missing keys with random UUIDs. The shared fields conn and pstmt
 * carry state between calls. openTransaction must run first, because each write method executes
 * only while conn is open; commitTransaction or rollbackTransaction then ends the work and closes
 * conn. Existence checks reuse the open conn so they see uncommitted rows, and otherwise open and
 * close their own connection.
 */
package com.galdario.alter;

import com.altedor.base.BaseBO;
import com.lantaria.templateapi.DBDataField;
import com.lantaria.templateapi.DBDataRow;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AlterDBUtil extends BaseBO  { 

	/**
	 * Set by openTransaction and closed by commitTransaction or rollbackTransaction. The reference
	 * is never cleared, so after those calls the write methods find it closed and skip execution
	 * until openTransaction runs again.
	 */
	private Connection conn = null;
	private PreparedStatement pstmt = null;
	
	/**
	 * 设置系统是否启用主键自动创建随机ID
	 */
	private boolean autoPrimaryKey = true;
	
	/**
	 * @param pAuotPrimaryKey the autoPrimaryKey to set
	 */
	public void setAutoPrimaryKey(boolean pAuotPrimaryKey) {
		// Read on each later write call, so a change affects only calls made after it.
		autoPrimaryKey = pAuotPrimaryKey;
	}

	/**
	 * 开启事务
	 */
	public void openTransaction(){
		
		try{
			conn = getDatabaseConn();
			// With auto-commit off, every statement run by the write methods stays pending until
			// commitTransaction or rollbackTransaction.
			conn.setAutoCommit(false);
		}catch(SQLException e){
			// A failure here is only logged after the rollback attempt and the method returns
			// normally. Callers learn of it only when the write methods find no open conn and
			// return 0 or false.
			if(conn != null ){
				try {
					conn.rollback();
				} catch (Exception e1) {
					System.out.println("catch:事务回滚失败！");
				}
			}
		}
	}
	
	/**
	 * 创建一条记录
	 * 记录成功返回：1
	 * 记录失败返回：0
	 * 更新成功返回：2
	 * @param tabCode Table name.
	 * @param dbRow DBDataRow object.
	 * @return int 
	 */
	public int buildDBOperate(String tabCode, DBDataRow dbRow){
		
		String sql = "";
		int op = 0;
		DBDataField dbField = null;
		List keysField = new ArrayList();
		DBDataRow row = new DBDataRow();	
		int keyNum = 0;
		if (tabCode == null || dbRow.isEmpty()){
			return op;
		}
		
		try {
			
			//获取所有的field
			for (int i=0; i<dbRow.size(); i++){

				dbField = (DBDataField)dbRow.get(i);

				if(dbField.getIsKey()){
					keysField.add(dbField);
				}else{
					row.add(dbField);
				}
			}
			//检查主键是否存在
			if(keysField.isEmpty() || keysField.size() <= 1){
				if(autoPrimaryKey){
					for (int i=0; i<keysField.size(); i++){
						dbField = (DBDataField)keysField.get(i);
						// A key value not found in the table counts toward keyNum, which selects
						// an insert; with autoPrimaryKey the value is also replaced. Example: a
						// single key id = "A7" absent from the table becomes a random UUID and the
						// row is inserted.
						if(!checkPrimaryKeyValue(tabCode, dbField)){
							
							dbField.setValue(UUID.randomUUID().toString());
							
							keyNum++;
						}
						row.add(dbField);
					}
				}else{
					for (int i=0; i<keysField.size(); i++){
						dbField = (DBDataField)keysField.get(i);
						// Without autoPrimaryKey an absent key value is kept as given and
						// inserted.
						if(!checkPrimaryKeyValue(tabCode, dbField)){
							keyNum++;
						}
						row.add(dbField);
					}
				}
			}else{
				// Composite keys are checked together by one count query. If the combination is
				// absent, every key field counts toward keyNum and, with autoPrimaryKey, each gets
				// its own UUID.
				if(!checkPrimaryKeysValue(tabCode, keysField)){
					for (int i=0; i<keysField.size(); i++){
						dbField = (DBDataField)keysField.get(i);
						if(autoPrimaryKey){
							dbField.setValue(UUID.randomUUID().toString());
						}
						keyNum++;
						row.add(dbField);
					}
				}else{
					//加入所有的字段
					for (int i=0; i<keysField.size(); i++){
						dbField = (DBDataField)keysField.get(i);
						row.add(dbField);
					}
				}
			}
			
			// With no key fields keyNum stays 0, so the row goes to buildUpdateSQL, which returns
			// null without a key; op then ends as 0.
			if (keyNum > 0){		//执行新增
				sql = buildCreateSQL(tabCode, row);
				if(sql != null){
					op = 1;
				}
			}else{				//执行更新
				sql = buildUpdateSQL(tabCode, row);
				if(sql != null){
					op = 2;
				}
			}
			
			// Values are bound in row order, non-keys first and keys last. This matches the set
			// list followed by the where list from buildUpdateSQL, and the column list from
			// buildCreateSQL.
			if(conn != null && !(conn.isClosed()) && sql != null ){
				pstmt = conn.prepareStatement(sql);
				
				for (int j=0; j<row.size(); j++){

					dbField = (DBDataField)row.get(j);

					pstmt.setObject(j + 1, dbField.getValue());
				}
				
				pstmt.execute();
				try{
					if (pstmt != null)
					     pstmt.close();
				}
			    catch(Exception e){
			    	// If close fails after a successful execute, the method still reports 0,
			    	// although the statement has already run inside the transaction.
			    	op = 0;
			    	System.out.println("PreparedStatement:关闭异常！");
			        }
			}else{
				op = 0;
			}
		} catch (SQLException e) {
			op = 0;
			e.printStackTrace();
		}

		return op;
	}

	/**
	 * 更新记录
	 * @param tabCode Table name.
	 * @param dbRow DBDataRow object.
	 * @return boolean 
	 */
	public boolean buildDBUpdateOperate(String tabCode, DBDataRow dbRow){
		
		String sql = null;
		DBDataField dbField = null;
		List keysField = new ArrayList();
		DBDataRow row = new DBDataRow();
		boolean flag = false;
		
		if ((tabCode == null) || (dbRow.isEmpty())){
			return flag;
		}
		
		try {
			
			//获取所有的field
			for (int i=0; i<dbRow.size(); i++){

				dbField = (DBDataField)dbRow.get(i);

				if (dbField.getIsKey()){
					keysField.add(dbField);
				}else{
					row.add(dbField);
				}
			}
			//检查主键是否存在
			if(!checkPrimaryKeysValue(tabCode, keysField)){
				return flag;
			}else{
				//加入所有的字段
				for (int i=0; i<keysField.size(); i++){
					dbField = (DBDataField) keysField.get(i);
					row.add(dbField);
				}
			}
			
			sql = buildUpdateSQL(tabCode, row);
			
			if(conn != null && !(conn.isClosed()) && sql != null ){
				pstmt = conn.prepareStatement(sql);
				
				for (int j=0; j<row.size(); j++){

					dbField = (DBDataField)row.get(j);

					pstmt.setObject(j + 1, dbField.getValue());
				}
				
				pstmt.execute();
				try{
					if (pstmt != null){
					     pstmt.close();
					     // flag becomes true only after both execute and close succeed.
					     flag = true;
					}
				}
			    catch(Exception e){
			    	System.out.println("PreparedStatement:关闭异常！");
			        }
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return flag;
	}
	
	/**
	 * 保存记录
	 * @param tabCode Table name.
	 * @param dbRow DBDataRow object.
	 * @return boolean 
	 */
	public boolean buildDBSaveOperate(String tabCode, DBDataRow dbRow){
		
		String sql = null;
		DBDataField dbField = null;
		List keysField = new ArrayList();
		DBDataRow row = new DBDataRow();
		boolean flag = false;
		
		if ((tabCode == null) || (dbRow.isEmpty())){
			return flag;
		}
		
		try {
			
			//获取所有的field，分出主键field
			for (int i=0; i<dbRow.size(); i++){

				dbField = (DBDataField)dbRow.get(i);
				
				if(dbField.getIsKey()){
					keysField.add(dbField);
				}else{
					row.add(dbField);
				}
			}
			//检查主键是否存在
			if(keysField.isEmpty() || keysField.size() <= 1){
				if(autoPrimaryKey){
					for (int i=0; i<keysField.size(); i++){
						dbField = (DBDataField)keysField.get(i);
						if(!checkPrimaryKeyValue(tabCode, dbField)){
							
							dbField.setValue(UUID.randomUUID().toString());
						}
						row.add(dbField);
					}
				}else{
					for (int i=0; i<keysField.size(); i++){
						dbField = (DBDataField) keysField.get(i);
						row.add(dbField);
					}
				}
			}else{
				//组合主键已存在时不保存；不存在时主键字段加入新增语句
				if(checkPrimaryKeysValue(tabCode, keysField)){
					return flag;
				}
				for (int i=0; i<keysField.size(); i++){
					row.add((DBDataField) keysField.get(i));
				}
			}
			//执行新增
			sql = buildCreateSQL(tabCode, row);
			
			if(conn != null && !(conn.isClosed()) && sql != null ){
				pstmt = conn.prepareStatement(sql);
				
				for (int j=0; j<row.size(); j++){

					dbField = (DBDataField)row.get(j);

					pstmt.setObject(j + 1, dbField.getValue());
				}
				
				pstmt.execute();
				try{
					if (pstmt != null){
					     pstmt.close();
					     flag = true;
					}
				}
			    catch(Exception e){
			    	System.out.println("PreparedStatement:关闭异常！");
			        }
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return flag;
	}
	
	/**
	 * 提交事务
	 * @return
	 */
	public boolean commitTransaction(){
		
		try {
			// The finally block still runs on this early return.
			if ( conn == null || conn.isClosed()) {
				return false;
			}
			conn.commit();
		} catch (SQLException e) {

			if (conn != null ){
				try {
					// A failed commit is rolled back before false is reported.
					conn.rollback();
				} catch (Exception e1) {
					System.out.println("catch:事务回滚失败！");
				}
			}
			//发生异常，不成功
			e.printStackTrace();
			return false;
		} finally {
			// The connection is closed in every outcome, so each new unit of work needs a fresh
			// openTransaction.
			try {
				if (conn != null)
					conn.close();
			}catch(Exception e){
				System.out.println("finally:关闭数据库连接失败！ ");
			}
		}
		
		return true;
	}
	
	/**
	 * 回滚事务
	 * @return
	 */
	public boolean rollbackTransaction(){
		
		try {
			if ( conn != null && !conn.isClosed()) {
				try {
					conn.rollback();
				} catch (Exception e) {
					System.out.println("catch:事务回滚失败！");
					return false;
				} finally {
					// This inner finally closes conn even when the rollback fails.
					try {
						if (conn != null)
							conn.close();
					}catch(Exception e){
						System.out.println("finally:关闭数据库连接失败！ ");
					}
				}
			}else{
				return false;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	/**
	 * 检查主键值是否存在
	 * @param tabCode
	 * @param dbField
	 * @return
	 */
	private boolean checkPrimaryKeyValue(String tabCode, DBDataField dbField){
		
		return checkUniqueFieldValue(tabCode, dbField);
	}
	
	/**
	 * 检查组合主键是否存在
	 * @param tabCode 表名
	 * @param dbFieldList 主键list
	 * @return
	 */
	private boolean checkPrimaryKeysValue(String tabCode, List dbFieldList){
		
		return checkUniqueFieldsValue(tabCode, dbFieldList);
	}
	
	/**
	 * 检查主键是否存在
	 * @param tabCode　表名
	 * @param dbField　字段对象
	 * @return
	 */
	private boolean checkUniqueFieldValue(String tabCode, DBDataField dbField){

		boolean flag = false;
	    String sql = "select tempCol from tempTable where tempCol = ? ";
	    
	    Connection connection = null;
		PreparedStatement pstmts = null;
		ResultSet  rs = null;
		
		if (dbField == null || tabCode == null) {
	    	return flag;
	    }
		
		// The table and column names are spliced into the text because placeholders carry only
		// values; replaceAll treats the column name as a regex replacement string. Example: table
		// user_info and key id give "select id from user_info where id = ? ".
		sql = sql.replace("tempTable",tabCode).replaceAll("tempCol", dbField.getKey());

		try {
			// This uses the transaction's conn when it is open, so its uncommitted rows are seen.
			// Otherwise it uses its own connection and closes it in finally.
			connection  = (conn != null && !conn.isClosed()) ? conn : getDatabaseConn();

			pstmts = connection.prepareStatement(sql);
			
			pstmts.setObject(1, dbField.getValue() );
			
			rs = pstmts.executeQuery();
			
			// Any returned row means the value exists.
			while (rs.next()){
				flag = true;
			}

		}catch(SQLException e) {

			e.printStackTrace();

		}finally{
			try {
				if (pstmts != null )
					pstmts.close();
				// Only a connection opened here is closed; the shared transaction connection stays
				// open.
				if (connection != null && connection != conn)
					connection.close();
			}catch(Exception e){
				System.out.println("finally:关闭数据库连接失败！ ");
			}
		}
		
		return flag;
	}
	
	/**
	 * 检查多属性唯一性
	 * @param tabCode
	 * @param dbFieldList
	 * @return
	 */
	public boolean checkUniqueFieldsValue(String tabCode, List dbFieldList){
		boolean flag = false;
	    String sql = null;
	    
	    Connection connection = null;
		PreparedStatement pstmts = null;
		ResultSet  rs = null;
		DBDataField dbField = null;
		
		if (dbFieldList == null || tabCode == null) {
	    	return flag;
	    }

		try {
			connection = (conn != null && !conn.isClosed()) ? conn : getDatabaseConn();

			StringBuffer sKeyBuf = new StringBuffer("");

			// Example: keys a and b give "select count(*) from T where 1=1  and a = ?  and b = ?
			// ", with the values bound in list order. The "1=1" lets every condition start with
			// "and".
			for(int i=0; i<dbFieldList.size(); i++){

				dbField = (DBDataField)dbFieldList.get(i);

				sKeyBuf.append(new StringBuilder(" and ")
				.append(dbField.getKey())
				.append(" = ? ").toString());
			}
			
			// An empty list leaves sql null.
			if (!"".equals(sKeyBuf.toString())) {
				sql = new StringBuilder("select count(*) from ")
									.append(tabCode)
									.append(" where 1=1 ")
									.append(sKeyBuf.toString())
									.toString();
			}
			
			pstmts = connection.prepareStatement(sql);

			for(int k=0; k<dbFieldList.size(); k++){

				dbField = (DBDataField)dbFieldList.get(k);

				pstmts.setObject( k + 1, dbField.getValue() );
			}
			
			rs = pstmts.executeQuery();
			
			while (rs.next()){
				// The value exists when the count is positive.
				if(rs.getInt(1) > 0)
					flag = true;
			}

		}catch(SQLException e) {

			e.printStackTrace();

		}finally{
			try {
				if (pstmts != null )
					pstmts.close();
				if (connection != null && connection != conn)
					connection.close();
			}catch(Exception e){
				System.out.println("finally:关闭数据库连接失败！ ");
			}
		}
		
		return flag;
	}
	
	/**
	 * 生成保存sql语句
	 * @param tabCode
	 * @param row
	 * @return
	 */
	private String buildCreateSQL(String tabCode, DBDataRow row){

		StringBuffer sColBuf = new StringBuffer("");
		StringBuffer sParamBuf = new StringBuffer("");
		DBDataField dbField = null;
		String sql = null;

		// Example: fields name and id give "insert into T (name,id) values (?,?)", with each
		// trailing comma cut by substring. An empty row returns null.
		for(int i=0; i<row.size(); i++){
			dbField = (DBDataField)row.get(i);
			sColBuf.append(new StringBuilder(String.valueOf(dbField.getKey())).append(",").toString());
			sParamBuf.append("?,");
		}
		
		if (!("".equals(sColBuf.toString())) && !("".equals(sParamBuf.toString()))) {
			sql = new StringBuilder("insert into ")
						.append(tabCode)
						.append(" (")
						.append(sColBuf.substring(0,sColBuf.length() - 1))
						.append(") values (")
						.append(sParamBuf.substring(0,sParamBuf.length() - 1))
						.append(")")
						.toString();
			
		}
		
		return sql;
	}
	
	/**
	 * 生成更新sql语句
	 * @param tabCode
	 * @param row
	 * @return
	 */
	private String buildUpdateSQL(String tabCode, DBDataRow row){

		StringBuffer sUpdateBuf = new StringBuffer("");
		StringBuffer sKeyBuf = new StringBuffer("");
		DBDataField dbField = null;
		String sql = null;


		for(int i=0; i<row.size(); i++){

			dbField = (DBDataField)row.get(i);

			// Example: non-key name and key id give "update T set name = ?  where 1=1  and id = ?
			// ". The result is null unless there is at least one key field and one non-key field,
			// so a row with only key fields cannot be updated.
			if (dbField.getIsKey()){
				sKeyBuf.append(new StringBuilder(" and ")
				.append(dbField.getKey())
				.append(" = ? ").toString());
			}else{
				sUpdateBuf.append(new StringBuilder(String.valueOf(dbField.getKey()))
				.append(" = ? ,").toString());
			}
		}
		
		if (!("".equals(sUpdateBuf.toString())) && !("".equals(sKeyBuf.toString()))) {
			sql = new StringBuilder("update ")
						.append(tabCode)
						.append(" set ")
						.append(sUpdateBuf.substring(0,sUpdateBuf.length() - 1))
						.append(" where 1=1 ")
						.append(sKeyBuf.toString())
						.toString();
		}
		
		return sql;
	}
}
