package com.altedor.software.database;

/**
 * Settings of one connection pool of db.xml: JDBC driver, URL, user and password, the pool's
 * minimum and maximum size, how long (ms) a connection may stay idle (timeoutValue) and how long
 * a caller waits for a free one (waitTime).
 */
public class ConnectionParam {
	private String driver;
	private String url;
	private String user;
	private String password;
	private int resultSetMetaDataOptions;
	/**
	 * The setters keep whatever they are given. Nothing checks that minConnection is at most
	 * maxConnection, or that sizes and times are positive.
	 */
	private int maxConnection;
	private int minConnection;
	private long timeoutValue;
	private long waitTime;

	public String getDriver() {
		return driver;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setResultSetMetaDataOptions(int resultSetMetaDataOptions) {
		this.resultSetMetaDataOptions = resultSetMetaDataOptions;
	}

	public int getMaxConnection() {
		return maxConnection;
	}

	public void setMaxConnection(int maxConnection) {
		this.maxConnection = maxConnection;
	}

	public int getMinConnection() {
		return minConnection;
	}

	public void setMinConnection(int minConnection) {
		this.minConnection = minConnection;
	}

	public long getTimeoutValue() {
		return timeoutValue;
	}

	public void setTimeoutValue(long timeoutValue) {
		this.timeoutValue = timeoutValue;
	}

	public long getWaitTime() {
		return waitTime;
	}

	public void setWaitTime(long waitTime) {
		this.waitTime = waitTime;
	}
}
