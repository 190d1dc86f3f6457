/*
 * Loads table definitions from XSTable and their field definitions from XSTableItem, caching each
 * TableStructure by tableID in a static Hashtable shared by all instances. getTableStructure
 * answers from that cache unless a reload is asked for or the entry is missing. On a load it calls
 * loadTableStructure(String), which reads the header row and then the field rows on one
 * connection, and it throws TableNotFoundException when nothing is found. getTables lists header
 * rows only and does not touch the cache. Because the constructor assigns a new Hashtable to the
 * static field, creating an instance discards what earlier instances cached.
 */
package com.altedor.software.waf;

import com.altedor.software.database.DBConnectionManager;
import com.altedor.software.waf.database.FieldStructure;
import com.altedor.software.waf.database.TableManage;
import com.altedor.software.waf.database.TableStructure;
import com.altedor.software.waf.database.XMLTableManage;
import com.altedor.software.waf.database.exception.TableNotFoundException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;

public class LocalTableManage extends TableManage {
	private String SELECT_TABLE_SQL = "SELECT * FROM XSTable WHERE tableID= ?";
	private String SELECT_TABLES_SQL = "SELECT * FROM XSTABLE";
	private String SELECT_TABLEITEM_SQL = "SELECT * FROM XSTableItem WHERE tableID = ?";

	/**
	 * Shared cache keyed by tableID; holds structures with their fields loaded.
	 */
	private static Hashtable tables = null;
	private XMLTableManage xmlTableMange;

	public LocalTableManage() {
		tables = new Hashtable();
	}


	/**
	 * Maps one XSTable row without fields; getBoolean gives false for SQL NULL flag or useable.
	 */
	private TableStructure loadTableStructure(ResultSet rs) throws SQLException {
		TableStructure ts = new TableStructure();
		ts.setTableID(this.toCh(rs.getString("tableID")));
		ts.setTableName(this.toCh(rs.getString("tableName")));
		ts.setFlag(rs.getBoolean("flag"));
		ts.setBusinessType(this.toCh(rs.getString("businessType")));
		ts.setUseable(rs.getBoolean("useable"));
		return ts;
	}

	/**
	 * Consumes all remaining rows of rs, one FieldStructure per row in result order; returns an
	 * empty list when the table has no items.
	 */
	private ArrayList loadTableFieldStructure(ResultSet rs)
			throws SQLException {
		ArrayList fields = new ArrayList();
		while (rs.next()) {
			FieldStructure fs = new FieldStructure();
			fs.setTableID(this.toCh(rs.getString("tableID")));
			fs.setFieldID(this.toCh(rs.getString("fieldID")));
			fs.setName(this.toCh(rs.getString("name")));
			fs.setType(this.toCh(rs.getString("type")));
			fs.setLength(rs.getInt("length"));
			fs.setDescription(this.toCh(rs.getString("description")));
			fs.setDecimalDigits(rs.getString("decimalDigits"));
			fs.setDicID(this.toCh(rs.getString("dicID")));
			fs.setFormula(this.toCh(rs.getString("formula")));
			fs.setFlag(rs.getBoolean("flag"));
			fs.setShowable(rs.getBoolean("showable"));
			fs.setUseable(rs.getBoolean("useable"));
			fs.setDefaultValue(this.toCh(rs.getString("defaultValue")));
			fs.setSaveRequired(rs.getBoolean("saveRequired"));
			fs.setPrimaryKey(rs.getBoolean("primaryKey"));
			fields.add(fs);
		}
		return fields;
	}

	private String toCh(String strvalue) {
		return strvalue;
	}

	/**
	 * Same as calling with reload false, so a cached entry is reused.
	 */
	public TableStructure getTableStructure(String tableID)
			throws TableNotFoundException {
		return this.getTableStructure(tableID, false);
	}

	/**
	 * Hashtable rejects null values, hence the null checks before put; with reload true a failed
	 * load keeps any older cached entry yet still throws.
	 */
	public TableStructure getTableStructure(String tableID, boolean reload)
			throws TableNotFoundException {
		TableStructure table = null;
		if (reload) {
			table = loadTableStructure(tableID);
			if (table != null) {
				tables.put(tableID, table);
			}
		} else {
			if (tables.containsKey(tableID)) {
				table = (TableStructure) tables.get(tableID);
			} else {
				table = loadTableStructure(tableID);
				if (table != null){
					tables.put(tableID, table);
				}
			}
		}
		if (table == null)
			throw new TableNotFoundException(tableID);
		else
			return table;

	}

	/**
	 * Returns null when no XSTable row matches or a SQLException occurs.
	 */
	private TableStructure loadTableStructure(String tableID) {

		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		TableStructure ts = null;

		try {

			conn = this.getConnection();
			ps = conn.prepareStatement(SELECT_TABLE_SQL);
			ps.setString(1, tableID);
			rs = ps.executeQuery();

			if (rs.next()) {
				ts = new TableStructure();
				ts = loadTableStructure(rs);
			}

			// Fields are queried only after the header row was found, on the same connection.
			if (ts != null) {
				ps = conn.prepareStatement(SELECT_TABLEITEM_SQL);
				ps.setString(1, tableID);
				rs = ps.executeQuery();

				ArrayList fields = loadTableFieldStructure(rs);
				ts.setFields(fields);
			}

		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				this.cleanUp(conn, ps, rs);
			} catch (SQLException ex1) {
				ex1.printStackTrace(System.err);
			}
		}
		return ts;
	}

	/**
	 * The local list named tables is separate from the static cache; entries have no fields and
	 * are not cached. Returns null on SQLException.
	 */
	public ArrayList getTables() {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		ArrayList tables = new ArrayList();

		try {
			conn = this.getConnection();
			ps = conn.prepareStatement(SELECT_TABLES_SQL);
			rs = ps.executeQuery();

			while (rs.next()) {
				TableStructure ts = loadTableStructure(rs);
				tables.add(ts);
			}

		} catch (SQLException ex1) {
			ex1.printStackTrace(System.err);
			return null;
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (ps != null)
					ps.close();
				if (conn != null)
					conn.close();
			} catch (SQLException ex1) {
				ex1.printStackTrace();
			}
		}
		return tables;
	}

	/**
	 * Prints the failure and returns null, which later surfaces when a statement is prepared on
	 * it.
	 */
	private Connection getConnection() {
		try {
			return DBConnectionManager.getConnection();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Closes result set, statement and connection in that order, skipping nulls.
	 */
	private void cleanUp(Connection conn, PreparedStatement ps, ResultSet rs)
			throws SQLException {
		if (rs != null)
			rs.close();
		if (ps != null)
			ps.close();
		if (conn != null)
			conn.close();
	}

}
