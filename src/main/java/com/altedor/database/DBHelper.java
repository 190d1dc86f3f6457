package com.altedor.database;

import com.altedor.software.waf.database.ConnectionManager;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * JDBC chores of the database classes: a connection from the application's data source
 * (RSdataSource), a prepared statement with its values bound in order, and the closing of what
 * a query opened.
 */
public class DBHelper {

	public Connection getConnection() throws SQLException {
		Connection conn = ConnectionManager.getConnection();
		if (conn == null)
			throw new SQLException("no connection from RSdataSource");
		return conn;
	}

	/**
	 * The statement for query with fieldValues bound to its parameters, in order, by their type;
	 * the error is printed and thrown when the statement cannot be prepared or bound.
	 */
	public PreparedStatement getPreparedStatement(Connection conn, String query, Object[] fieldValues) throws SQLException {
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(query);
			if (fieldValues == null)
				return ps;
			for (int i = 0; i < fieldValues.length; i++) {
				Object value = fieldValues[i];
				if (value instanceof Integer) {
					ps.setInt(i + 1, ((Integer) value).intValue());
				} else if (value instanceof Double) {
					ps.setDouble(i + 1, ((Double) value).doubleValue());
				} else if (value instanceof Long) {
					ps.setLong(i + 1, ((Long) value).longValue());
				} else if (value instanceof Date) {
					ps.setDate(i + 1, (Date) value);
				} else if (value instanceof Timestamp) {
					ps.setTimestamp(i + 1, (Timestamp) value);
				} else if (value instanceof byte[]) {
					ps.setBytes(i + 1, (byte[]) value);
				} else if (value == null || value instanceof String) {
					ps.setString(i + 1, (String) value);
				} else {
					ps.setObject(i + 1, value);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
		return ps;
	}

	/** Closes the result set, the statement and the connection, those that are not null. */
	public void cleanUp(Connection conn, java.sql.Statement ps, ResultSet rs) throws SQLException {
		try {
			if (rs != null)
				rs.close();
		} finally {
			try {
				if (ps != null)
					ps.close();
			} finally {
				if (conn != null)
					conn.close();
			}
		}
	}
}
