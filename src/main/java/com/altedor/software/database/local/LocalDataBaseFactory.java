/*
 * Implements the DataBaseFactory operations over JDBC. Table and field definitions are read from
 * the XSTable and XSTableItem tables into TableStructure and FieldStructure objects. Selects go
 * through loadRow, which turns each result row into a DBRow of DataField values, fills in
 * dictionary text through LocalDicManage and keeps the row only if the ResultFilter accepts it.
 * Inserts, updates and deletes build one Query per DBRow with QueryParse and bind its values
 * through getPreparedStatement. Overloads without a Connection parameter open and close their own
 * connection, while those that take one close only their statements; SQL errors are printed and
 * turned into null, false or a partial count.
 */
package com.altedor.software.database.local;

import com.galdario.alter.AlterDAO;
import com.galdario.util.SqlConvertUtil;
import com.altedor.base.BaseCondition;
import com.altedor.database.DBHelper;
import com.altedor.software.tool.JGlobals;
import com.altedor.software.waf.LocalDicManage;
import com.altedor.software.waf.authentication.DBAuthorization;
import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.database.ConnectionManager;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataBaseFactory;
import com.altedor.software.waf.database.DataField;
import com.altedor.software.waf.database.FieldStructure;
import com.altedor.software.waf.database.TableData;
import com.altedor.software.waf.database.TableManage;
import com.altedor.software.waf.database.TableStructure;
import com.altedor.software.waf.database.TableStructureProcessInterface;
import com.altedor.software.waf.database.dic.DicItemInfo;
import com.altedor.software.waf.database.ejb.DefaultResultFilter;
import com.altedor.software.waf.database.ejb.ResultFilter;
import com.altedor.software.waf.database.exception.TableNotFoundException;
import com.altedor.software.waf.database.query.Query;
import com.altedor.software.waf.database.query.QueryParse;

import java.io.BufferedReader;
import java.io.Reader;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.sql.DataSource;

/**
 * Most methods take their connection from ConnectionManager through getConnection, but the
 * executeQuery variants get theirs from DBHelper, so the two paths may reach different pools or
 * settings.
 */
public class LocalDataBaseFactory extends DataBaseFactory {

	/**
	 * Has one bind parameter, the table name; isAlreadyCreated treats any returned row as proof
	 * that the table exists.
	 */
	private static final String SELECT_ALREADY_TABLE = "SELECT * FROM sysobjects WHERE (name = ?)";

	/**
	 * These three queries feed loadTableStructure and loadTableFieldStructure, which read columns
	 * by name, so the column names in XSTable and XSTableItem must match the names used there.
	 */
	private String SELECT_TABLE_SQL = "SELECT * FROM XSTable WHERE tableID= ?";
	private String SELECT_TABLES_SQL = "SELECT * FROM XSTABLE";
	private String SELECT_TABLEITEM_SQL = "SELECT * FROM XSTableItem WHERE tableID = ?";
	/**
	 * Every query-building method reads this field when it is called, so a replacement made
	 * through setQueryParse affects all later operations.
	 */
	private QueryParse queryParse;
	/**
	 * Kept alongside the copy handed to resultFilter in setAuthorization.
	 */
	private DBAuthorization author = null;
	private ResultFilter resultFilter = null;
	/**
	 * When false, loadDicValue returns an empty string without a lookup.
	 */
	private boolean readDic = true;
	private LocalDicManage dicManage = null;
	/**
	 * The filter created here has no author until setAuthorization is called, so rows loaded
	 * before that are filtered without one.
	 */
	public LocalDataBaseFactory() {
		dicManage = new LocalDicManage();
		resultFilter = new DefaultResultFilter();
		queryParse = new QueryParse();
	}

	/**
	 * Returns null both when no XSTable row matches tableID and when an SQLException occurs; both
	 * queries share one connection.
	 */
	public TableStructure getTableStructure(String tableID) {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		TableStructure ts = null;
		try {
			conn = getConnection();
			ps = conn.prepareStatement(SELECT_TABLE_SQL);
			ps.setString(1, tableID);
			rs = ps.executeQuery();
			if (rs.next()) {
				ts = new TableStructure();
				ts = loadTableStructure(rs);
			}
			// Fields are loaded only when the header row exists, so an unknown table gives null
			// rather than a structure with an empty field list.
			if(ts!=null){
				ps = conn.prepareStatement(SELECT_TABLEITEM_SQL);
				ps.setString(1, tableID);
				rs = ps.executeQuery();
				ArrayList<FieldStructure> fields = loadTableFieldStructure(rs);
				ts.setFields(fields);
			}
			return ts;
		} catch (SQLException sqle) {
			sqle.printStackTrace(System.err);
			return null;
		} finally {
			try{
				cleanUp(conn, ps, rs);
			}catch(SQLException ex1){
				ex1.printStackTrace(System.err);
			}
		}
	}
	
	/**
	 * Used by every method here that opens its own connection, except the executeQuery variants.
	 */
	public Connection getConnection(){
		return ConnectionManager.getConnection();
	}
	
	String concatReg = " (.+)||";  
	/**
	 * @see DataBaseFactory#output(String, Object[])
	 */
	public Collection output(String selectQuery, Object[] values) {
		// Runs a hand-written select, so fields are named from the result metadata rather than
		// from a table definition; returns the filtered rows, possibly an empty list, or null on
		// SQLException.
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		ArrayList rows = new ArrayList();
		try {
			conn = getConnection();
			// Backticks are dropped before dialect conversion, so "select `id` from t" reaches the
			// converter as "select id from t".
			selectQuery = selectQuery.replaceAll("`", "");
			// Any database that is not Oracle goes through the MySQL date conversion.
			if(JGlobals.getInstance().isOracle()) {
				selectQuery = SqlConvertUtil.Convert2OracleSelect(selectQuery);
			}else {
				selectQuery = SqlConvertUtil.ConvertDate2MysqlSelect(selectQuery);
			}
			ps = this.getPreparedStatement(conn, selectQuery, values);
			rs = ps.executeQuery();
			// Passing null for the field list makes loadRow build each field from
			// ResultSetMetaData.
			rows = loadRow(rs, null);
			return rows;
		} catch (SQLException sqle) {
			sqle.printStackTrace(System.err);
			return null;
		} finally {
			try{
				cleanUp(conn, ps, rs);
			}catch(SQLException ex1){
				ex1.printStackTrace(System.err);
			}
		}
	}
	
	public TableData output(TableStructure table, String selectTerm,
			Object[] values) {
		// Builds the select from the table's field list and selectTerm; values are bound in order
		// to the placeholders of the generated text. A null table throws NullPointerException out
		// of the method, after the finally block closes the connection.
		TableData data = new TableData();
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			conn = getConnection();
			String tableID = table.getTableID();//获取表名
			ArrayList row  = table.getFields();

			Query query = queryParse.parseSelectQuery(row, tableID, selectTerm);
			ps = this.getPreparedStatement(conn, query.getQueryText(), values);
			rs = ps.executeQuery();
			// loadRow pairs field i of the list with result column i+1, so the generated select
			// must list its columns in field-list order.
			ArrayList rows = loadRow(rs, row);
			data.setRows(rows);
			return data;
		} catch (SQLException sqle) {
			sqle.printStackTrace(System.err);
			return null;
		} finally {
			try{
				cleanUp(conn, ps, rs);
			}catch(SQLException ex1){
				ex1.printStackTrace(System.err);
			}
		}

	}

	/**
	 * @see DataBaseFactory#save(TableData)
	 */
	public boolean save(TableData tableData) {
		// Inserts each row with its own statement on one connection and stops at the first
		// SQLException, returning false; rows before the failing one have already been executed.
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = getConnection();
			Iterator rowIterator = tableData.iterator();
			String tableID = tableData.getTableID();//表名
			new AlterDAO();
			while (rowIterator.hasNext()) {
				DBRow row = (DBRow) rowIterator.next();
				Query query = queryParse.parseInsertQuery(row, tableID);
				ps = this.getPreparedStatement(conn, query.getQueryText(), query.getValues());
				ps.execute();
				// Closing each statement inside the loop keeps only one open at a time; setting ps
				// to null stops the finally block from closing it twice.
				cleanUp(null, ps, null);
				ps = null;
			}
			return true;
		} catch (SQLException sqle) {
			sqle.printStackTrace(System.err);
			return false;
		}
		finally{
			try{
				cleanUp(conn, ps, null);
				ps = null;
			}catch(SQLException ex1){
				ex1.printStackTrace(System.err);
				// A return inside finally replaces whatever the try or catch returned.
				return false;
			}
		}
	}
	/**
	 * Same per-row inserts on the caller's connection, which is neither opened nor closed here, so
	 * commit and closing stay with the caller.
	 */
	public boolean save(TableData tableData,Connection conn) {
		PreparedStatement ps = null;
		try {
			Iterator rowIterator = tableData.iterator();
			String tableID = tableData.getTableID();//表名
			new AlterDAO();
			while (rowIterator.hasNext()) {
				DBRow row = (DBRow) rowIterator.next();
				Query query = queryParse.parseInsertQuery(row, tableID);
				ps = this.getPreparedStatement(conn, query.getQueryText(), query.getValues());
				ps.execute();
				cleanUp(null, ps, null);
				ps = null;
			}
			return true;
		}catch (SQLException sqle) {
			sqle.printStackTrace(System.err);
			return false;
		}
		finally{
			try{
				cleanUp(null, ps, null);
				ps = null;
			}catch(SQLException ex1){
				ex1.printStackTrace(System.err);
				return false;
			}
		}
	}

	/**
	 * @see DataBaseFactory#update(TableData)
	 */
	public boolean update(TableData tableData) {
		// Row counts from executeUpdate are not checked, so a row whose update matches nothing
		// still counts as success.
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = getConnection();
			Iterator rowIterator = tableData.iterator();
			String tableID = tableData.getTableID();
			new AlterDAO();
			while (rowIterator.hasNext()) {
				DBRow row = (DBRow) rowIterator.next();
				Query query = queryParse.parseUpdateQuery(row, tableID);
				ps = this.getPreparedStatement(conn, query.getQueryText(), query.getValues());
				ps.executeUpdate();
				cleanUp(null, ps, null);
				ps = null;
			}
			return true;
		} catch (SQLException sqle) {
			sqle.printStackTrace(System.err);
			return false;
		}
		finally{
			try{
				cleanUp(conn, ps, null);
				ps = null;
			}catch(SQLException ex1){
				ex1.printStackTrace(System.err);
				return false;
			}
		}
	}
	
	/**
	 * @see DataBaseFactory#getCountSingleSub(TableData)
	 */
	public int getCountSingleSub(TableData tableData) {
		// Runs one count query per row and overwrites cou each time, so the result is the count
		// from the last row whose query returned a row; for example, counts 3 then 5 give 5. An
		// empty TableData gives 0, and on SQLException the last count reached is returned.
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		int cou=0;
		try {
			conn = getConnection();
			Iterator rowIterator = tableData.iterator();
			String tableID = tableData.getTableID();
			while (rowIterator.hasNext()) {
				DBRow row = (DBRow) rowIterator.next();
				Query query = queryParse.parseSelectCountQuery(row, tableID);
				ps = this.getPreparedStatement(conn, query.getQueryText(), query.getValues());
				rs = ps.executeQuery();
				if(rs.next()){
					cou = rs.getInt(1);
				}
				cleanUp(null, ps, null);
				ps = null;
			}
			return cou;
		} catch (SQLException sqle) {
			sqle.printStackTrace(System.err);
			return cou;
		}
		finally{
			try{
				cleanUp(conn, ps, null);
				ps = null;
			}catch(SQLException ex1){
				ex1.printStackTrace(System.err);
			}
		}
	}
	/**
	 * @see DataBaseFactory#update(TableData)
	 */
	public boolean update(TableData tableData,Connection conn) {
        // Updates on the caller's connection, closing only each statement; commit and closing stay
        // with the caller.
        PreparedStatement ps = null;
        try {
            Iterator rowIterator = tableData.iterator();
            String tableID = tableData.getTableID();
            new AlterDAO();
                while (rowIterator.hasNext()) {
                    DBRow row = (DBRow) rowIterator.next();
                    Query query = queryParse.parseUpdateQuery(row, tableID);
                    ps = this.getPreparedStatement(conn, query.getQueryText(), query.getValues());
                    ps.executeUpdate();
                    cleanUp(null, ps, null);
                    ps = null;
                }
                return true;
        } catch (SQLException sqle) {
            sqle.printStackTrace(System.err);
            return false;
        }
        finally{
            try{
                cleanUp(null, ps, null);
                ps = null;
            }catch(SQLException ex1){
                ex1.printStackTrace(System.err);
                return false;
            }
        }
    }
	/**
	 * @see DataBaseFactory#isAlreadyCreated(String)
	 */
	public boolean isAlreadyCreated(String tableID) {
		// A query failure is printed and reported as false, so callers cannot tell an error apart
		// from a missing table.
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		ArrayList rows = null;
		boolean result = false;
		try {
			conn = getConnection();
			ps = this.getPreparedStatement(conn, SELECT_ALREADY_TABLE,
					new String[] { tableID });
			rs = ps.executeQuery();
			// Only the first row is checked; one or more matches both give true.
			result = rs.next();
			return result;
		} catch (SQLException sqle) {
			sqle.printStackTrace(System.err);
			return false;
		}
		finally{
			try{
				cleanUp(conn, ps, rs);
			}catch(SQLException ex1){
				ex1.printStackTrace(System.err);
			}
		}
	}
	/**
	 * Deletes each row on one new connection; stops at the first SQLException and returns false,
	 * leaving earlier deletes executed.
	 */
	public boolean delete(TableData tableData) {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = getConnection();
			Iterator rowIterator = tableData.iterator();
			String tableID = tableData.getTableID();
			new AlterDAO();
			while (rowIterator.hasNext()) {
				DBRow row = (DBRow) rowIterator.next();
				Query query = queryParse.parseDeleteQuery(row, tableID);
				ps = this.getPreparedStatement(conn, query.getQueryText(), query.getValues());
				ps.execute();
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace(System.err);
			return false;
		}
		finally{
			try{
				cleanUp(conn, ps, null);
			}catch(SQLException ex1){
				ex1.printStackTrace(System.err);
				return false;
			}
		}
		return true;
	}
	/**
	 * Deletes on the caller's connection, closing each statement but never the connection.
	 */
	public boolean delete(TableData tableData,Connection conn) {
		PreparedStatement ps = null;
		try {
			Iterator rowIterator = tableData.iterator();
			String tableID = tableData.getTableID();
			new AlterDAO();
			while (rowIterator.hasNext()) {
				DBRow row = (DBRow) rowIterator.next();
				Query query = queryParse.parseDeleteQuery(row, tableID);
				ps = this.getPreparedStatement(conn, query.getQueryText(), query.getValues());
				ps.execute();
				cleanUp(null, ps, null);
				ps = null;
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace(System.err);
			return false;
		}
		finally{
			try{
				cleanUp(null, ps, null);
				
			}catch(SQLException ex1){
				ex1.printStackTrace(System.err);
				return false;
			}
		}
		return true;
	}
	/**
	 * Closes in the order result set, statement, connection; each close is guarded on its own and
	 * its failure ignored, so later resources are still closed and nothing reaches the callers'
	 * handlers. Passing null skips a resource, which is how callers avoid closing a connection
	 * they do not own.
	 */
	private void cleanUp(Connection conn, PreparedStatement ps, ResultSet rs) throws SQLException{
		try{
			if(rs != null){
				rs.close();
			}
		}catch(Exception e){
		}
		try{
			if(ps != null){
				ps.close();
			}
		}catch(Exception e){
		}
		try{
			if(conn != null){
				conn.close();
			}
		}catch(Exception e){
		}
	}
	/**
	 * Binds values to 1-based positions by runtime type, and a null array binds nothing. For
	 * example {Integer 5, "abc"} gives setInt(1, 5) and setString(2, "abc"). A null element
	 * matches no instanceof test and is bound with setString(null); any other unlisted type fails
	 * the String cast with ClassCastException. Date here is java.sql.Date.
	 */
	public PreparedStatement getPreparedStatement(Connection conn,
			String query, Object[] fieldValues) throws SQLException {
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(query);
			if (fieldValues == null) {
				return ps;
			}
			int size = fieldValues.length;
			for (int i = 0; i < size; i++) {
				Object value = fieldValues[i];
				if(value instanceof Integer){
					ps.setInt(i + 1, ((Integer)value).intValue());
				}else if(value instanceof Double){
					ps.setDouble(i + 1, ((Double)value).doubleValue());
				}else if(value instanceof Long){
					ps.setLong(i + 1, ((Long)value).longValue());
				}else if(value instanceof Date){
					ps.setDate(i + 1, (Date)value);
				}else if(value instanceof Timestamp){
					ps.setTimestamp(i + 1, (Timestamp)value);
				}else if(value instanceof byte[]){
					ps.setBytes(i + 1, (byte[])value);
				}else{
					ps.setString(i + 1, (String) value);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			// The exception is rethrown after printing so the caller's SQLException handler still
			// runs.
			throw e;
		}
		return ps;
	}
	/**
	 * Works in one of two modes. With a null or empty field list, each result column becomes a
	 * field described by the metadata. With a field list, field i is paired with column i+1 and
	 * dictionary text is added. In both modes a row is kept only if resultFilter.filterRow accepts
	 * it.
	 */
	private ArrayList loadRow(ResultSet rs, ArrayList row)
			throws SQLException {
		ArrayList rows = new ArrayList();
		int size = 0;
		if (row != null && !row.isEmpty()) {
			size = row.size();
		}
		ResultSetMetaData meta = rs.getMetaData();
		while (rs.next()) {
			DBRow tmpRow = new DBRow();
			if (size == 0) {//根据数据库结果集装载行域
				int metaSize = meta.getColumnCount();
				for (int i=1; i<=metaSize; i++) {
					DataField fieldData = new DataField();
					Object value = this.formatValue(rs, i, meta.getColumnType(i));
					fieldData.setValue(value);
					// On MySQL the column label, which is the alias for "a as b", becomes the
					// field ID; other databases use the underlying column name.
					if(JGlobals.getInstance().isMysql()) {
						fieldData.setFieldID(meta.getColumnLabel(i));
					}else {
						fieldData.setFieldID(meta.getColumnName(i));
					}
					fieldData.setName(meta.getColumnLabel(i));
					fieldData.setType(meta.getColumnTypeName(i));
					fieldData.setTableID(meta.getTableName(i));
					tmpRow.add(fieldData);
				}
			} else {//根据调用方传递过来的字段信息装载字段行域
				FieldStructure field;
				DataField fieldData;
				for (int i = 0; i < size; i++) {
					field = (FieldStructure)row.get(i);
					fieldData = new DataField();
					fieldData.setField(field);
					Object value = this.formatValue(rs, i + 1, meta.getColumnType(i + 1));
					// A dictionary lookup happens only for a non-null value with a non-empty
					// string form and a non-empty dicID; the raw value is still stored, with the
					// looked-up text added beside it.
					if(value != null) {
						String tmpValue = value.toString();//表中的某个字段
						if(field.getDicID()!= null && field.getDicID().length()>0 && tmpValue!=null && tmpValue.length()>0) {
							String dicValue = this.loadDicValue(field.getDicID().trim(), tmpValue);
							fieldData.setDicField(true);
							fieldData.setDicValue(dicValue);
						}
					}
					fieldData.setValue(value);
					tmpRow.add(fieldData);
				}
			}
			// Rejected rows are still read from the result set, but they are left out of the
			// returned list.
			if(resultFilter.filterRow(tmpRow)){
				rows.add(tmpRow);
			}
		}
		return rows;
	}

	/**
	 * Timestamps, dates and binary columns come back as objects, and FLOAT and REAL come back as
	 * strings. Every other type, numbers included, comes back through getString. The initial "" is
	 * returned only for a LONGVARCHAR column whose stream is null.
	 */
	private Object formatValue(ResultSet rs, int index, int type)
			throws SQLException {
		Object value = "";
		if (type == Types.TIMESTAMP) {
			value = rs.getTimestamp(index);
		}else if(type == Types.DATE){
			value = rs.getDate(index);
		}else if(type == Types.LONGVARBINARY|| type==Types.BINARY){//ORACLE 的LONG RAW ，BINARY
			value = rs.getBytes(index);
		}else if( type == Types.LONGVARCHAR) {//对于LONGVARCHAR作特殊处理,读取内容
			Reader is = rs.getCharacterStream(index);
			if(is!=null) {
				value = this.readerToString(is);
			}
		}else if (type == Types.FLOAT || type == Types.REAL) {
			// The float is turned into a String by concatenation, so a stored 1.5 becomes "1.5".
			value = rs.getFloat(index) + "";
		} else {
			value = rs.getString(index);
		}
		return value;
	}
	/**
	 * Reads in 512-character chunks until read returns -1. Any exception is swallowed and the text
	 * read so far is returned; the reader is closed only when reading completes normally.
	 */
	private String readerToString(Reader reader) {
		StringBuffer values = new StringBuffer(512);
		BufferedReader bufReader = new BufferedReader(reader);
		char[] chars = new char[512];
		try {
		for(int length = bufReader.read(chars); length > 0; length = bufReader.read(chars)) {
					values.append(chars, 0, length);
				}
				bufReader.close();
		}catch (Exception e){
			
		}
		return values.toString();
	}
	/**
	 * Returns its argument unchanged, null included.
	 */
	private String toCh(String strvalue) {
		if (strvalue == null) {
			return null;
		}
		return strvalue;
	}
	/**
	 * Returns the item's illustration text for a dictionary ID and item ID, or "" when readDic is
	 * false or the lookup throws. A null item also lands in the catch block, through the
	 * NullPointerException from getDicItemIllus.
	 */
	private String loadDicValue(String pID,String selftID) {
		if(!readDic) {
			return "";
		}
		try {
			DicItemInfo itemInfo = dicManage.getDicItem(pID, selftID);
			return itemInfo.getDicItemIllus();
		}
		catch(Exception ex) {
			System.err.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufde2\ufffd\ufffd\u0134\ufffd\ufffd\ufffd DataBaseEJB");
			ex.printStackTrace(System.err);
		}
		// a failed lookup yields an empty value; later lookups still run
		return "";
	}

	/**
	 * Reads only the current row, so the caller must already have moved the cursor with next(); a
	 * missing column name throws SQLException.
	 */
	private TableStructure loadTableStructure(ResultSet rs) throws SQLException{
		TableStructure ts = new TableStructure();
		ts.setTableID(toCh(rs.getString("tableID")));//从数据库中获取每张表的基本信息如表的ID，表名
		ts.setTableName(toCh(rs.getString("tableName")));
		ts.setFlag(rs.getBoolean("flag"));
		ts.setBusinessType(toCh(rs.getString("businessType")));
		ts.setUseable(rs.getBoolean("useable"));
		return ts;
	}
	
	/**
	 * Reads all remaining rows and keeps the fields in the order the query returns them; that
	 * order is the field order loadRow later pairs with result columns.
	 */
	private ArrayList loadTableFieldStructure(ResultSet rs) throws SQLException{
		ArrayList fields = new ArrayList();
		while (rs.next()) {
			FieldStructure fs = new FieldStructure();
			fs.setTableID(toCh(rs.getString("tableID")));
			fs.setFieldID(toCh(rs.getString("fieldID")));
			fs.setName(toCh(rs.getString("name")));
			fs.setType(toCh(rs.getString("type")));
			fs.setLength(rs.getInt("length"));
			fs.setDescription(toCh(rs.getString("description")));
			// decimalDigits is kept as a string, unlike length, which is read as an int.
			fs.setDecimalDigits(rs.getString("decimalDigits"));
			fs.setDicID(toCh(rs.getString("dicID")));
			fs.setFormula(toCh(rs.getString("formula")));
			fs.setFlag(rs.getBoolean("flag"));
			fs.setShowable(rs.getBoolean("showable"));
			fs.setUseable(rs.getBoolean("useable"));
			fs.setDefaultValue(toCh(rs.getString("defaultValue")));
			fs.setSaveRequired(rs.getBoolean("saveRequired"));
			fs.setPrimaryKey(rs.getBoolean("primaryKey"));
			fields.add(fs);
		}
		return fields;
	}
	
	/**
	 * @param author (DBAuthorization)
	 */
	public void setAuthorization(DBAuthorization author) {
		// From here on, loadRow filters rows with this authorization, so call this before any
		// output call whose results must be filtered.
		this.author = author;
		resultFilter.setAuthor(author);
	}
	
	
	/**
	 * @see DataBaseFactory#executeQuery(Query)
	 */
	public boolean executeQuery(Query query){
		// Returns true whenever execute does not throw, whatever execute itself reports about a
		// result set.
		Connection conn = null;
		PreparedStatement ps = null;
		DBHelper helper = new DBHelper();
		boolean result = false;
		try {
			conn = helper.getConnection();
			ps = this.getPreparedStatement(conn, query.getQueryText(), query.getValues());
			result = ps.execute();
			return true;
		} catch (SQLException sqle) {
			sqle.printStackTrace(System.err);
			return false;
		}finally{
			try{
				cleanUp(conn, ps, null);
			}catch(SQLException ex1){
				ex1.printStackTrace(System.err);
				return false;
			}
		}
	}
	/**
	 * 
	 * @see DataBaseFactory#executeQuery(Query,Connection)
	 */
	public boolean executeQuery(Query query,Connection conn){
		// Uses the caller's connection and closes only the statement.
		PreparedStatement ps = null;
		new DBHelper();
		boolean result = false;
		try {
			ps = this.getPreparedStatement(conn, query.getQueryText(), query.getValues());
			result = ps.execute();
			return true;
		} catch (SQLException sqle) {
			sqle.printStackTrace(System.err);
			return false;
		}finally{
			try{
				cleanUp(null, ps, null);
			}catch(SQLException ex1){
				ex1.printStackTrace(System.err);
				return false;
			}
		}
	}
	/**
	 * @see DataBaseFactory#executeQuery(Query[])
	 */
	public boolean executeQuery(Query[] querys){
		// Runs all queries on one DBHelper connection as a single transaction: auto-commit is
		// saved and turned off, one commit follows the last query, and the old setting is then
		// restored. If the second of three queries fails, the first is rolled back and false is
		// returned. An empty array commits nothing and returns true.
		Connection conn = null;
		PreparedStatement ps = null;
		DBHelper helper = new DBHelper();
		Query query;
		Object[] values;
		boolean oldStatu = true;
		try {
			conn = helper.getConnection();
			// Saving the old value lets both the commit path and the rollback path put the
			// connection's setting back.
			oldStatu = conn.getAutoCommit();
			conn.setAutoCommit(false);
			for(int i=0,length =querys.length;i<length;i++){
				query = querys[i];
				values = query.getValues();
				ps = helper.getPreparedStatement(conn, query.getQueryText(), values);
				ps.execute();
			}
			conn.commit();
			conn.setAutoCommit(oldStatu);
			return true;
		} catch (SQLException sqle) {
			try{
				conn.rollback();
				conn.setAutoCommit(oldStatu);
			}catch(SQLException e){
				e.printStackTrace();
				return false;
			}
			return false;
		}finally{
			try{
				helper.cleanUp(conn, ps, null);
			}catch(SQLException ex1){
				ex1.printStackTrace(System.err);
				return false;
			}
		}
	}
	/**
	 * 本方法数据库端不会滚数据操作
	 * @see DataBaseFactory#executeQuery(Query[],Connection)
	 */
	public boolean executeQuery(Query[] querys,Connection conn){
		// Executes the queries in order on the caller's connection without touching auto-commit or
		// calling commit, so the caller's own transaction settles the outcome; it stops at the
		// first failure and closes each statement through DBHelper.
		PreparedStatement ps = null;
		DBHelper helper = new DBHelper();
		Query query;
		Object[] values;
		boolean oldStatu = true;
		try {
			for(int i=0,length =querys.length;i<length;i++){
				query = querys[i];
				values = query.getValues();
				ps = helper.getPreparedStatement(conn, query.getQueryText(), values);
				ps.execute();
				helper.cleanUp(null, ps, null);
				ps = null;
			}
			return true;
		} catch (SQLException sqle) {
			try{
				helper.cleanUp(null, ps, null);
			}catch(SQLException e){
				e.printStackTrace();
				return false;
			}
			return false;
		}finally{
			try{
				helper.cleanUp(null, ps, null);
			}catch(SQLException ex1){
				ex1.printStackTrace(System.err);
				return false;
			}
		}
	}
	/**
	 * @see DataBaseFactory#switchTo(String)
	 */
	public void switchTo(String s) {

	}

	/**
	 * @see DataBaseFactory#switchToDimissionFactory(String)
	 */
	public DataBaseFactory switchToDimissionFactory(String switchName) {
		return null;
	}

	public TableStructureProcessInterface createTableStructure() {
		return null;
	}
	public void setDataSource(DataSource datasource) {
	}

	/**
	 * Loads every XSTable row as a TableStructure without field lists, since XSTableItem is not
	 * queried; any Exception gives null without printing, and an empty table gives an empty list.
	 */
	public ArrayList getTables(){
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		ArrayList tables = new ArrayList();
		try {
			conn = getConnection();
			ps = conn.prepareStatement(SELECT_TABLES_SQL);
			rs = ps.executeQuery();
			TableStructure ts;
			while(rs.next()){
				ts = loadTableStructure(rs);
				tables.add(ts);
			}
		}catch(Exception e){
			return null;
		}finally{
			try{
			if(rs != null)rs.close();
			if(ps != null)ps.close();
			if(conn != null)conn.close();
			}catch(SQLException e){}
		}
		return tables;
	}

	/**
	 * Exercises the factory by hand with an admin authorization: it checks table existence,
	 * selects from XSDept through its stored structure, runs one raw select, and prints the
	 * results to standard error.
	 */
	public static void main(String args[]) {
		LocalDataBaseFactory factory = new LocalDataBaseFactory();
		factory.setAuthorization(DBAuthorizationFactory.getInstance().createAdminAuthorization());
		System.err.println("=========="+factory.isAlreadyCreated("j51A0001"));
		TableManage tableManage = TableManage.getInstance();
		TableStructure table = null;
		try {
			table = tableManage.getTableStructure("XSDept");
		} catch (TableNotFoundException ex) {
			ex.printStackTrace(System.err);
		}
		String deptID ="-1";
		String term = " parentID = '"+deptID+"'";
		TableData data = factory.output(table, term, null);
		System.err.println("lllllllllllll "+data.iterator());
		
		String selectSQL="select * from xstemplate where id=28";
		java.util.Collection coll=factory.output(selectSQL,null);
		System.err.println(coll.size());
	}
	/**
	 * @see DataBaseFactory#getRangeSql(String, BaseCondition)
	 */
	public String getRangeSql(String sql, BaseCondition cond) {
		// pageNumber counts from zero. With pageNumber 2 and pageSize 10, Oracle gets rownum <= 30
		// and rownum_ > 20, which is rows 21 to 30, and MySQL gets LIMIT 20,10. On any other
		// database the sql is returned unchanged.
		int pageSize = cond.getPageSize();
		int pageNumber = cond.getPageNumber();
		if(JGlobals.getInstance().isOracle()) {
			sql = "select * from (select row_.*, rownum rownum_ from (" + sql + ") row_ where rownum <= " + ((pageNumber+1)*pageSize) + ") where rownum_ > " + (pageNumber*pageSize);
		}else if(JGlobals.getInstance().isMysql()) {
			sql = "select * from (" + sql + ") t LIMIT " + pageNumber*pageSize + "," + pageSize; 
		}
		return sql;
	}

	/**
	 * @see com.altedor.software.waf.database.DataBaseFactory#getRangeSql(String, int, int)
	 */
	public String getRangeSql(String sql, int start, int limit) {
		// The bounds go in as two placeholders that the caller must bind. On Oracle the upper row
		// number is bound first and the lower bound second; on MySQL the offset is bound first and
		// the count second. Unlike the other overload, MySQL text is appended directly rather than
		// wrapped.
		if(JGlobals.getInstance().isOracle()) {
			sql = "select * from (select row_.*, rownum rownum_ from (" + sql + ") row_ where rownum <= ?) where rownum_ > ?";
		}else if(JGlobals.getInstance().isMysql()) {
			sql = sql + " LIMIT ?,?"; 
		}
		return sql;
	}
	/**
	 * @return Returns the queryParse.
	 */
	public QueryParse getQueryParse() {
		return queryParse;
	}


	/**
	 * @param queryParse
	 *            The queryParse to set.
	 */
	public void setQueryParse(QueryParse queryParse) {
		// Replaces the builder used by every later select, insert, update, count and delete in
		// this factory.
		this.queryParse = queryParse;
	}

	/**
	 * @see DataBaseFactory#parseByIdentify(com.altedor.software.waf.database.DBRow, java.lang.String)
	 */
	public Query parseByIdentify(DBRow row, String tableID) {
		return queryParse.parseByIdentify(row, tableID);
	}

	/**
	 * @see com.altedor.software.waf.database.DataBaseFactory#mutidelete(com.altedor.software.waf.database.TableData)
	 */
	public boolean mutidelete(TableData tabledata) {
		// Uses parseMutiDeleteQuery for each row on one connection; it stops at the first
		// SQLException and returns false.
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = this.getConnection();
			Iterator rowIterator = tabledata.iterator();
			String tableID = tabledata.getTableID();
			while (rowIterator.hasNext()) {
				DBRow row = (DBRow) rowIterator.next();
				Query query = queryParse.parseMutiDeleteQuery(row, tableID);
				ps = this.getPreparedStatement(conn, query.getQueryText(), query.getValues());
				ps.execute();
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace(System.err);
			return false;
		} finally {
			try{
				cleanUp(conn, ps, null);
			}catch(SQLException ex1){
				ex1.printStackTrace(System.err);
				return false;
			}
		}
		return true;
	}
	/**
	 * @see com.altedor.software.waf.database.DataBaseFactory#mutidelete(com.altedor.software.waf.database.TableData, java.sql.Connection)
	 */
	public boolean mutidelete(TableData tabledata,Connection conn) {
		// Same as above, but on the caller's connection, closing each statement and leaving the
		// connection open.
		PreparedStatement ps = null;
		try {
			Iterator rowIterator = tabledata.iterator();
			String tableID = tabledata.getTableID();
			while (rowIterator.hasNext()) {
				DBRow row = (DBRow) rowIterator.next();
				Query query = queryParse.parseMutiDeleteQuery(row, tableID);
				ps = this.getPreparedStatement(conn, query.getQueryText(), query.getValues());
				ps.execute();
				cleanUp(null, ps, null);
				ps = null;
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace(System.err);
			return false;
		} finally {
			try{
				cleanUp(null, ps, null);
			}catch(SQLException ex1){
				ex1.printStackTrace(System.err);
				return false;
			}
		}
		return true;
	}

	/**
	 * Both wrappers run on the caller's connection and never commit, so grouping the work into a
	 * transaction is the caller's job.
	 */
	public boolean saveByTransaction(Connection conn, TableData tableData) {
		return this.operateByTransaction("I",conn,tableData);
	}
	public boolean deleteByTransaction(Connection conn,TableData tableData) {
		return this.operateByTransaction("D",conn,tableData);
	}
	
	public boolean operateByTransaction(String type,Connection conn,TableData tableData){
		// type selects the builder: "U" update, "D" delete, "I" insert. Any other type leaves
		// query null for the first row, and the resulting NullPointerException is not caught. The
		// connection is never closed here.
		PreparedStatement ps = null;
		try {
			Iterator rowIterator = tableData.iterator();
			String tableID = tableData.getTableID();//表名
			Query query=null;
			while (rowIterator.hasNext()) {
				DBRow row = (DBRow) rowIterator.next();
				if("U".equals(type)){
				     query = queryParse.parseUpdateQuery(row, tableID);
				} else if("D".equals(type)){
				     query = queryParse.parseDeleteQuery(row, tableID);
				} else if("I".equals(type)){
				     query = queryParse.parseInsertQuery(row, tableID);
				} 
				ps = this.getPreparedStatement(conn, query.getQueryText(), query.getValues());
				ps.execute();
				cleanUp(null, ps, null);
				ps = null;
			}
			return true;
		}catch (SQLException sqle) {
			sqle.printStackTrace(System.err);
			return false;
		}finally{
			try{
				if (ps != null) {
					ps.close();
				}
			}catch(SQLException ex1){
				ex1.printStackTrace(System.err);
				return false;
			}
		}
	}
}
