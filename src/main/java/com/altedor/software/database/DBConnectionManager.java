/*
 * Holds one shared DataSource for the application, set up when the class loads. loadDataSource
 * reads the pool name from the JGlobals property JGlobals.database.pool.sqlserver and looks it up
 * through ConnectionFactory. If the lookup throws, it binds a new pool built from the matching
 * entry in db.xml.
 */
package com.altedor.software.database;

import com.altedor.software.tool.JGlobals;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.NameNotFoundException;
import javax.sql.DataSource;

/**
 * 数据库连接池管理类
 *
 */
public class DBConnectionManager {
	private static DataSource ds=null;
	private static  String name=null;
	static{
		loadDataSource();
	}
	/**
	 * A NameNotFoundException from unbindAll is printed and loading still goes ahead.
	 */
	public static void reLoadDataSource(){
		try {
			ConnectionFactory.unbindAll();
		} catch (NameNotFoundException ex) {
			ex.printStackTrace();
		}
		loadDataSource();
	}

	private static void loadDataSource() {
		String name = JGlobals.getInstance().getProperty(
		"JGlobals.database.pool.sqlserver");
	try {

		ds = ConnectionFactory.lookup(name);
	} catch (Exception ex) {
		DBConnectionXMLParse connParse = new DBConnectionXMLParse();

		try {

			ds = ConnectionFactory.bind(name, connParse
			.getConnectionParam(name));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	}
	/**
	 * 重新设定数据源
	 * @param newDs
	 */
	public static void setDataSource(DataSource newDs) {
		ds=null;
		ds = newDs;
	}

	public static Connection getConnection() throws SQLException {
		Connection connection = null;

			// If both lookup and bind failed, ds is still null here and this call throws
			// NullPointerException.
			connection = ds.getConnection();

		return connection;
	}

	public static void main(String[] args) throws SQLException {
		getConnection();
	}
}
