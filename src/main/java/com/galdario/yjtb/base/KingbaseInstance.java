package com.galdario.yjtb.base;

import com.spring.ConfigManager;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * The one connection to the source database that the early-warning transfer reads from. The
 * source is the data source bean "RSdataSource" (the program's own database on this machine).
 * The connection is kept open and shared; it is opened again once closed.
 */
public class KingbaseInstance {

	private static final KingbaseInstance instance = new KingbaseInstance();

	private Connection conn;

	public static KingbaseInstance getInstance() {
		return instance;
	}

	/**
	 * Synchronized so that two threads never open two connections. All callers share this one
	 * Connection; closing it makes the next call open a new one.
	 */
	public synchronized Connection getKingbaseDbconnection() throws SQLException {
		if (conn == null || conn.isClosed()) {
			conn = ConfigManager.getInstance().getDataSource("RSdataSource").getConnection();
		}
		return conn;
	}
}
