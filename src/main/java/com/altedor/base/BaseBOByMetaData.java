/*
 * Describes a table's columns as a DBRow built from JDBC metadata: primary key names come from
 * DatabaseMetaData.getPrimaryKeys, and column details come from the ResultSetMetaData of a query
 * that returns no rows. The overloads without a connection take one from the LocalDataBaseFactory
 * returned by getDatabase, delegate to the overloads that take a connection, and then close it.
 * GetIdentifyByMetaData keeps only the key columns. setRowValue then fills such a row from request
 * parameters.
 */
package com.altedor.base;

import com.galdario.dbutil.UUID;
import com.galdario.util.Calhelper;
import com.altedor.software.database.local.LocalDataBaseFactory;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataField;
import com.altedor.software.waf.database.FieldStructure;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class BaseBOByMetaData extends BaseBO {
	
	
	private boolean BChParameter = false;
	public BaseBOByMetaData() {
		super();
	}
	
	public BaseBOByMetaData(boolean b) {
		BChParameter = b;
	}
	/**
	 * 通过数据库查询元数据
	 * 
	 * @param tableID
	 * 表的名称
	 * @throws SQLException 
	 */
	public DBRow getDBRowByMetaData(String tableID)
	throws SQLException {
		DBRow row = new DBRow();
		Connection conn = null;
		// getDatabase must return a LocalDataBaseFactory, or a ClassCastException is thrown before
		// any connection opens.
		LocalDataBaseFactory factory = (LocalDataBaseFactory) this.getDatabase();
		try {
			conn = factory.getConnection();
			row=getDBRowByMetaData(conn,tableID);
		} 
		finally{
			// A failure to close is printed rather than thrown, so an SQLException from the
			// metadata lookup still reaches the caller.
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException ex1) {
				ex1.printStackTrace(System.err);
			}
		}
		return row;
	}
	@Override
	public DBRow getDBRowByMetaData(Connection conn, String tableID)
			throws SQLException {

		DBRow row = new DBRow();

		Statement pstmt = null;
		ResultSet rs = null;
		ResultSet rsKey = null;
		try {

			DatabaseMetaData dbmd = conn.getMetaData();

			// Column 4 of the JDBC primary-key result is COLUMN_NAME; null catalog and schema
			// leave those unfiltered, and the table name is matched as given.
			rsKey = dbmd.getPrimaryKeys(null, null, tableID);
			List listKey = new ArrayList();
			while (rsKey.next())
				listKey.add(rsKey.getString(4));

			pstmt = conn.createStatement();
			// The condition is never true, so no rows are fetched and only the column metadata is
			// used; tableID is concatenated as-is and must be a valid table name.
			rs = pstmt.executeQuery("select * from " + tableID + " where 1 = 2");
			ResultSetMetaData rsmd = rs.getMetaData();
			int numberOfColumns = rsmd.getColumnCount();
			DataField df = null;
			FieldStructure fs = null;
			// JDBC columns are 1-based; a NUMBER(10,2) column gives length 10 and decimal digits
			// "2".
			for (int i = 1; i <= numberOfColumns; i++) {
				df = new DataField();
				fs = new  FieldStructure();
				df.setFieldID(rsmd.getColumnName(i));
				fs.setTableID(rsmd.getTableName(i));
				fs.setFieldID(rsmd.getColumnName(i));
				fs.setType(rsmd.getColumnTypeName(i));
				fs.setLength(rsmd.getPrecision(i));
				fs.setDecimalDigits(String.valueOf(rsmd.getScale(i)));
				fs.setPrimaryKey(isKey(listKey,rsmd.getColumnName(i)));
				df.setField(fs);
				row.add(df);
			}

		} finally {

			// Each close has its own try so that a failure closing one resource does not skip the
			// others.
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
			try {
				if (pstmt != null)
					pstmt.close();
			} catch (Exception e) {
			}
		}
       return row;
	}
	
	/**
	 * A linear, case-sensitive comparison, so key names must match getColumnName's spelling
	 * exactly; an empty key list gives false.
	 */
	private boolean isKey(List listKey,String columnName) throws SQLException{
		for (int i = 0; i < listKey.size(); i++) 
		{
			if (columnName.equals(listKey.get(i)))
				return true;
		}
		return false;
	}
	
	private boolean isKey(String colValue){
		return "KEY".equals(colValue);
	}
	
	/**
	 * 通过数据库查询表的标识
	 * 
	 * @param tableID
	 * 表的名称
	 * @throws SQLException 
	 */
	public DBRow GetIdentifyByMetaData(String tableID)
			throws SQLException {

		DBRow row = new DBRow();

		Connection conn = null;
		LocalDataBaseFactory factory = (LocalDataBaseFactory) this.getDatabase();
		try {

			conn = factory.getConnection();
			row = GetIdentifyByMetaData(conn,tableID);
			String keyCodes = row.toString().replaceAll(" ", "");
			keyCodes = keyCodes.substring(1, keyCodes.length() - 1);
		} finally {

			try {
				if (conn != null)
					conn.close();
			} catch (SQLException ex1) {
				ex1.printStackTrace(System.err);
			}
		}
		return row;	
	}

	/**
	 * Follows the same steps as getDBRowByMetaData but adds only primary-key columns, so a table
	 * without a key yields an empty row.
	 */
	public DBRow GetIdentifyByMetaData(Connection conn, String tableID)
			throws SQLException {

		DBRow row = new DBRow();

		Statement pstmt = null;
		ResultSet rs = null;
		ResultSet rsKey = null;
		try {

			DatabaseMetaData dbmd = conn.getMetaData();

			rsKey = dbmd.getPrimaryKeys(null, null, tableID);
			List listKey = new ArrayList();
			while (rsKey.next())
				listKey.add(rsKey.getString(4));

			pstmt = conn.createStatement();
			rs = pstmt.executeQuery("select * from " + tableID + " where 1 = 2");
			ResultSetMetaData rsmd = rs.getMetaData();
			int numberOfColumns = rsmd.getColumnCount();
			DataField df = null;
			FieldStructure fs = null;
			for (int i = 1; i <= numberOfColumns; i++) {
				boolean iskey = isKey(listKey,rsmd.getColumnName(i));
				if (iskey)
				{
					df = new DataField();
					fs = new  FieldStructure();
					df.setFieldID(rsmd.getColumnName(i));
					fs.setTableID(rsmd.getTableName(i));
					fs.setFieldID(rsmd.getColumnName(i));
					fs.setType(rsmd.getColumnTypeName(i));
					fs.setLength(rsmd.getPrecision(i));
					fs.setDecimalDigits(String.valueOf(rsmd.getScale(i)));
					fs.setPrimaryKey(iskey);
					df.setField(fs);
					row.add(df);
				}
			}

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
			try {
				if (pstmt != null)
					pstmt.close();
			} catch (Exception e) {
			}
		}
       return row;	
	}
	
	/**
	 * Every element of row must be a DataField, or the cast throws ClassCastException.
	 */
	public void setRowValue(HttpServletRequest request, DBRow row)
    {
        for (int i = 0; i < row.size(); i++)
        {
            Object obj = row.get(i);
            DataField df = (DataField) obj;
            // The parameter name is the upper-cased field ID, so field "userId" is read from
            // parameter "USERID".
            String v = request.getParameter(df.getFieldID().toUpperCase());
            boolean hasvalue = true;
            // An empty string counts the same as a missing parameter.
            if (v == null || v.equals("") )
            {
            	hasvalue = false;
            }
            else
            {
            	hasvalue = true;
            }
            
            if (hasvalue && df.getType().equals("DATE"))
            {
            	// The text is parsed with the yyyy-MM-dd pattern and turned into a java.sql.Date
            	// through its millisecond value.
            	df.setValue(new Date(Calhelper.CovertStringToDate(v, "yyyy-MM-dd").getTime()));
            }
            else if (hasvalue && !df.getType().equals("DATE"))
            {
            	df.setValue(v);
            }
            else if (df.isPrimaryKey())
            {
            	// Only a key field with no submitted value gets a new random UUID string; non-key
            	// fields without a value are left unchanged.
            	df.setValue(UUID.randomUUID().toString());
            }
        }
    }
}
