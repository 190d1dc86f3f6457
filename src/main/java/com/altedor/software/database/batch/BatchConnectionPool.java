package com.altedor.software.database.batch;

import com.altedor.software.waf.database.ConnectionManager;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Connections for the batch work of BatchExecute, from the application's data source
 * (RSdataSource); the caller closes each one.
 */
public class BatchConnectionPool {
	/**
	 * Never returns null: a missing connection becomes an SQLException. The caller closes each
	 * connection it gets.
	 */
	public static Connection getConnection() throws SQLException {
		Connection connection = ConnectionManager.getConnection();
		if (connection == null)
			throw new SQLException("no connection from RSdataSource");
		return connection;
	}
}
