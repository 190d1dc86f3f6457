/*
 * Pools JDBC connections behind the DataSource interface: each pooled connection is a _Connection
 * handler kept in a Vector, and callers receive proxies. A request takes the first idle entry,
 * opens a new one while the pool is below maxConnection, or waits once for waitTime when the pool
 * is full. Closing a proxy only marks its entry idle. A daemon timer sweeps the pool every minute
 * and closes idle entries last accessed at least timeoutValue ms ago. The sweep and
 * getFreeConnection both lock this object, so they never interleave.
 */
package com.altedor.software.database;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class DataSourceImpl implements DataSource {
	private static final Logger logger = Logger
			.getLogger(DataSourceImpl.class);
	private Vector pool = null;// _Connection

	private ConnectionParam param = null;

	private long timeOut = 60 * 1000;// 1分钟检测一次


	private Timer timer = null;

	public DataSourceImpl(ConnectionParam param) {
		this.param = param;
		pool = new Vector();
		timer = new Timer(true);
		// Timer(true) runs on a daemon thread, so it does not keep the JVM alive; the first sweep
		// runs at once, then one every timeOut ms.
		timer.scheduleAtFixedRate(new ConnectionSurveillant(), 0, timeOut);
	}

	/**
	 * The constructor does not call this; until it runs, the pool starts empty and grows on
	 * demand. It opens connections until the pool holds minConnection, all marked idle. A failure
	 * stops the filling and keeps the connections already opened.
	 */
	public void initConnection() {
		try {
			Class.forName(param.getDriver());
		} catch (ClassNotFoundException e) {
			logger.debug("数据库驱动没有找到!", e);
			e.printStackTrace();
			return;
		}
		try {
			while (pool.size() < param.getMinConnection()) {
				Connection conn = null;
				Properties info = new Properties();
				info.put("user", param.getUser());
				info.put("password", param.getPassword());
				conn = DriverManager.getConnection(param.getUrl(), info);

				pool.add(new _Connection(conn, false));
			}
		} catch (Exception ex) {
			logger.debug("建立数据库连接错误!", ex);
			ex.printStackTrace();
		}
	}

	/**
	 * Marks the first idle entry busy and returns a new proxy for it. With a positive timeout it
	 * sleeps once, still holding this object's lock, then rescans with timeout 0 and throws
	 * SQLException if nothing was freed. With timeout 0 it returns null instead.
	 */
	protected synchronized Connection getFreeConnection(long nTimeout)
			throws SQLException {
		Connection connection = null;
		Iterator it = pool.iterator();
		while (it.hasNext()) {
			_Connection pooled = (_Connection) it.next();
			if (!pooled.isInUse()) {
				connection = pooled.getConnection();
				pooled.setInUse(true);
				break;
			}
		}
		if (connection == null && nTimeout > 0) {
			try {
				Thread.sleep(nTimeout);
			} catch (InterruptedException e) {
			}
			connection = getFreeConnection(0);
			if (connection == null) {
				logger.info("没有空闲的连接！");
				throw new SQLException("没有空闲的连接！");
			}
		}
		return connection;
	}

	public Connection getConnection() throws SQLException {
		return this.getConnection(param.getUser(), param.getPassword());
	}

	public Connection getConnection(String username, String password)
			throws SQLException {
		// Other credentials get a connection of their own, outside the pool.
		if (!username.equals(param.getUser()) || !password.equals(param.getPassword())) {
			Properties info = new Properties();
			info.put("user", username);
			info.put("password", password);
			return DriverManager.getConnection(param.getUrl(), info);
		}
		// Example with maxConnection 10: if ten entries are busy, the caller waits waitTime ms for
		// one to come back. If nine are busy, a tenth connection is opened and added already in
		// use. A waitTime of 0 returns null without waiting.
		Connection conn = getFreeConnection(0);
		if (conn == null) {
			if (pool.size() >= param.getMaxConnection()) {
				conn = getFreeConnection(param.getWaitTime());
			} else {
				Properties info = new Properties();
				info.put("user", username);
				info.put("password", password);
				Connection rawConn = DriverManager.getConnection(
						param.getUrl(), info);

				_Connection pooled = new _Connection(rawConn, true);
				pool.add(pooled);
				conn = pooled.getConnection();
			}
		}
		return conn;
	}

	/**
	 * Closes the real connection of every entry and counts those closed. After trying them all it
	 * rethrows the last SQLException seen. Entries stay in the pool.
	 */
	public int close() throws SQLException {
		int cc = 0;
		SQLException excp = null;
		Iterator iter = pool.iterator();
		while (iter.hasNext()) {
			try {
				((_Connection) iter.next()).close();
				cc++;
			} catch (Exception e) {
				if (e instanceof SQLException)
					excp = (SQLException) e;
			}
		}
		if (null != excp) {
			throw excp;
		}
		return cc;
	}

	private class ConnectionSurveillant extends TimerTask {

		private final Logger logger = Logger.getLogger(ConnectionSurveillant.class);

		@Override
		public void run() {

			synchronized (DataSourceImpl.this) {
			Iterator it = pool.iterator();
			while (it.hasNext()) {
				_Connection pooled = (_Connection) it.next();
				// Idle time runs from the last proxied call, not from the last return; in-use
				// connections are skipped.
				if (!pooled.isInUse() && System.currentTimeMillis() - pooled.getLastAccessTime() >= param.getTimeoutValue()) {// 超过设定的空闲时间，释放该连接
					try {
						// The entry is removed through the iterator even when closing it threw.
						pooled.close();
						if (logger.isDebugEnabled())
							logger.info("关闭一个空闲的连接！！！");
					} catch (SQLException ex) {
						logger.error(ex);
					}
					it.remove();
				}
			}
			}
		}
	}
	/**
	 * The remaining DataSource methods are fixed stubs: no login timeout, no log writer, no
	 * wrapping and no parent logger.
	 */
	public int getLoginTimeout() throws SQLException {
		return 0;
	}

	public void setLoginTimeout(int seconds) throws SQLException {

	}

	public PrintWriter getLogWriter() throws SQLException {
		return null;
	}

	public void setLogWriter(PrintWriter writer) throws SQLException {

	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return false;
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		return null;
	}

	public java.util.logging.Logger getParentLogger() {
		return null;
	}
}
