/*
 * Writes one string value into one column of a table through a prepared statement, taking
 * connections from a lazily built, admin-authorized DataBaseFactory. Both update methods build
 * "update <table> set <field>=? " followed by whereSql exactly as given, so whereSql carries its
 * own where keyword and values, and only the new value is bound. They return true after
 * executeUpdate and false after printing any exception, and close a non-null connection in
 * finally.
 */
package com.galdario.tb.dao;

import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DataBaseFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

import oracle.jdbc.OraclePreparedStatement;

public class RptFileDAO {

	private DataBaseFactory db;
	public boolean updateMysqlClob(String tableName, String field, String value, String whereSql,
			ArrayList sqlValues) throws Exception {
		boolean updateb = false;		
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			String sql = new StringBuilder().append("update ").append(tableName).append(" set ").append(
					field).append("=? ").append(whereSql).toString();			
			conn = getDatabase().getConnection();
			PreparedStatement opstmt = conn.prepareStatement(sql);
			// The value's first and last characters are dropped, so "'abc'" is stored as abc; a
			// value shorter than two characters throws StringIndexOutOfBoundsException and takes
			// the catch path.
			opstmt.setString(1, value.substring(1, value.length() - 1));
			opstmt.executeUpdate();
			updateb = true;
		} catch (Exception e) {
			conn.rollback();
			e.printStackTrace();
			updateb = false;
		} finally {
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
			if (conn != null)
				conn.close();
		}

		return updateb;
	}
	
	public boolean updateClob(String tableName, String field, String value, String whereSql,
			ArrayList sqlValues) throws Exception {
		boolean updateb = false;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			String sql = new StringBuilder().append("update ").append(tableName).append(" set ").append(
					field).append("=? ").append(whereSql).toString();
			conn = getDatabase().getConnection();
			// The cast needs the driver's Oracle statement class; any other statement type throws
			// ClassCastException, which the catch below turns into a false result.
			OraclePreparedStatement opstmt = (OraclePreparedStatement) conn
					.prepareStatement(sql);
			opstmt.setString(1, value);
			opstmt.executeUpdate();
			updateb = true;
		} catch (Exception e) {
			e.printStackTrace();
			updateb = false;
		} finally {
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
			if (conn != null)
				conn.close();
		}

		return updateb;
	}
	
	private DataBaseFactory getDatabase() {
		// If authorization fails, db stays null and the next call tries again.
		if (db == null) {
			try {
				db = DataBaseFactory
						.getInstance(DBAuthorizationFactory.getInstance()
								.createAdminAuthorization());
			} catch (UnauthorizedException e) {
				e.printStackTrace();
			}
		}
		return db;
	}

}
