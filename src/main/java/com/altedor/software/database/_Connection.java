/*
 * Wraps one real JDBC connection and acts as the InvocationHandler for the proxies that pool users
 * receive. Calls on a proxy go to the real connection, except close, which only clears inUse so
 * DataSourceImpl can lend the connection again. Every proxied call, close included, updates
 * lastAccessTime, which the idle sweep reads. The package-level close() is the only way to close
 * the real connection.
 */
package com.altedor.software.database;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Logger;

class _Connection implements InvocationHandler {//java动态代理类

	private static final Logger logger = Logger
			.getLogger(_Connection.class);

	private static final String CLOSE_METHOD_NAME = "close";

	_Connection(Connection conn, boolean inUse) {// 构造方法
		this.conn = conn;
		this.inUse = inUse;

	}

	private Connection conn = null;

	private boolean inUse = false;

	private long lastAccessTime = System.currentTimeMillis();

	public Connection getConnection() {
		Class[] interfaces = new Class[] { Connection.class };
		// Each call builds a new proxy that implements only Connection, so casts to driver classes
		// fail; all of these proxies share this handler's state.
		return (Connection) Proxy.newProxyInstance(conn.getClass()
				.getClassLoader(), interfaces, this);// 代理
	}

	void close() throws SQLException {// 关闭底层连接
		conn.close();
	}

	public boolean isInUse() {
		return inUse;
	}

	public Object invoke(Object proxy, Method method, Object[] args)//输入代理对象，方法，方法参数
			throws Throwable {
		Object obj = null;
		// Matched by name only; after close, the proxy still forwards other calls to the same real
		// connection.
		if (CLOSE_METHOD_NAME.equals(method.getName())) {// 调用close方法，返给池子
			setInUse(false);
		} else {
			try {
				obj = method.invoke(conn, args);
			} catch (InvocationTargetException e) {
				// Unwrapping lets callers see the driver's own SQLException rather than the
				// reflection wrapper.
				throw e.getCause();
			}
		}
		lastAccessTime = System.currentTimeMillis();
		return obj;
	}

	public long getLastAccessTime() {
		return lastAccessTime;
	}

	public void setInUse(boolean inUse) {
		this.inUse = inUse;
	}
}
